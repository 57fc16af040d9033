package dalvevo.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.markupartist.android.widget.PullToRefreshListView;

import dalvevo.wallpaper.host.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SubjectActivityTest extends AppTest {
	@Test
	public void subjectsPageByTheFooterUntilTheEnd() throws Exception {
		SubjectActivity activity = Robolectric.buildActivity(SubjectActivity.class).setup().get();
		settle();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// 6 subjects on page 1, two per row, plus the footer
		assertEquals(3, list.getAdapter().getCount() - 1);
		assertTrue(screen(activity).contains("冬日暖阳"));

		click(activity, R.id.listview_item_loading_result);
		settle();
		assertEquals(4, list.getAdapter().getCount() - 1);
		click(activity, R.id.listview_item_loading_result);
		settle();
		assertEquals("已滑动到底部", toast());
		assertEquals(4, list.getAdapter().getCount());
	}

	static void scrollToTheEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		Host.layout((android.app.Activity) list.getContext());
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void withAutoLoadTheNextPageComesAtTheEndOfEachList() throws Exception {
		WallpaperApp.getInstance().getSharedPreferences("wallpaper_setting", Context.MODE_PRIVATE).edit()
				.putBoolean("isAuto", true).commit();
		SubjectActivity subjects = Robolectric.buildActivity(SubjectActivity.class).setup().get();
		settle();
		ListView list = (ListView) subjects.findViewById(R.id.listview);
		scrollToTheEnd(list);
		settle();
		assertEquals(4, list.getAdapter().getCount() - 1);

		SubSecondActivity latest = Robolectric.buildActivity(SubSecondActivity.class).setup().get();
		settle();
		ListView grid = ((PullToRefreshListView) latest.findViewById(R.id.listview)).getRefreshableView();
		scrollToTheEnd(grid);
		settle();
		assertEquals(19, grid.getAdapter().getCount() - 1);
	}

	@Test
	public void aSubjectOpensItsImagesAndNextSubjectWalksTheIds() throws Exception {
		SubjectActivity subjects = Robolectric.buildActivity(SubjectActivity.class).setup().get();
		settle();
		ListView list = (ListView) subjects.findViewById(R.id.listview);
		shadowOf(list).populateItems();
		list.getChildAt(0).findViewById(R.id.leftImage).performClick();
		Intent open = shadowOf(subjects).getNextStartedActivity();
		assertEquals(PhotoSubjectActivity.class.getName(), open.getComponent().getClassName());

		PhotoSubjectActivity activity = Robolectric.buildActivity(PhotoSubjectActivity.class, open).setup().get();
		settle();
		assertEquals("冬日暖阳", text(activity, R.id.subject_name));
		assertTrue(((ListView) activity.findViewById(R.id.listview)).getAdapter().getCount() > 0);
		for (int i = 1; i < WallpaperApp.getInstance().subjectIds.size(); i++) {
			click(activity, R.id.btn_next);
			settle();
		}
		assertEquals("夏日清新", text(activity, R.id.subject_name));
		click(activity, R.id.btn_next);
		assertEquals("已经是最后一个专题了!", toast());
	}
}
