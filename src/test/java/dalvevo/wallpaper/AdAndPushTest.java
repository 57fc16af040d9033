/*
 * Exercises the ad banner and push paths under Robolectric. The first test follows one banner
 * through its life: AdView.initAd adds it to the ad layout and a click opens the points dialog.
 * Confirming with zero points refuses removal, and after earning AdView.FREE points the same steps
 * hide the layout. The second test sends a custom push broadcast to the main screen and looks for
 * the logged message.
 */
package dalvevo.wallpaper;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.joboevan.push.tool.Consts;
import com.nono.PointHelper;
import com.nono.TheConnect;

import dalvevo.wallpaper.host.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AdAndPushTest extends AppTest {
	@Test
	public void bannerStaysUntilEnoughPointsAreSpent() throws Exception {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		LinearLayout layout = (LinearLayout) activity.findViewById(R.id.adlayout);
		int children = layout.getChildCount();
		AdView adView = AdView.initAd(activity, R.id.adlayout);
		assertEquals(children + 1, layout.getChildCount());
		Host.layout(activity);
		// Host.layout gives the views their size first; without that pass the width would still be
		// 0.
		assertEquals(480, layout.getChildAt(children).getWidth());

		adView.onClick(layout);
		assertTrue(dialogText(dialog()).contains("您的当前积分：0"));
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("积分不足,请下载应用免费获取积分", toast());
		assertTrue(TheConnect.getInstance(activity).isShowAd());
		assertEquals(View.VISIBLE, layout.getVisibility());

		// Exactly AdView.FREE points is enough for removal.
		PointHelper.getInstanse(activity).earnPoints(AdView.FREE);
		adView.onClick(layout);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("去广告成功", toast());
		assertEquals(View.GONE, layout.getVisibility());

		// Running initAd again after the ad-free flag is cleared leaves a single banner in the
		// layout, and isShowAd stays false.
		TheConnect.getInstance(activity).setAdFree(false);
		AdView.initAd(activity, R.id.adlayout);
		assertEquals(children + 1, layout.getChildCount());
		assertFalse(TheConnect.getInstance(activity).isShowAd());
	}

	@Test
	public void pushBroadcastsReachTheMainScreensReceiver() throws Exception {
		PrimaryActivity primary = Robolectric.buildActivity(PrimaryActivity.class).setup().get();
		primary.sendBroadcast(new Intent(Consts.getACTION_RECEIVER_KEY(primary)).putExtra("key", "MESSAGE_KEY_CUSTOM")
				.putExtra("value", "新壁纸上线"));
		// Lets the broadcast reach its receiver before the logs are read.
		settle();
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Log"))
			logged |= item.msg.equals("推送信息->新壁纸上线");
		assertTrue(logged);
	}
}
