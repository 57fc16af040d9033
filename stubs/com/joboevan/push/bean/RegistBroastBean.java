// Stand-in for the joboevan push SDK: what Tool.registReceiver registers.
package com.joboevan.push.bean;

import android.content.BroadcastReceiver;
import android.content.Context;

public class RegistBroastBean {
	public final Context context;
	public final BroadcastReceiver receiver;
	public final String action;

	public RegistBroastBean(Context context, BroadcastReceiver receiver, String action) {
		this.context = context;
		this.receiver = receiver;
		this.action = action;
	}
}
