/*
 * Robolectric tests of the latest-wallpapers tab. upload adds a wallpaper row through
 * addToCatalogue, pull fakes a pull-down drag, and firstImage reads the left image of the first
 * grid row. The first test pages through the list with the footer and refreshes it with a pull.
 * The second test exits through the tab host and checks for the saved list file. It then adds two
 * uploads and expects the next start to count them.
 */
package dalvevo.wallpaper;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.markupartist.android.widget.PullToRefreshListView;

import dalvevo.wallpaper.host.Host;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SubSecondActivityTest extends AppTest {
	static void upload(int id, String name) throws IOException {
		// Rows are tab-separated. id % 9 + 1 keeps the one varying digit between 1 and 9; for
		// example, id 39 gives 4.
		addToCatalogue("wallpaper\t" + id + "\t" + name + "\t1\t0\t2012-12-0" + (id % 9 + 1) + " 10:00:00\t200\t5");
	}

	static void pull(PullToRefreshListView view) {
		long now = SystemClock.uptimeMillis();
		// A down near the top, a move 390 pixels lower and an up at that point, each 50 ms apart,
		// form the drag that PullToRefreshListView receives as a pull.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	static Image firstImage(ListView list) {
		return ((ImageSet) list.getAdapter().getItem(0)).first;
	}

	@Test
	public void latestPagesUnderOneThisIdAndPullRefreshGetsTheNew() throws Exception {
		SubSecondActivity activity = Robolectric.buildActivity(SubSecondActivity.class).setup().get();
		settle();
		PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.listview);
		ListView list = pull.getRefreshableView();
		// The adapter counts one footer row, so getCount() - 1 is the number of image rows. Each
		// row holds a first and a second image, so 15 rows hold 30 images.
		assertEquals(15, list.getAdapter().getCount() - 1);
		assertEquals(38, firstImage(list).getId());

		upload(39, "新上传风景");
		list.setSelection(list.getCount() - 1);
		click(activity, R.id.listview_item_loading_result);
		settle();
		assertEquals(19, list.getAdapter().getCount() - 1);
		assertEquals("没有更多数据", text(activity, R.id.listview_item_loading_result));
		// The second image of row 18 has id 1, so the second page reached the oldest wallpaper.
		assertEquals(1, ((ImageSet) list.getAdapter().getItem(18)).second.getId());

		list.setSelection(0);
		Host.layout(activity);
		// setSelection(0) and the layout pass come first, so the drag starts at the top of a
		// measured list.
		pull(pull);
		settle();
		assertEquals("获取到30条新数据", toast());
		assertEquals(39, firstImage(list).getId());
		assertEquals(15, list.getAdapter().getCount() - 1);

		pull(pull);
		settle();
		assertEquals("没有新数据", toast());
		// paging starts again after the refresh and reaches the oldest
		list.setSelection(list.getCount() - 1);
		click(activity, R.id.listview_item_loading_result);
		settle();
		assertEquals(20, list.getAdapter().getCount() - 1);
		assertEquals(1, ((ImageSet) list.getAdapter().getItem(19)).first.getId());
	}

	@Test
	public void leavingSavesTheLatestListAndTheNextStartCountsTheNew() throws Exception {
		PrimaryActivity tabs = Robolectric.buildActivity(PrimaryActivity.class).setup().get();
		settle();
		PrimaryActivity.tabWidget.getChildTabViewAt(1).performClick();
		settle();
		tabs.getLocalActivityManager().getCurrentActivity()
				.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = dialog();
		assertTrue(dialogText(exit).contains("确定退出"));
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(tabs.isFinishing());
		assertTrue(new File(WallpaperApp.CACHE_PATH + "-1_11").isFile());

		upload(39, "新上传风景");
		upload(40, "新上传动漫");
		PrimaryActivity primary = Robolectric.buildActivity(PrimaryActivity.class).setup().get();
		settle();
		// count is the static badge in PrimaryActivity. With two uploads added after the list was
		// saved, it must read 2.
		assertEquals(View.VISIBLE, PrimaryActivity.count.getVisibility());
		assertEquals("2", PrimaryActivity.count.getText().toString());
		PrimaryActivity.tabWidget.getChildTabViewAt(1).performClick();
		settle();
		assertEquals("共有2张壁纸可以更新，下拉即可刷新", toast());
		assertFalse(primary.isFinishing());
	}
}
