// Stand-in for the joboevan push SDK's helper: registers the bean's receiver for the bean's action.
package com.joboevan.push.tool;

import android.content.IntentFilter;

import com.joboevan.push.bean.RegistBroastBean;

public class Tool {
	public static void registReceiver(RegistBroastBean bean) {
		bean.context.registerReceiver(bean.receiver, new IntentFilter(bean.action));
	}
}
