/*
 * Tests the local tab, where downloaded files and favourites share one grid. downloaded writes a
 * small real JPEG where WallpaperImageManager expects an image's file, so the screens find it when
 * they scan. tap builds an item's view and fires the grid's item click, as a finger would. The
 * tests cover opening the viewer, select mode with its counted delete, deleting from the viewer, a
 * rescan that finds nothing, leaving select mode, and the empty view's button.
 */
package dalvevo.wallpaper;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import dalvevo.wallpaper.host.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocalTest extends AppTest {
	/** A downloaded wallpaper file: a small JPEG in the download folder. */
	static File downloaded(int id, String name) throws IOException {
		// Taking the path from getImageFilePath puts the file where the app looks for that image.
		File file = new File(WallpaperImageManager.getImageFilePath(ImageServiceTest.image(id, name)));
		// The download folder does not exist on a fresh install, so its parents are created first.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			android.graphics.Bitmap.createBitmap(48, 80, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
		}
		return file;
	}

	static void tap(GridView grid, int position) {
		// The position doubles as the item id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void downloadsAndFavouritesAreMarkedAndDeleted() throws Exception {
		File first = downloaded(1, "山水风景");
		downloaded(2, "动漫少女");
		Image favourite = ImageServiceTest.image(3, "卡通小熊");
		favourite.previewUrl = "http://client.wallpaper.example/pic/preview/3.jpg";
		favourite.thumbUrl = "http://client.wallpaper.example/pic/thumb/3.jpg";
		new DbHelper(WallpaperApp.getInstance()).addFavorite(favourite);

		LcPhotoAlbumActivity activity = Robolectric.buildActivity(LcPhotoAlbumActivity.class).setup().get();
		settle();
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		// Two files plus one favourite give 3 cells.
		assertEquals(3, grid.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			ImageView picture = (ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.image);
			// The thumbnail keeps the 80 px height written by downloaded, showing the file itself
			// was decoded.
			assertEquals(80, ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight());
		}
		tap(grid, 2);
		assertEquals(ImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Tapping the favourite opens the viewer with it as the current image.
		assertEquals("卡通小熊", WallpaperApp.getInstance().nowImageList.getCurrentImage().name);

		// The right button switches to select mode, which shows the left button.
		click(activity, R.id.btn_right);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_left).getVisibility());
		LocalImage firstItem = (LocalImage) grid.getAdapter().getItem(0);
		// The two files may be listed in either order, so the id of the first item picks which
		// cell holds image 1.
		tap(grid, firstItem.getId() == 1 ? 0 : 1);
		tap(grid, 2);
		assertEquals("删除(2)", text(activity, R.id.btn_right));
		click(activity, R.id.btn_right);
		// The dialog's count matches the two marked items.
		assertTrue(dialogText(dialog()).contains("是否确定删除这2张图片？"));
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(first.exists());
		assertFalse(new DbHelper(WallpaperApp.getInstance()).isFavorite(favourite));
		// One file and one favourite are gone; the grid keeps the one left, and the button reads
		// 管理 again.
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("管理", text(activity, R.id.btn_right));
	}

	@Test
	public void deletingInTheViewerMovesOnAndClosesAfterTheLast() throws Exception {
		File first = downloaded(1, "山水风景");
		File second = downloaded(2, "动漫少女");
		LcPhotoAlbumActivity activity = Robolectric.buildActivity(LcPhotoAlbumActivity.class).setup().get();
		settle();
		tap((GridView) activity.findViewById(R.id.gridView), 0);
		ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		File shown = new File(WallpaperImageManager.getImageFilePath(WallpaperApp.getInstance().nowImageList.getCurrentImage()));
		click(viewer, R.id.operation);
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(shown.exists());
		// Which file the first cell showed is not fixed, so the expected next image is the other
		// of the two.
		File other = shown.equals(first) ? second : first;
		assertEquals(other.getPath(), WallpaperImageManager.getImageFilePath(WallpaperApp.getInstance().nowImageList.getCurrentImage()));
		assertFalse(viewer.isFinishing());
		click(viewer, R.id.operation);
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(other.exists());
		// Deleting the last image finishes the viewer.
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void aRescanThatFindsNothingShowsTheEmptyView() throws Exception {
		File first = downloaded(1, "山水风景");
		File second = downloaded(2, "动漫少女");
		ActivityController<LcPhotoAlbumActivity> controller = Robolectric.buildActivity(LcPhotoAlbumActivity.class).setup();
		settle();
		Host.layout(controller.get());
		first.delete();
		second.delete();
		// The files vanish behind the activity; pause then resume makes it scan again, and the
		// layout pass updates the shown views.
		controller.pause().resume();
		settle();
		Host.layout(controller.get());
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.empty_view).getVisibility());
	}

	@Test
	public void leftButtonLeavesSelectModeAndClearsTheMarks() throws Exception {
		downloaded(1, "山水风景");
		LcPhotoAlbumActivity activity = Robolectric.buildActivity(LcPhotoAlbumActivity.class).setup().get();
		settle();
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		click(activity, R.id.btn_right);
		tap(grid, 0);
		click(activity, R.id.btn_left);
		// Leaving select mode clears the mark the tap had set.
		assertFalse(((Image) grid.getAdapter().getItem(0)).isSigned);
		assertEquals(View.GONE, activity.findViewById(R.id.btn_left).getVisibility());
		// Out of select mode, a tap opens the viewer instead of marking.
		tap(grid, 0);
		assertEquals(ImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyViewButtonSwitchesToTheFirstTab() throws Exception {
		PrimaryActivity primary = Robolectric.buildActivity(PrimaryActivity.class).setup().get();
		settle();
		// Tab 3 is the local tab; with no files it shows the empty view.
		PrimaryActivity.tabWidget.getChildTabViewAt(3).performClick();
		settle();
		LcPhotoAlbumActivity local = (LcPhotoAlbumActivity) primary.getLocalActivityManager().getCurrentActivity();
		assertEquals(View.VISIBLE, local.findViewById(R.id.empty_view).getVisibility());
		local.findViewById(R.id.button).performClick();
		// The empty view's button switches to the 推荐 tab.
		assertEquals("推荐", PrimaryActivity.tabHost.getCurrentTabTag());
	}
}
