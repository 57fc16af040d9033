/*
 * A full-screen viewer that always shows the current image of the app-wide nowImageList. Every
 * move changes that list's index first and then calls showImage, which reloads the image, picks
 * the download or delete button and shows either the decoded file or a cached thumbnail while the
 * preview loads. Setting, downloading and sharing go through the ImageService held by
 * FatherActivity, and its callbacks are matched against the shown Image by identity. At the end of
 * a paged "latest" list, the next page is requested and appended in onLoadCompleted.
 */
package dalvevo.wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kaixin.connect.Kaixin;
import com.tencent.weibo.beans.OAuth;
import com.weibo.net.AccessToken;
import com.weibo.net.Weibo;

import dalvevo.wallpaper.share.EditActivity;

/**
 * 壁纸浏览: shows the current image of WallpaperApp.nowImageList; previous and next walk that list,
 * and past the last image of a paged latest list the next page is loaded through nowState.
 */
public class ImageActivity extends FatherActivity implements View.OnClickListener,
		ImageManager.ImageDownloaderCallback, ImageService.OnSetWallpaperEndListener, WallpaperApp.ILoadCompleteListener {
	/**
	 * 新浪微博 app key, sent as the source of a post.
	 */
	public static final String APP_KEY = "dalvevo_wallpaper";
	/**
	 * Progress type of a download made to set the wallpaper; plain downloads report 0.
	 */
	private static final int TYPE_SET = 2;

	private ImageView mainImg;
	private View downWallpaper, delete;
	private TextView settingText, downingText;
	/**
	 * The image now on screen, replaced by every showImage. Callbacks compare against it.
	 */
	private Image image;
	/**
	 * True while a page request is out; cleared only in onLoadCompleted.
	 */
	private boolean loadingPage;

	/**
	 * Opens the viewer on nowImageList's current image; options are the start options, or null.
	 */
	public static void showImageActivity(Activity activity, Bundle options) {
		// A null options bundle starts the activity plainly.
		activity.startActivity(new Intent(activity, ImageActivity.class), options);
	}

	/**
	 * From 管理: downloaded images show their file, favourites their preview.
	 */
	public static void showLcImageActivity(Activity activity) {
		showImageActivity(activity, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_view_layout);
		mainImg = (ImageView) findViewById(R.id.main_img);
		downWallpaper = findViewById(R.id.downwallpaper);
		delete = findViewById(R.id.operation);
		settingText = (TextView) findViewById(R.id.settingText);
		downingText = (TextView) findViewById(R.id.downingText);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		findViewById(R.id.setwallpaper).setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);
		downWallpaper.setOnClickListener(this);
		delete.setOnClickListener(this);
		// Comes last because showImage uses all the views found above.
		showImage();
	}

	private void showImage() {
		// Reads the list's current index, so callers move the index before calling this.
		image = WallpaperApp.getInstance().nowImageList.getCurrentImage();
		if (image == null) {
			// No current image means nothing to show, and the viewer closes.
			finish();
			return;
		}
		boolean downloaded = WallpaperImageManager.isDownloaded(image);
		// Exactly one of the two buttons is visible: download for images not on disk, delete for
		// those that are.
		downWallpaper.setVisibility(downloaded ? View.GONE : View.VISIBLE);
		delete.setVisibility(downloaded ? View.VISIBLE : View.GONE);
		downingText.setText("");
		// Decodes only files on disk. A file that fails to decode still gives null and falls back
		// to the thumbnail.
		Bitmap bitmap = downloaded ? WallpaperImageManager.gettPreviewBitmap(image) : null;
		if (bitmap != null) {
			mainImg.setImageBitmap(bitmap);
		} else {
			// The thumbnail stands in until the preview arrives.
			ImageManager imageManager = CacheImageManager.getImageManager(this);
			// The thumbnail may not be cached, and then the view is cleared until the preview
			// arrives.
			mainImg.setImageBitmap(imageManager.getBitmapFromCache(image.getThumbUrl()));
			// The result comes back through imageLoaded.
			imageManager.loadImage(image.getPreviewUrl(), image.getId(), this);
		}
	}

	@Override
	public void imageLoaded(Bitmap bitmap, String url, int itemId) {
		// The user may have moved on before a load finished; matching the URL drops a late preview
		// of the previous image.
		if (bitmap != null && image != null && url.equals(image.getPreviewUrl())) {
			mainImg.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			// The returned image is ignored; only the moved index matters, and showImage reads it.
			WallpaperApp.getInstance().nowImageList.getPrevImage();
			showImage();
			break;
		case R.id.btn_right:
			showNext();
			break;
		case R.id.setwallpaper:
			// TYPE_SET sends the progress to settingText instead of downingText.
			mImageService.setWallpaper(image, this, TYPE_SET);
			break;
		case R.id.downwallpaper:
			// Reports to the service's front-activity listener, not to one passed here. It does
			// nothing if the file exists or the image is already pending.
			mImageService.downloadWallpaper(image);
			break;
		case R.id.share:
			showShareDialog();
			break;
		case R.id.operation:
			showImageDeleteDlg(image);
			break;
		}
	}

	private void showNext() {
		WallpaperApp app = WallpaperApp.getInstance();
		ImageList list = app.nowImageList;
		// With 20 images, index 19 is last. An empty list gives size - 1 = -1, so any index counts
		// as last.
		boolean last = list.getCurrentIndex() >= list.size() - 1;
		// For other lists the end is left to getNextImage and showImage.
		if (last && app.nowState.type == WallpaperApp.TYPE_LASTEST) {
			// Repeated taps while a page is loading don't request it twice.
			if (!loadingPage) {
				loadingPage = true;
				showToast("正在加载下一页...");
				// Asks for page + 1 from the same startId; the answer reaches onLoadCompleted.
				app.loadImagePage(app.nowState.list, WallpaperApp.TYPE_LASTEST, app.nowState.startId,
						app.nowState.page + 1, app.nowState.count, this);
			}
			return;
		}
		list.getNextImage();
		showImage();
	}

	@Override
	public void onLoadCompleted(Object object, int list, int type, int page, boolean success) {
		// Cleared first, so after a failure the next tap can try again.
		loadingPage = false;
		ImageList images = (ImageList) object;
		// When success is false, images is never dereferenced, so a null object is allowed then.
		if (!success || images.size() == 0) {
			showToast("没有更多壁纸了");
			return;
		}
		WallpaperApp app = WallpaperApp.getInstance();
		// The state is updated only on success, so the next request asks for the page after this
		// one, counted from its thisId.
		app.nowState.page = page;
		app.nowState.startId = images.thisId;
		for (int i = 0; i < images.size(); i++) {
			app.nowImageList.addImage(images.getImage(i));
		}
		// Moves from the old last image to the first new one. At index 19 of 20, appending 20
		// gives 40 images and index 20.
		app.nowImageList.getNextImage();
		showImage();
	}

	private void showShareDialog() {
		new AlertDialog.Builder(this).setTitle("分享到")
				.setItems(new String[] { "新浪微博", "腾讯微博", "开心网" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Maps items 0, 1 and 2 to "sina", "qq" and "kaixin"; any other index
						// would also give "kaixin".
						share(which == 0 ? "sina" : which == 1 ? "qq" : "kaixin");
					}
				}).show();
	}

	/**
	 * Signs in first when no token is kept, then opens the editor.
	 */
	private void share(String mode) {
		if (mode.equals("sina")) {
			AccessToken token = SinaHelper.getAccessToken(this);
			if (token == null) {
				token = Weibo.getInstance().authorize();
				// The new token is saved, so the next share skips the sign-in.
				SinaHelper.saveAccessToken(this, token);
			}
			Weibo.getInstance().setAccessToken(token);
		} else if (mode.equals("qq")) {
			if (QQHelper.getOAuth(this) == null) {
				QQHelper.saveOAuth(this, OAuth.requestAccess());
			}
		} else if (!Kaixin.getInstance().isSessionValid(this)) {
			Kaixin.getInstance().authorize(this);
		}
		// The editor opens after these steps for every mode, with the mode and the shown image as
		// extras.
		Intent intent = new Intent(this, EditActivity.class);
		intent.putExtra("mode", mode);
		intent.putExtra("image", image);
		startActivity(intent);
	}

	@Override
	public void onStartDownload(Image image) {
		// Identity, not equality: only events for the very Image object on screen change the text.
		if (image == this.image) {
			downingText.setText("开始下载...");
		}
	}

	@Override
	public void onDownloading(Image image, long length, long received, int type) {
		if (image == this.image) {
			(type == TYPE_SET ? settingText : downingText).setText(received * 100 / length + "%");
		}
	}

	@Override
	public void onDownloadCompleted(Image image, boolean ok) {
		// The toast shows for any image, even one no longer on screen.
		showToast(ok ? "\"" + image.name + "\"下载完成" : "\"" + image.name + "\"下载失败");
		if (image == this.image) {
			// Refreshing swaps the download button for delete and shows the file.
			showImage();
		}
	}

	@Override
	public void onDownWallpaperStart(int imageId) {
		settingText.setText("正在下载壁纸...");
	}

	@Override
	public void onDownWallpaperEnd(int imageId, boolean isSuccess) {
		// On success the text is kept, since ImageService calls onSetWallpaperStart right after
		// and replaces it.
		if (!isSuccess) {
			settingText.setText("");
			showToast("壁纸下载失败");
		}
	}

	@Override
	public void onSetWallpaperStart(int imageId) {
		settingText.setText("正在设置壁纸...");
	}

	@Override
	public void onSetWallpaperEnd(int imageId, String picPath, boolean isSuccess) {
		settingText.setText("");
		showToast(isSuccess ? "设置壁纸成功" : "设置壁纸失败");
		// The set may have saved the file first, so the buttons and picture are refreshed.
		showImage();
	}

	@Override
	public void onImageDeleted(Image image) {
		// FatherActivity's handling runs first.
		super.onImageDeleted(image);
		showToast("已删除");
		// The deleted file is not shown again: the image after it takes its place, and the viewer
		// closes when none is left.
		ImageList list = WallpaperApp.getInstance().nowImageList;
		list.removeImage(image);
		// When the index is left past the end, it wraps to the first image. Removing the last of
		// three, for example, leaves index 2 with size 2. An emptied list leaves no current image,
		// and showImage then finishes.
		if (list.getCurrentIndex() >= list.size()) {
			list.setCurrentIndex(0);
		}
		showImage();
	}
}
