/*
 * Covers loading without a server. The first test opens the album list while the server is down
 * and checks the error panel and its settings button. It then restarts the server and refreshes to
 * get the full list. The second test loads a thumbnail over the network and checks that it is kept
 * in memory and on disk under the MD5 of its URL. It then stops the server and loads the thumbnail
 * again through a new ImageManager on the same cache folder.
 */
package dalvevo.wallpaper;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import dalvevo.wallpaper.host.Host;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoadFailureTest extends AppTest {
	@Test
	public void failurePanelRetriesOnceTheServerIsBack() throws Exception {
		Host.stopServer();
		SubAlbumActivity activity = Robolectric.buildActivity(SubAlbumActivity.class).setup().get();
		settle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.load_error).getVisibility());
		click(activity, R.id.set);
		// The settings button opens the wireless settings screen.
		assertEquals("com.android.settings.WirelessSettings",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		Host.startServer();
		click(activity, R.id.refresh);
		settle();
		// After refresh the list holds the same 6 rows a normal start shows.
		assertEquals(6, ((ListView) activity.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void thumbnailsComeFromMemoryThenFromTheDiskCache() throws Exception {
		final Bitmap[] loaded = new Bitmap[1];
		ImageManager.ImageDownloaderCallback callback = new ImageManager.ImageDownloaderCallback() {
			public void imageLoaded(Bitmap bitmap, String url, int itemId) {
				loaded[0] = bitmap;
			}
		};
		String url = "http://client.wallpaper.example/pic/thumb/5.jpg";
		ImageManager manager = CacheImageManager.getImageManager(RuntimeEnvironment.getApplication());
		manager.loadImage(url, 0, callback);
		settle();
		assertNotNull(loaded[0]);
		assertTrue(new File(CacheImageManager.CACHE_PATH + Tools.getMD5Str(url) + ".jpg").isFile());
		assertNotNull(manager.getBitmapFromCache(url));

		Host.stopServer();
		loaded[0] = null;
		// A new manager starts with an empty memory cache, so with the server down the bitmap can
		// only come from the disk file.
		ImageManager fresh = new ImageManager(RuntimeEnvironment.getApplication(), CacheImageManager.CACHE_PATH, 50);
		assertTrue(fresh.loadImage(url, 0, callback));
		settle();
		assertNotNull(loaded[0]);
	}
}
