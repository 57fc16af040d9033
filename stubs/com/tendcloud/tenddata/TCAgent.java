// Stand-in for the TalkingData analytics SDK's agent: it only logs the session events, sending nothing.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {
	/**
	 * TalkingData's own agent records and uploads the session.
	 */
	public static void onResume(Context context) {
		Log.d("TCAgent", "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d("TCAgent", "onPause " + context.getClass().getSimpleName());
	}
}
