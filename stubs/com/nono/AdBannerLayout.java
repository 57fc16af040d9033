// Stand-in for the nono ad SDK's banner: a plain bar whose children with ids 2 and 3 are the ad's
// name and text, as the code finds them. It shows a fixed house line, fetching no ad.
package com.nono;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdBannerLayout extends LinearLayout {
	public AdBannerLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
		addText(context, 2, "ET高清壁纸");
		addText(context, 3, "广告位");
	}

	private void addText(Context context, int id, String text) {
		TextView view = new TextView(context);
		view.setId(id);
		view.setText(text);
		addView(view);
	}

	public void setBgColor(int color) {
		setBackgroundColor(color);
	}

	/** Seconds between two ads; the stand-in has only one. */
	public void setDelayTime(long seconds) {
	}
}
