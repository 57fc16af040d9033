/*
 * Thin wrappers over android.util.Log at four levels. Each message goes out under the fixed tag
 * "wallpaper" or under the simple name of the class passed in.
 */
package dalvevo.wallpaper;

import android.util.Log;

/**
 * 日志输出. A null message, as e.getMessage() often is, is logged as "null".
 */
public class Debug {
	private static final String TAG = "wallpaper";

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void i(Class<?> cls, String msg) {
		// The class gives only the tag; a null class makes getSimpleName throw.
		Log.i(cls.getSimpleName(), String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(Class<?> cls, String msg) {
		Log.d(cls.getSimpleName(), String.valueOf(msg));
	}

	public static void w(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void w(Class<?> cls, String msg) {
		Log.w(cls.getSimpleName(), String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(Class<?> cls, String msg) {
		Log.e(cls.getSimpleName(), String.valueOf(msg));
	}
}
