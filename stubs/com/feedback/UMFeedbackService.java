// Stand-in for the Umeng feedback service: a plain dialog to write feedback in; what is written is
// only logged, as the feedback server can't be reached.
package com.feedback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

public class UMFeedbackService {
	/**
	 * Umeng's own call opens its feedback screen and uploads the feedback.
	 */
	public static void openUmengFeedbackSDK(Context context) {
		final EditText content = new EditText(context);
		new AlertDialog.Builder(context).setTitle("意见反馈").setView(content)
				.setPositiveButton("提交", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.i("UMFeedbackService", "feedback: " + content.getText());
					}
				}).setNegativeButton("取消", null).show();
	}
}
