package dalvevo.wallpaper;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PrimaryActivityTest extends AppTest {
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
		tab.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(View.GONE, PrimaryActivity.tabWidget.getVisibility());
		assertEquals(View.VISIBLE, PrimaryActivity.tab_mini.getVisibility());

		PrimaryActivity.tab_mini.performClick();
		assertEquals(View.VISIBLE, PrimaryActivity.tabWidget.getVisibility());
		assertEquals(View.GONE, PrimaryActivity.tab_mini.getVisibility());

		tab.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		tab.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(View.VISIBLE, PrimaryActivity.tabWidget.getVisibility());

		ListView list = (ListView) tab.findViewById(R.id.listview);
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		assertEquals(View.GONE, PrimaryActivity.tabWidget.getVisibility());
	}
}
