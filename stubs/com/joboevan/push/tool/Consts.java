// Stand-in for the joboevan push SDK: the action its service broadcasts messages with, per app.
package com.joboevan.push.tool;

import android.content.Context;

public class Consts {
	public static String getACTION_RECEIVER_KEY(Context context) {
		return context.getPackageName() + ".push.RECEIVER";
	}
}
