/*
 * Tests the main screen: a pager of latest, hottest and album pages kept in step with its tab bar,
 * and pull-to-refresh on the latest page. It also checks album rows that hide the cells a short
 * last row does not fill, and the options menu and double back press that leave the app. Pager
 * pages are found by view id, 0 and 1 for the two lists, while the album page is the one with no
 * id.
 */
package dalvevo.wallpaper;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshListView;

import dalvevo.wallpaper.host.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {
	static void pressBack(android.app.Activity activity) {
		// Both down and up are sent, as a real key press delivers.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void pagerShowsLatestHottestAndAlbumsInStepWithItsTabBar() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		TabBar tabBar = (TabBar) activity.findViewById(R.id.tabbar);
		ListView hottest = (ListView) pager.findViewById(1).findViewById(R.id.listview);
		ImageSet top = (ImageSet) hottest.getAdapter().getItem(0);
		// 19 rows on the hottest page, each pair ordered by download count, most first.
		assertEquals(19, hottest.getAdapter().getCount());
		assertTrue(top.first.downloadCount >= top.second.downloadCount);

		// Clicking tab 2 moves the pager, and moving the pager selects tab 1, so the sync works
		// both ways.
		tabBar.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(1);
		assertEquals(1, tabBar.getCurrentTab());
		assertTrue(screen(activity).contains("随便看看"));

		pager.setCurrentItem(0);
		Host.layout(activity);
		// A pull starts a refresh whose header shows 正在刷新...; once settled the server has nothing
		// newer, so a toast says so and the header goes.
		SubSecondActivityTest.pull((PullToRefreshListView) pager.findViewById(0).findViewById(R.id.listview));
		assertTrue(screen(activity).contains("正在刷新..."));
		settle();
		assertEquals("没有新数据", toast());
		assertFalse(screen(activity).contains("正在刷新..."));
	}

	@Test
	public void aShortLastAlbumRowShowsNoRecycledAlbums() throws Exception {
		// Adds one more album to the catalogue, so the third row holds only that album, in its top
		// cell.
		addToCatalogue("album\t7\t城市\t1000");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		pager.setCurrentItem(2);
		Host.layout(activity);
		ListView albums = null;
		// The album page is the pager child without an id, unlike the two list pages.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getId() == View.NO_ID)
				albums = (ListView) pager.getChildAt(i).findViewById(R.id.listview);
		// Row 2 is drawn into row 0's view, which has all its cells filled, so the test proves a
		// reused row hides the cells it does not use.
		View lastRow = albums.getAdapter().getView(2, albums.getAdapter().getView(0, null, albums), albums);
		assertEquals("城市", ((TextView) lastRow.findViewById(R.id.topName)).getText().toString());
		// The empty left and right cells are hidden by making their parents INVISIBLE, which keeps
		// the row's layout.
		assertEquals(View.INVISIBLE, ((View) lastRow.findViewById(R.id.leftImage).getParent()).getVisibility());
		assertEquals(View.INVISIBLE, ((View) lastRow.findViewById(R.id.rightImage).getParent()).getVisibility());
	}

	@Test
	public void optionsMenuAndBackTwiceToExit() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals("设置", menu.getItem(0).getTitle());
		assertEquals("3G安卓市场", menu.getItem(2).getTitle());
		// Item 0 opens settings and item 2 starts a VIEW intent.
		activity.onOptionsItemSelected(menu.getItem(0));
		assertEquals(SetActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.onOptionsItemSelected(menu.getItem(2));
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		// Item 1 finishes the activity and leaves a file named "-1_11" in the cache folder.
		activity.onOptionsItemSelected(menu.getItem(1));
		assertTrue(activity.isFinishing());
		assertTrue(new File(WallpaperApp.CACHE_PATH + "-1_11").isFile());

		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		pressBack(activity);
		// The first back press only warns; the second one finishes the activity.
		assertEquals("再按一次退出ET高清壁纸", toast());
		assertFalse(activity.isFinishing());
		pressBack(activity);
		assertTrue(activity.isFinishing());
	}
}
