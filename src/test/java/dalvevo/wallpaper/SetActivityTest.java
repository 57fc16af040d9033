/*
 * Robolectric tests of the settings screen. Each entry is clicked, and the outcome is read as a
 * dialog title, a toast or the next started intent. The activity field holds the screen the
 * current test builds, and opens and dialogTitle read from it. The cache test writes a file into
 * SetActivity.CACHE_PATH so that its size is reported and the folder is then emptied.
 */
package dalvevo.wallpaper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.nono.TheConnect;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SetActivityTest extends AppTest {
	private SetActivity activity;

	/**
	 * Clicks the entry and returns the class name of an explicit intent, or the action of an
	 * implicit one. The click must start an activity, because getNextStartedActivity returns null
	 * otherwise.
	 */
	private String opens(int id) {
		click(activity, id);
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
	}

	private String dialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void everyEntryOfTheMoreTab() throws Exception {
		AutoChangeTest.refuseWorldReadableFiles();
		activity = Robolectric.buildActivity(SetActivity.class).setup().get();
		CheckBox auto = (CheckBox) activity.findViewById(R.id.auto_check);
		auto.setChecked(true);
		// Checking the box must write isAuto into the wallpaper_setting preferences at once, with
		// no separate save step.
		assertTrue(activity.getSharedPreferences("wallpaper_setting", Context.MODE_PRIVATE).getBoolean("isAuto", false));

		click(activity, R.id.linearlayout01);
		assertEquals("意见反馈", dialogTitle());
		click(activity, R.id.linearlayout02);
		assertEquals("没有新版本", toast());
		assertEquals(AboutActivity.class.getName(), opens(R.id.linearlayout03));
		assertEquals(SearchActivity.class.getName(), opens(R.id.linearlayout04));
		assertEquals(AutoChangeActivity.class.getName(), opens(R.id.ll_change));

		click(activity, R.id.linearlayout05);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The share entry starts a chooser. The send intent wrapped inside it must carry text
		// ending with the update message's softUrl.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(TheConnect.getInstance(null).getUpdateMsg().softUrl));

		click(activity, R.id.linearlayout06);
		assertEquals("market://details?id=dalvevo.wallpaper", shadowOf(activity).getNextStartedActivity().getDataString());

		assertEquals(View.VISIBLE, activity.findViewById(R.id.linearlayout10).getVisibility());
		click(activity, R.id.linearlayout10);
		assertEquals("精品推荐", dialogTitle());
	}

	@Test
	public void clearCacheTellsItsSizeThenEmptiesIt() throws Exception {
		activity = Robolectric.buildActivity(SetActivity.class).setup().get();
		click(activity, R.id.ll_clearCache);
		assertEquals("当前没有缩略图缓存!", toast());

		File cache = new File(SetActivity.CACHE_PATH);
		cache.mkdirs();
		try (FileWriter out = new FileWriter(new File(cache, "a.jpg"))) {
			// 1536 zero chars become 1536 bytes in a one-byte-per-char encoding such as UTF-8.
			// 1536 / 1024 = 1.5, which the confirmation shows as 1.50K.
			out.write(new char[1536]);
		}
		click(activity, R.id.ll_clearCache);
		assertTrue(dialogText(dialog()).contains("您确定清理缓存:1.50K?"));
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, cache.list().length);
	}

	@Test
	public void offersEntryHidesWithoutAds() throws Exception {
		// Ad-free mode is set on the shared TheConnect instance before the screen is built, so the
		// offers entry linearlayout10 must start out hidden.
		TheConnect.getInstance(null).setAdFree(true);
		activity = Robolectric.buildActivity(SetActivity.class).setup().get();
		assertEquals(View.GONE, activity.findViewById(R.id.linearlayout10).getVisibility());
	}

	@Test
	public void aboutShowsTheNameAndVersion() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("ET高清壁纸", text(about, R.id.textTitle));
		assertEquals("版本 1.0", text(about, R.id.textIntro));
	}
}
