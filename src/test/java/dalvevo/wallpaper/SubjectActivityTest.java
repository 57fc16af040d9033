/*
 * Robolectric tests of the subjects tab and the subject detail screen. Subjects are shown two per
 * list row, and a footer row loads the next page. The tests cover paging to the end, a failed page
 * retried once the server is back, automatic loading when isAuto is set, an odd last row, and
 * walking every subject with the next button. scrollToTheEnd calls the list's private scroll
 * listener directly, because no real finger scroll happens in these tests.
 */
package dalvevo.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshListView;

import dalvevo.wallpaper.host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
		// The third footer click finds no more data. The toast reports the bottom, and the footer
		// row is gone, so getCount() equals the 4 subject rows.
		assertEquals("已滑动到底部", toast());
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void aFailedPageKeepsTheFooterForTheRetry() throws Exception {
		SubjectActivity activity = Robolectric.buildActivity(SubjectActivity.class).setup().get();
		settle();
		// With the server stopped the load fails but the footer stays, so after a restart the same
		// footer click loads page 2.
		Host.stopServer();
		click(activity, R.id.listview_item_loading_result);
		settle();
		assertEquals("连接网络失败,请重试...", toast());
		Host.startServer();
		click(activity, R.id.listview_item_loading_result);
		settle();
		assertEquals(4, ((ListView) activity.findViewById(R.id.listview)).getAdapter().getCount() - 1);
	}

	/**
	 * Selects the last row and runs a layout so the first visible position and child count are
	 * real. It then feeds onScroll followed by an idle state to the listener, the pair a finished
	 * scroll produces.
	 */
	static void scrollToTheEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		Host.layout((android.app.Activity) list.getContext());
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void withAutoLoadTheNextPageComesAtTheEndOfEachList() throws Exception {
		// isAuto is written before either activity is built, and both screens must then page
		// without a footer click.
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
		// The same end scroll gives the latest grid its second page, so 15 rows become 19.
		assertEquals(19, grid.getAdapter().getCount() - 1);
	}

	@Test
	public void anOddLastRowShowsNoRecycledRightSubject() throws Exception {
		addToCatalogue("subject\t9\t春暖花开");
		SubjectActivity activity = Robolectric.buildActivity(SubjectActivity.class).setup().get();
		settle();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		click(activity, R.id.listview_item_loading_result);
		settle();
		shadowOf(list).populateItems();
		View fullRow = list.getChildAt(0);
		// With nine subjects, row index 4 holds only one (9 = 4 × 2 + 1). Passing the full first
		// row as convertView checks that the recycled right half is hidden instead of still
		// showing an earlier subject.
		View lastRow = list.getAdapter().getView(4, fullRow, list);
		assertEquals(View.INVISIBLE, ((View) lastRow.findViewById(R.id.rightImage).getParent()).getVisibility());
		assertEquals("春暖花开", ((TextView) lastRow.findViewById(R.id.leftName)).getText().toString());
	}

	@Test
	public void aSubjectOpensItsImagesAndNextSubjectWalksEverySubjectOnce() throws Exception {
		// started twice in one process, as after leaving the app and coming back
		Robolectric.buildActivity(SubjectActivity.class).setup();
		settle();
		SubjectActivity subjects = Robolectric.buildActivity(SubjectActivity.class).setup().get();
		settle();
		click(subjects, R.id.listview_item_loading_result);
		settle();
		ListView list = (ListView) subjects.findViewById(R.id.listview);
		shadowOf(list).populateItems();
		list.getChildAt(0).findViewById(R.id.leftImage).performClick();
		Intent open = shadowOf(subjects).getNextStartedActivity();
		assertEquals(PhotoSubjectActivity.class.getName(), open.getComponent().getClassName());

		PhotoSubjectActivity activity = Robolectric.buildActivity(PhotoSubjectActivity.class, open).setup().get();
		settle();
		// its 3 images, the last one alone in its row
		assertEquals(2, ((ListView) activity.findViewById(R.id.listview)).getAdapter().getCount());
		// Collects subject names by pressing next until the last-subject toast appears. The cap of
		// 20 ends the loop if that toast never shows. Every subject must appear once, in order.
		List<String> walked = new ArrayList<String>();
		walked.add(text(activity, R.id.subject_name));
		while (walked.size() < 20) {
			click(activity, R.id.btn_next);
			settle();
			if ("已经是最后一个专题了!".equals(toast()))
				break;
			walked.add(text(activity, R.id.subject_name));
		}
		assertEquals(Arrays.asList("冬日暖阳", "圣诞快乐", "海贼王特辑", "几米漫画", "非主流色彩", "夏日清新", "城市夜景",
				"Love物语"), walked);
	}
}
