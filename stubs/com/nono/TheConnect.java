// Stand-in for the nono ad, offer-wall and update SDK (the real one needs its servers). It reaches no
// server: update always answers 1 (no newer version), and ads show until setAdFree(true).
package com.nono;

import android.app.AlertDialog;
import android.content.Context;

public class TheConnect {
	public static class UpdateMsg {
		public String softUrl = "http://client.wallpaper.example/download/wallpaper.apk";
	}

	private static TheConnect instance;
	private boolean adFree;
	private final UpdateMsg updateMsg = new UpdateMsg();

	/** The context may be null (getParent() of an activity outside the tab host); none is kept. */
	public static synchronized TheConnect getInstance(Context context) {
		if (instance == null)
			instance = new TheConnect();
		return instance;
	}

	/** 0 newer version, 1 no newer version, 2 no network, 3 check failed. */
	public void update(Context context, IUpdateListener listener) {
		listener.onUpdateReturned(1);
	}

	public void showUpdateDialog(Context context) {
		new AlertDialog.Builder(context).setTitle("更新").setMessage(updateMsg.softUrl).show();
	}

	public UpdateMsg getUpdateMsg() {
		return updateMsg;
	}

	public boolean isShowAd() {
		return !adFree;
	}

	public void setAdFree(boolean free) {
		adFree = free;
	}

	public void setAdFreePoints(int points) {
	}

	/** The offer wall lives on the ad server; this only says so. */
	public void showAppOffers(Context context, boolean earnPoints) {
		new AlertDialog.Builder(context).setTitle("精品推荐").setMessage("推荐应用需要连接广告服务器").show();
	}

	/** A push ad comes from the ad server: nothing is fetched here. */
	public void getPushAd() {
		Logger.i("getPushAd: no ad server");
	}
}
