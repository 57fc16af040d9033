/*
 * Robolectric tests of the search screen. A tip word or a typed keyword runs a search, and the
 * result count is read back. The tip layout hides while results show, and back restores it with an
 * empty keyword field. A keyword made only of spaces is refused with a toast, and the tips stay
 * visible.
 */
package dalvevo.wallpaper;

import android.view.View;
import android.widget.EditText;


import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class SearchActivityTest extends AppTest {
	@Test
	public void aTipSearchesAndBackReturnsToTheTips() throws Exception {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertEquals("风景", text(activity, R.id.textView3));
		click(activity, R.id.textView3);
		settle();
		assertEquals("\"风景\"共搜到8张", text(activity, R.id.resultcount));
		View tips = activity.findViewById(R.id.tipword_layout);
		assertEquals(View.GONE, tips.getVisibility());
		// Back is pressed through the MainActivityTest helper. After it the tips must show again
		// and the keyword box must be cleared.
		MainActivityTest.pressBack(activity);
		assertEquals(View.VISIBLE, tips.getVisibility());
		assertEquals("", text(activity, R.id.keyword));
	}

	@Test
	public void typedKeywordsSearchAndABlankOneIsRefused() throws Exception {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText keyword = (EditText) activity.findViewById(R.id.keyword);
		keyword.setText("   ");
		click(activity, R.id.btn_right);
		assertEquals("关键字不能为空！", toast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tipword_layout).getVisibility());

		keyword.setText("卡通");
		click(activity, R.id.btn_right);
		settle();
		assertEquals("\"卡通\"共搜到5张", text(activity, R.id.resultcount));
	}
}
