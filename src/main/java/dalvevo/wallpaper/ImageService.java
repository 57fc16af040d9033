/*
 * Bound in-process service that downloads wallpaper files and sets them as the system wallpaper.
 * downloadWallpaper records the image in WallpaperApp.downloadList and reports to the activity
 * registered with setImageDownloadListener. setWallpaper either applies a file already on disk at
 * once or runs the same DownloadTask with its own listener and applies the file when it arrives.
 * applyWallpaper raises the app's setting flag around the change and lowers it SETTING_FLAG_MS
 * later on the main thread.
 */
package dalvevo.wallpaper;

import android.app.Service;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

/**
 * 壁纸下载和设置服务. Downloads run one at a time off the main thread; every callback comes on the
 * main thread.
 */
public class ImageService extends Service {
	/**
	 * How long our own wallpaper change stays flagged, so that WallpaperChangedReceiver takes the
	 * broadcast it causes for ours.
	 */
	private static final long SETTING_FLAG_MS = 3000;

	public interface OnSetWallpaperEndListener extends IDownloading {
		public void onDownWallpaperStart(int imageId);

		public void onDownWallpaperEnd(int imageId, boolean isSuccess);

		public void onSetWallpaperStart(int imageId);

		public void onSetWallpaperEnd(int imageId, String picPath, boolean isSuccess);
	}

	public class ImageServerBinder extends Binder {
		/**
		 * Works only in-process: callers cast the binder and take the service object itself.
		 */
		public ImageService getService() {
			return ImageService.this;
		}
	}

	private final IBinder mBinder = new ImageServerBinder();
	/**
	 * Created on the main thread with the service, so the delayed reset runs there.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Every use checks for null, so events with no activity in front are dropped.
	 */
	private OnImageDownloadListener mListener;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * The activity in front, or null while none is.
	 */
	public void setImageDownloadListener(OnImageDownloadListener listener) {
		mListener = listener;
	}

	/**
	 * Not fetched again when the file is there or the image is already pending.
	 */
	public void downloadWallpaper(Image image) {
		WallpaperApp app = WallpaperApp.getInstance();
		// Both the file on disk and the pending map use the image's id, so two taps start only one
		// download. The set-wallpaper path never adds to this map.
		if (WallpaperImageManager.isDownloaded(image) || app.downloadList.containsKey(image.getId())) {
			return;
		}
		// Added before the task starts; onPostExecute removes it on the plain path only.
		app.downloadList.put(image.getId(), image);
		if (mListener != null) {
			mListener.onStartDownload(image);
		}
		new DownloadTask(image, null, 0).execute();
	}

	/**
	 * Downloads first when needed, then sets the file as the system wallpaper.
	 */
	public void setWallpaper(Image image, OnSetWallpaperEndListener listener, int type) {
		if (WallpaperImageManager.isDownloaded(image)) {
			// The file is already on disk, so it is applied at once on the caller's thread with no
			// download callbacks.
			applyWallpaper(image, listener);
		} else {
			// Here the listener is used at once, so it must not be null.
			listener.onDownWallpaperStart(image.getId());
			new DownloadTask(image, listener, type).execute();
		}
	}

	private void applyWallpaper(Image image, OnSetWallpaperEndListener listener) {
		final WallpaperApp app = WallpaperApp.getInstance();
		String path = WallpaperImageManager.getImageFilePath(image);
		listener.onSetWallpaperStart(image.getId());
		boolean ok = false;
		// Raised before the change, so the WALLPAPER_CHANGED broadcast the change causes arrives
		// while the flag is up.
		app.settingWallpaper(true);
		try {
			InputStream in = new FileInputStream(path);
			try {
				WallpaperManager.getInstance(this).setStream(in);
				ok = true;
			} finally {
				// Closed whether or not setStream succeeded.
				in.close();
			}
		} catch (IOException e) {
			// A missing file (FileNotFoundException) or an undecodable picture ends up here,
			// leaving ok false.
			Debug.e(ImageService.class, e.getMessage());
		}
		if (ok) {
			// Only a successful change is recorded as the wallpaper in use.
			app.setUseringWallpaper(image.getId());
		}
		// Lowered after the delay even on failure.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				app.settingWallpaper(false);
			}
		}, SETTING_FLAG_MS);
		// Called last, after the flag and the in-use record are updated.
		listener.onSetWallpaperEnd(image.getId(), path, ok);
	}

	/**
	 * Saves image.getWallpaperUrl() to its download path through a ".tmp" file, reporting progress.
	 * With a set-wallpaper listener the progress goes to it, else to the activity in front.
	 */
	class DownloadTask extends AsyncTask<Void, Long, Boolean> {
		private Image image;
		private OnSetWallpaperEndListener setListener;
		private int type;

		DownloadTask(Image image, OnSetWallpaperEndListener setListener, int type) {
			this.image = image;
			this.setListener = setListener;
			this.type = type;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Marks the image in progress; onPostExecute clears it on the main thread.
			WallpaperApp.getInstance().downloading = image;
			// The file may have been saved while this task waited its turn, and then nothing is
			// fetched.
			if (WallpaperImageManager.isDownloaded(image)) {
				return true;
			}
			File target = new File(WallpaperImageManager.getImageFilePath(image));
			File tmp = new File(target.getPath() + ".tmp");
			HttpEntity entity = Tools.connectToURL(ImageService.this, image.getWallpaperUrl());
			long total = entity == null ? 0 : entity.getContentLength();
			// A missing entity or an unknown (-1) or zero length fails the download before
			// anything is written. Every progress update therefore has a positive total.
			if (total <= 0) {
				return false;
			}
			target.getParentFile().mkdirs();
			try {
				InputStream is = entity.getContent();
				FileOutputStream fos = new FileOutputStream(tmp);
				try {
					// Progress is published per chunk: a 1,048,576-byte file read in full
					// 8192-byte chunks gives 128 updates.
					byte[] buf = new byte[8192];
					long received = 0;
					for (int count; (count = is.read(buf)) != -1;) {
						fos.write(buf, 0, count);
						received += count;
						publishProgress(total, received);
					}
				} finally {
					fos.close();
					is.close();
				}
				// Data goes to the .tmp file first, so isDownloaded never sees a half-written
				// target; the move's result becomes the task's result.
				return Tools.moveTo(target, tmp);
			} catch (IOException e) {
				Debug.e(ImageService.class, e.getMessage());
				return false;
			} finally {
				// Runs after the return value is computed; it removes a partial .tmp when a read
				// or write fails.
				tmp.delete();
			}
		}

		@Override
		protected void onProgressUpdate(Long... values) {
			// A set-wallpaper listener takes precedence over the front activity.
			if (setListener != null) {
				setListener.onDownloading(image, values[0], values[1], type);
			} else if (mListener != null) {
				mListener.onDownloading(image, values[0], values[1], type);
			}
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			WallpaperApp app = WallpaperApp.getInstance();
			app.downloading = null;
			if (setListener != null) {
				// The set path reports here and never touches downloadList, since it never added
				// to it.
				setListener.onDownWallpaperEnd(image.getId(), ok);
				if (ok) {
					// Applied on the main thread, right after the download succeeds.
					applyWallpaper(image, setListener);
				}
				return;
			}
			// Removed on success and on failure alike, so a failed image can be downloaded again.
			app.downloadList.remove(image.getId());
			if (mListener != null) {
				mListener.onDownloadCompleted(image, ok);
			}
		}
	}
}
