/*
 * Robolectric tests of sharing a wallpaper to the three services in MODES. image builds wallpaper
 * 37 from JSON and deletes its file at WallpaperImageManager.getImageFilePath, so no file from an
 * earlier test stays on disk. editor starts EditActivity with the mode and image extras, and share
 * presses OK, waits through Host.settle and returns the latest toast. The tests cover signing in
 * from the viewer, posting after the preview has loaded, refusing while it is still loading,
 * failing without a sign-in or a preview, and the 140-unit text counter.
 */
package dalvevo.wallpaper.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.kaixin.connect.Kaixin;
import com.tencent.weibo.beans.OAuth;
import com.weibo.net.Weibo;

import dalvevo.wallpaper.AppTest;
import dalvevo.wallpaper.Image;
import dalvevo.wallpaper.QQHelper;
import dalvevo.wallpaper.R;
import dalvevo.wallpaper.SinaHelper;
import dalvevo.wallpaper.WallpaperApp;
import dalvevo.wallpaper.host.Host;

import java.io.File;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTest {
	/**
	 * Order matters: index i is the item clicked in the viewer's share menu, and item 2 must read
	 * 开心网.
	 */
	private static final String[] MODES = { "sina", "qq", "kaixin" };

	private static Image image() throws Exception {
		Image image = Image.createImage(new org.json.JSONObject().put("id", 37).put("name", "日落风景")
				.put("addTime", "2012-11-10 08:00:00").put("size", 252).put("down", 84)
				.put("picture", "http://client.wallpaper.example/pic/wallpaper/37.jpg")
				.put("smallPicture", "http://client.wallpaper.example/pic/thumb/37.jpg")
				.put("bigPicture", "http://client.wallpaper.example/pic/preview/37.jpg"));
		new File(dalvevo.wallpaper.WallpaperImageManager.getImageFilePath(image)).delete();
		return image;
	}

	private static EditActivity editor(String mode, Image image) {
		EditActivity activity = Robolectric.buildActivity(EditActivity.class,
				new Intent().putExtra("mode", mode).putExtra("image", image)).setup().get();
		return activity;
	}

	private static String share(Activity activity) throws Exception {
		activity.findViewById(R.id.ok).performClick();
		Host.settle(300);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String string(int id) {
		return WallpaperApp.getInstance().getString(id);
	}

	@Test
	public void viewerShareSignsInAndOpensTheEditor() throws Exception {
		// The viewer is built without an intent and shows the single image placed into the shared
		// nowImageList.
		WallpaperApp.getInstance().nowImageList.clear();
		WallpaperApp.getInstance().nowImageList.addImage(image());
		for (int i = 0; i < MODES.length; i++) {
			Activity viewer = Robolectric.buildActivity(dalvevo.wallpaper.ImageActivity.class).setup().get();
			viewer.findViewById(R.id.share).performClick();
			ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals("开心网", menu.getItems()[2]);
			menu.clickOnItem(i);
			Intent edit = shadowOf(viewer).getNextStartedActivity();
			assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
			assertEquals(MODES[i], edit.getStringExtra("mode"));
			assertEquals(37, ((Image) edit.getSerializableExtra("image")).getId());
		}
		// After the loop, all three services must hold a sign-in: a Sina token, a QQ OAuth and a
		// valid Kaixin session.
		assertNotNull(SinaHelper.getAccessToken(WallpaperApp.getInstance()));
		assertNotNull(QQHelper.getOAuth(WallpaperApp.getInstance()));
		assertTrue(Kaixin.getInstance().isSessionValid(WallpaperApp.getInstance()));
	}

	@Test
	public void eachServicePostsOnceThePreviewHasLoaded() throws Exception {
		// All three services are signed in first, so each post can succeed. settle(600) before OK
		// gives the preview time to load, and a progress dialog must show while posting.
		Weibo.getInstance().authorize();
		QQHelper.saveOAuth(WallpaperApp.getInstance(), OAuth.requestAccess());
		Kaixin.getInstance().authorize(WallpaperApp.getInstance());
		for (String mode : MODES) {
			EditActivity activity = editor(mode, image());
			Host.settle(600);
			activity.findViewById(R.id.ok).performClick();
			assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			Host.settle(300);
			assertEquals(mode, string(R.string.post_record_success), ShadowToast.getTextOfLatestToast());
			assertTrue(mode, activity.isFinishing());
		}
	}

	@Test
	public void sharingWaitsForThePreview() throws Exception {
		// The bound socket never accepts or answers, so the preview never arrives. OK must then
		// only toast, and no progress dialog may open.
		try (ServerSocket silent = new ServerSocket(0)) {
			Image image = image();
			image.previewUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/preview.jpg";
			EditActivity activity = editor("kaixin", image);
			activity.findViewById(R.id.ok).performClick();
			assertEquals("正在加载图片请稍后", toast());
			assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		}
	}

	@Test
	public void withoutASignInEachPostFailsAndTheEditorStays() throws Exception {
		for (String mode : MODES) {
			EditActivity activity = editor(mode, image());
			Host.settle(600);
			assertEquals(mode, string(R.string.post_record_fail), share(activity));
			assertFalse(activity.isFinishing());
		}
	}

	@Test
	public void aKaixinShareWhosePreviewNeverLoadedFails() throws Exception {
		Kaixin.getInstance().authorize(WallpaperApp.getInstance());
		// With the server stopped the preview never loads, so even a signed-in Kaixin post fails
		// and the progress dialog is closed again.
		Host.stopServer();
		EditActivity activity = editor("kaixin", image());
		Host.settle(600);
		assertEquals(string(R.string.post_record_fail), share(activity));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void textIsCountedAgainst140AndBlankTextRefused() throws Exception {
		EditActivity activity = editor("kaixin", image());
		Host.settle(600);
		EditText content = (EditText) activity.findViewById(R.id.content);
		content.setText("中文ab");
		assertEquals("137", ((TextView) activity.findViewById(R.id.tv_text_limit)).getText().toString());

		// 141 copies of 图 give 140 − 141 = −1, so each Chinese char costs one unit. Earlier, 中文ab
		// left 137 = 140 − 3, so the two Latin letters cost one unit together.
		content.setText(new String(new char[141]).replace('\0', '图'));
		assertEquals("-1", ((TextView) activity.findViewById(R.id.tv_text_limit)).getText().toString());
		assertEquals(string(R.string.text_out_limit), share(activity));
		// Text of spaces only counts as blank and is refused with the no-content message, and the
		// editor stays open.
		content.setText("   ");
		assertEquals(string(R.string.text_no_content), share(activity));
		assertFalse(activity.isFinishing());
	}
}
