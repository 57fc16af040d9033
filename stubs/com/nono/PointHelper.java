// Stand-in for the nono offer-wall SDK's points account. Points are earned by installing offers, which
// needs the ad server, so the balance is 0 unless a test's own call to earnPoints gives some.
package com.nono;

import android.content.Context;

public class PointHelper {
	private static PointHelper instance;
	private int points;

	public static synchronized PointHelper getInstanse(Context context) {
		if (instance == null)
			instance = new PointHelper();
		return instance;
	}

	/** For tests only: what the offer wall would credit. */
	public void earnPoints(int earned) {
		points += earned;
	}

	public void getPoints(UpdatePointsLinstener listener) {
		listener.getUpdatePoints("积分", points);
	}

	public void spendPoints(String reason, int spent, UpdatePointsLinstener listener) {
		if (spent > points) {
			if (listener != null)
				listener.getUpdatePointsFailed("积分不足");
			return;
		}
		points -= spent;
		if (listener != null)
			listener.getUpdatePoints("积分", points);
	}
}
