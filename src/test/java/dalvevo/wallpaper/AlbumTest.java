/*
 * Drives the album screens against the host server. The first test uploads a photo into 风景, opens
 * the album list and taps the first album. It builds PhotoAlbumActivity from the intent that tap
 * started, then checks that the pager and tab bar follow each other and that the latest and
 * hottest pages list the album's wallpapers in pairs. The second test shows that the goods button
 * hides when ads are off.
 */
package dalvevo.wallpaper;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.markupartist.android.widget.PullToRefreshListView;
import com.nono.TheConnect;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlbumTest extends AppTest {
	@Test
	public void anAlbumOpensItsLatestAndHottestPagesInStepWithTheTabBar() throws Exception {
		SubSecondActivityTest.upload(39, "新上传风景");
		SubAlbumActivity albums = Robolectric.buildActivity(SubAlbumActivity.class).setup().get();
		settle();
		ListView list = (ListView) albums.findViewById(R.id.listview);
		assertEquals(6, list.getAdapter().getCount());
		// populateItems creates the row views, so getChildAt(0) is not null.
		shadowOf(list).populateItems();
		list.getChildAt(0).findViewById(R.id.topImage).performClick();
		Intent open = shadowOf(albums).getNextStartedActivity();

		PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, open).setup().get();
		settle();
		assertEquals("风景", text(album, R.id.album_name));
		assertEquals(View.VISIBLE, album.findViewById(R.id.btn_goods).getVisibility());
		ViewPager pager = (ViewPager) album.findViewById(R.id.viewPager);
		TabBar tabBar = (TabBar) album.findViewById(R.id.tabbar);
		tabBar.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertEquals(0, tabBar.getCurrentTab());

		// the album's 9 wallpapers, the last one alone in its row
		ListView latest = ((PullToRefreshListView) pager.getChildAt(0).findViewById(R.id.listview)).getRefreshableView();
		// Nine wallpapers in pairs make 5 rows; the adapter holds one entry more than its rows,
		// which the -1 removes.
		assertEquals(5, latest.getAdapter().getCount() - 1);
		ListView hottest = (ListView) pager.getChildAt(1).findViewById(R.id.listview);
		assertEquals(5, hottest.getAdapter().getCount());
		ImageSet top = (ImageSet) hottest.getAdapter().getItem(0);
		// Pairs on the hottest page are ordered by download count, most downloaded first.
		assertTrue(top.first.downloadCount >= top.second.downloadCount);
		assertEquals("风景", top.first.typeName);
	}

	@Test
	public void goodsButtonHidesOnceAdsAreRemoved() throws Exception {
		PhotoAlbum photoAlbum = new PhotoAlbum();
		photoAlbum.id = 2;
		photoAlbum.name = "动漫";
		// Set before the activity is built, since the button's visibility is decided as the
		// activity starts.
		TheConnect.getInstance(null).setAdFree(true);
		PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class,
				new Intent().putExtra("photoAlbum", photoAlbum)).setup().get();
		assertEquals(View.GONE, album.findViewById(R.id.btn_goods).getVisibility());
	}
}
