/*
 * Robolectric tests of the full-size viewer and the thumbnail long-press menu. latestGrid builds
 * the latest tab, fills its grid and keeps the activity in latest. openFirst then reads the intent
 * started by the thumbnail click and builds ImageActivity from it. The viewer reads and moves the
 * app-wide nowImageList, which current inspects. Other tests cover downloading, setting the
 * wallpaper until a change broadcast clears it, and the menu's favourite, download, delete, set
 * and open items.
 */
package dalvevo.wallpaper;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.markupartist.android.widget.PullToRefreshListView;

import dalvevo.wallpaper.host.HostWallpaperManager;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewerTest extends AppTest {
	private SubSecondActivity latest;

	/** 最新's grid, settled; its first thumbnail is image 38. */
	private ListView latestGrid() throws Exception {
		latest = Robolectric.buildActivity(SubSecondActivity.class).setup().get();
		settle();
		ListView list = ((PullToRefreshListView) latest.findViewById(R.id.listview)).getRefreshableView();
		// populateItems makes Robolectric create the list's child rows; without it getChildAt(0)
		// would be null.
		shadowOf(list).populateItems();
		return list;
	}

	private ImageActivity openFirst(ListView list) throws Exception {
		// The left half of the first row, R.id.first, shows image 38. Its click must start an
		// activity, because getNextStartedActivity returns null otherwise.
		list.getChildAt(0).findViewById(R.id.first).findViewById(R.id.image).performClick();
		Intent open = shadowOf(latest).getNextStartedActivity();
		ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, open).setup().get();
		settle();
		return viewer;
	}

	private static Image current() {
		return WallpaperApp.getInstance().nowImageList.getCurrentImage();
	}

	@Test
	public void viewerWalksTheListAndLoadsTheNextLatestPage() throws Exception {
		ImageActivity viewer = openFirst(latestGrid());
		assertEquals(38, current().getId());
		assertNotNull(((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.main_img)).getDrawable()).getBitmap());
		click(viewer, R.id.btn_right);
		assertEquals(37, current().getId());
		click(viewer, R.id.btn_left);
		assertEquals(38, current().getId());
		// Starting from 38, thirty steps right pass the first page of 30 images (38 down to 9), so
		// the next latest page must load. The current id ends at 38 − 30 = 8, and the shared list
		// holds all 38 images.
		for (int i = 0; i < 30; i++)
			click(viewer, R.id.btn_right);
		settle();
		assertEquals(8, current().getId());
		assertEquals(38, WallpaperApp.getInstance().nowImageList.size());
	}

	@Test
	public void downloadShowsProgressAndSavesTheFile() throws Exception {
		ImageActivity viewer = openFirst(latestGrid());
		click(viewer, R.id.downwallpaper);
		settle();
		assertEquals("\"星空风景\"下载完成", toast());
		assertTrue(new File("/sdcard/android_wallpaper/download/星空风景__38__.jpg").isFile());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.operation).getVisibility());
		assertEquals(View.GONE, viewer.findViewById(R.id.downwallpaper).getVisibility());
	}

	@Test
	public void setAsWallpaperKeepsItsIdUntilAnotherAppChangesIt() throws Exception {
		ImageActivity viewer = openFirst(latestGrid());
		click(viewer, R.id.setwallpaper);
		settle();
		assertEquals("设置壁纸成功", toast());
		WallpaperApp app = WallpaperApp.getInstance();
		assertEquals(38, app.getUseringWallpaper());
		assertNotNull(HostWallpaperManager.current());

		// The main looper is moved on five seconds before the wallpaper-changed broadcast, and
		// only then must the stored id reset to -1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		settle();
		assertEquals(-1, app.getUseringWallpaper());
	}

	@Test
	public void oneTapOfUnfavouriteOnAFreshListRemovesIt() throws Exception {
		// favoured in an earlier run: only the favourites table knows it
		new DbHelper(WallpaperApp.getInstance()).addFavorite(ImageServiceTest.image(38, "星空风景"));
		latestGrid().getChildAt(0).findViewById(R.id.first).findViewById(R.id.image).performLongClick();
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Menu item 3 is decided from the favourites table, so the fresh grid already offers to
		// unfavourite, and one click removes the row.
		assertEquals("取消收藏", menu.getItems()[3]);
		menu.clickOnItem(3);
		assertFalse(new DbHelper(latest).isFavorite(ImageServiceTest.image(38, "星空风景")));
	}

	@Test
	public void longPressMenuFavouritesDownloadsAndDeletes() throws Exception {
		ListView list = latestGrid();
		View thumb = list.getChildAt(0).findViewById(R.id.first).findViewById(R.id.image);
		thumb.performLongClick();
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("收藏", menu.getItems()[3]);
		menu.clickOnItem(3);
		assertTrue(new DbHelper(latest).isFavorite(ImageServiceTest.image(38, "星空风景")));
		// Favouriting also records id 38 in the app's selectedMap.
		assertTrue(WallpaperApp.getInstance().selectedMap.containsKey(38));
		thumb.performLongClick();
		assertEquals("取消收藏", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[3]);

		thumb.performLongClick();
		// Item 1 downloads the file. After that, item 3 turns into delete, and confirming the
		// dialog removes the file.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		settle();
		File file = new File("/sdcard/android_wallpaper/download/星空风景__38__.jpg");
		assertTrue(file.isFile());
		thumb.performLongClick();
		menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("删除", menu.getItems()[3]);
		menu.clickOnItem(3);
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(file.exists());

		thumb.performLongClick();
		// Item 0 sets the wallpaper and item 2 opens the viewer.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settle();
		assertEquals(38, WallpaperApp.getInstance().getUseringWallpaper());

		thumb.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(ImageActivity.class.getName(), shadowOf(latest).getNextStartedActivity().getComponent().getClassName());
	}
}
