/*
 * Robolectric tests of the tab host screen. Each test builds PrimaryActivity, calls settle(), then
 * works through the static tabWidget, tabHost, tab_mini and count views and checks which child
 * activity the LocalActivityManager shows. Because those views are static fields, every assertion
 * relies on the most recently built PrimaryActivity having set them. textColor reads a tab label's
 * colour, and onScreen reads a view's rectangle in window coordinates.
 */
package dalvevo.wallpaper;

import android.app.Activity;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import dalvevo.wallpaper.host.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PrimaryActivityTest extends AppTest {
	/**
	 * Reads the colour of the label R.id.text inside tab number tab. The tests expect the selected
	 * tab in R.color.blue and the other tabs in white.
	 */
	private int textColor(int tab) {
		return ((TextView) PrimaryActivity.tabWidget.getChildTabViewAt(tab).findViewById(R.id.text)).getCurrentTextColor();
	}

	@Test
	public void fiveTabsSwitchAndHighlight() throws Exception {
		PrimaryActivity primary = Robolectric.buildActivity(PrimaryActivity.class).setup().get();
		settle();
		String screen = screen(primary);
		for (String tab : new String[] { "推荐", "最新", "分类", "管理", "更多" })
			assertTrue(tab, screen.contains(tab));
		int blue = primary.getResources().getColor(R.color.blue);
		assertEquals(blue, textColor(0));
		assertTrue(primary.getLocalActivityManager().getCurrentActivity() instanceof SubjectActivity);

		// Clicking tab index 1 must change the current tag and also move the highlight: tab 0 goes
		// back to white and tab 1 turns blue.
		PrimaryActivity.tabWidget.getChildTabViewAt(1).performClick();
		settle();
		assertEquals("最新", PrimaryActivity.tabHost.getCurrentTabTag());
		assertEquals(blue, textColor(1));
		assertEquals(primary.getResources().getColor(R.color.white), textColor(0));
		assertTrue(primary.getLocalActivityManager().getCurrentActivity() instanceof SubSecondActivity);
	}

	@Test
	public void menuOrATouchScrollHidesTheTabBarAndTabMiniBringsItBack() throws Exception {
		PrimaryActivity primary = Robolectric.buildActivity(PrimaryActivity.class).setup().get();
		settle();
		Activity tab = primary.getLocalActivityManager().getCurrentActivity();
		// The menu key goes to the current child activity, not to PrimaryActivity, and the host's
		// tab bar is still expected to hide while tab_mini shows.
		tab.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(View.GONE, PrimaryActivity.tabWidget.getVisibility());
		assertEquals(View.VISIBLE, PrimaryActivity.tab_mini.getVisibility());

		PrimaryActivity.tab_mini.performClick();
		assertEquals(View.VISIBLE, PrimaryActivity.tabWidget.getVisibility());
		assertEquals(View.GONE, PrimaryActivity.tab_mini.getVisibility());

		// Two menu presses in a row hide the bar and then show it again, so the key toggles the
		// bar rather than only hiding it.
		tab.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		tab.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(View.VISIBLE, PrimaryActivity.tabWidget.getVisibility());

		ListView list = (ListView) tab.findViewById(R.id.listview);
		// The scroll listener is a private field of AbsListView, so it is read by reflection and
		// called directly. A touch-scroll state must hide the tab bar just as the menu key does.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		assertEquals(View.GONE, PrimaryActivity.tabWidget.getVisibility());
	}

	/**
	 * Builds the rectangle from the view's window position plus its laid-out width and height, so
	 * views of the host and of the current tab activity can be compared in one coordinate space.
	 */
	private static Rect onScreen(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
	}

	@Test
	@Config(qualifiers = "hdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void goodsCoversNoControlAndTabLabelsFit() throws Exception {
		PrimaryActivity primary = Robolectric.buildActivity(PrimaryActivity.class).setup().get();
		settle();
		PrimaryActivity.tabWidget.getChildTabViewAt(3).performClick();
		settle();
		Host.layout(primary);
		View goods = primary.findViewById(R.id.btn_goods);
		assertEquals(View.VISIBLE, goods.getVisibility());
		View manage = primary.getLocalActivityManager().getCurrentActivity().findViewById(R.id.btn_right);
		// The host's goods button and the fourth tab activity's btn_right must not overlap on
		// screen.
		assertFalse(Rect.intersects(onScreen(goods), onScreen(manage)));
		for (int i = 0; i < 5; i++) {
			View tab = PrimaryActivity.tabWidget.getChildTabViewAt(i);
			TextView label = (TextView) tab.findViewById(R.id.text);
			// Every label must lie inside its tab's rectangle and be at least one line tall, so no
			// label is clipped.
			assertTrue(onScreen(tab).contains(onScreen(label)) && label.getHeight() >= label.getLineHeight());
		}
	}
}
