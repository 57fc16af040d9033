// Stand-in for the nono SDK's logger: writes to the Android log.
package com.nono;

import android.util.Log;

public class Logger {
	private static final String TAG = "nono";

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void w(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void e(Class<?> cls, String msg) {
		Log.e(TAG, cls.getSimpleName() + ": " + msg);
	}
}
