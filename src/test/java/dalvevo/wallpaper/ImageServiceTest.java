/*
 * Tests ImageService downloads through a Recorder listener that logs start and end events and
 * keeps the last progress figures. One test checks that a wallpaper is fetched once however often
 * it is asked for. Another checks that a failed fetch leaves neither the file nor its ".tmp"
 * sibling, and a third that Tools.downloadFile reports failure when a folder already holds the
 * target name. The first two also check that the app's downloadList is empty once the work ends.
 */
package dalvevo.wallpaper;

import dalvevo.wallpaper.host.Host;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ImageServiceTest extends AppTest {
	static Image image(int id, String name) {
		Image image = new Image();
		image.id = id;
		image.name = name;
		image.wallpaperUrl = "http://client.wallpaper.example/pic/wallpaper/" + id + ".jpg";
		return image;
	}

	/** Records what the service tells the activity in front. */
	static class Recorder implements OnImageDownloadListener {
		final List<String> events = new ArrayList<String>();
		long lastReceived, total;

		public void onStartDownload(Image image) {
			// Only start and end go into events, so the list shows how many downloads ran and how
			// each one ended.
			events.add("start " + image.getId());
		}

		public void onDownloading(Image image, long length, long received, int type) {
			// Keeps just the last call's figures; after a complete download, received equals the
			// length.
			lastReceived = received;
			total = length;
		}

		public void onDownloadCompleted(Image image, boolean ok) {
			events.add("end " + image.getId() + " " + ok);
		}
	}

	private ImageService service(Recorder recorder) {
		ImageService service = Robolectric.buildService(ImageService.class).create().get();
		service.setImageDownloadListener(recorder);
		return service;
	}

	@Test
	public void aPendingOrDownloadedImageIsNotFetchedTwice() throws Exception {
		Recorder recorder = new Recorder();
		ImageService service = service(recorder);
		service.downloadWallpaper(image(7, "a"));
		// The second request comes while the first is pending and the third after the file exists;
		// neither starts another download.
		service.downloadWallpaper(image(7, "a"));
		settle();
		service.downloadWallpaper(image(7, "a"));
		settle();
		assertEquals("[start 7, end 7 true]", recorder.events.toString());
		assertTrue(recorder.total > 0);
		assertEquals(recorder.total, recorder.lastReceived);
		assertTrue(WallpaperApp.getInstance().downloadList.isEmpty());
	}

	@Test
	public void aFailedDownloadLeavesNoFile() throws Exception {
		Host.stopServer();
		Recorder recorder = new Recorder();
		service(recorder).downloadWallpaper(image(8, "b"));
		settle();
		assertEquals("[start 8, end 8 false]", recorder.events.toString());
		File file = new File(WallpaperImageManager.getImageFilePath(image(8, "b")));
		assertFalse(file.exists());
		// The ".tmp" file is checked as well as the final one, so no partial download is left
		// behind either.
		assertFalse(new File(file.getPath() + ".tmp").exists());
		assertTrue(WallpaperApp.getInstance().downloadList.isEmpty());
	}

	@Test
	public void aThumbnailThatCannotTakeItsNameIsNoDownload() throws Exception {
		File dir = new File(ROOT, ".cache");
		// mkdirs makes "1.jpg" itself a folder, so the thumbnail cannot be written under that
		// name.
		new File(dir, "1.jpg").mkdirs();
		assertFalse(Tools.downloadFile(WallpaperApp.getInstance(), "http://client.wallpaper.example/pic/thumb/1.jpg", dir, "1.jpg"));
	}
}
