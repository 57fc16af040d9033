// Stand-in for the joboevan push SDK's client. There is no push server here: connect answers false.
package com.joboevan.push.tool;

import android.content.Context;

public class PushManager {
	private static PushManager instance;

	public static synchronized PushManager getInstance() {
		if (instance == null)
			instance = new PushManager();
		return instance;
	}

	public boolean connect(Context context, boolean autoLogin) {
		return false;
	}

	public void isStopMessage(Context context, boolean stop) {
	}
}
