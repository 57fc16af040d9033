/*
 * Loads bitmaps by URL through three tiers: memory, a file cache named from the URL's MD5 hash,
 * and a background download. Memory is a per-instance access-ordered map whose overflow drops into
 * a static soft-reference map shared by all instances. Disk hits and downloads both finish on the
 * main thread. There the handler caches the bitmap and hands it to the callback registered for
 * that URL. Each URL keeps one callback until its load ends, so repeated requests never start
 * parallel loads.
 */
package dalvevo.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageManager {
	/**
	 * Static and overwritten by each constructor, so the most recently built instance sets the
	 * eviction limit for every instance's hard cache.
	 */
	private static int HARD_CACHE_CAPACITY = 30;
	/**
	 * Shared by every instance, so a bitmap evicted by one manager can be found by another
	 * manager's getBitmapFromCache.
	 */
	private final static ConcurrentHashMap<String, SoftReference<Bitmap>> mSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
			HARD_CACHE_CAPACITY / 2);
	/**
	 * Access-ordered, so the eldest entry is the least recently used. Field initializers run
	 * before the constructor body, so the initial capacity uses the limit from before itemCount is
	 * assigned.
	 */
	@SuppressWarnings("serial")
	private final HashMap<String, Bitmap> mHardBitmapCache = new LinkedHashMap<String, Bitmap>(
			HARD_CACHE_CAPACITY / 2, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			// With a limit of 30, the 31st insert moves the eldest entry into the soft cache
			// instead of discarding it.
			if (size() > HARD_CACHE_CAPACITY) {
				mSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(
						eldest.getValue()));
				return true;
			} else
				return false;
		}
	};

	private File tempFile;
	private HashMap<String, ImageDownloaderCallback> mCallbackMap;
	private Context appContext;

	/**
	 * Bound to the main Looper, so results reach the main thread whichever thread constructs the
	 * ImageManager (the 管理 scan may be the first, off the main thread).
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_THREAD_OK:
				break;
			// Both the disk path in loadImage and DownloadBitmapTask send this shape: the bitmap,
			// or null on failure, in obj, and the URL and item id in the data bundle.
			case LOAD_END:
				Bundle data = msg.getData();
				final String url = data.getString("imageUrl");
				final int itemId = data.getInt("itemId");
				final Bitmap bitmap = (Bitmap) msg.obj;
				if (bitmap != null) {
					addBitmapToCache(url, bitmap);
				}
				// The callback is removed even for a null bitmap, so the URL stops being pending
				// and a later loadImage starts a fresh attempt.
				final ImageDownloaderCallback callback = mCallbackMap.remove(url);

				if (callback != null) {
					callback.imageLoaded(bitmap, url, itemId);
				}

				break;
			}
		}
	};

	private String cacheFileDirs;

	public ImageManager(Context context, String fileDir, int itemCount) {
		// loadImage appends a file name directly to this string, so it has to end with a path
		// separator.
		cacheFileDirs = fileDir;
		tempFile = context.getCacheDir();
		appContext = context.getApplicationContext();
		mCallbackMap = new HashMap<String, ImageManager.ImageDownloaderCallback>();
		HARD_CACHE_CAPACITY = itemCount;
	}

	public static interface ImageDownloaderCallback {
		public void imageLoaded(Bitmap bitmap, String url, int itemId);
	}

	public static final int LOAD_THREAD_OK = 0;
	public static final int LOAD_END = 1;

	/**
	 * Returns true when a bitmap is ready: from memory, with the callback called synchronously, or
	 * from the disk cache, with the callback called later on the main thread. Returns false when a
	 * download starts or the URL is already pending. A memory hit with a null callback is not
	 * served from memory; it falls through to the disk and download path.
	 */
	public boolean loadImage(final String url,final int itemId,
			final ImageDownloaderCallback callback) {
		boolean result = true;

		Bitmap bitmap = getBitmapFromCache(url);

		if (bitmap != null && callback != null) {
			callback.imageLoaded(bitmap, url, itemId);
		} else {
			String fileDirs = cacheFileDirs;

			String fileName = Tools.getMD5Str(url) + ".jpg";
			String fullFilaname = fileDirs + fileName;

			// Already pending: only the newest callback is kept and called when that load ends,
			// and no second load starts.
			if (mCallbackMap.containsKey(url)) {
				mCallbackMap.put(url, callback);
				result = false;

			} else {
				mCallbackMap.put(url, callback);
				if (chackCacheDirs()) {

					bitmap = tryLoadFromCache(fullFilaname);
					if (bitmap != null) {
						// A disk hit also goes through the handler, so caching, the callback and
						// removal of its map entry all happen on the main thread.
						Message msg = mMainHandler.obtainMessage(ImageManager.LOAD_END);
						msg.obj = bitmap;
						Bundle data = new Bundle();
						data.putString("imageUrl", url);
						data.putInt("itemId", itemId);
						msg.setData(data);
						mMainHandler.sendMessage(msg);
						return result;
					}
				}
				DownloadBitmapTask task = new DownloadBitmapTask();
				task.init(mMainHandler, tempFile, Tools.getMD5Str(url) + ".jpg", url,itemId);

				new Thread(task).start();
				result = false;
			}
		}
		return result;
	}

	/**
	 * A soft entry is removed whether or not its bitmap survived; a live one is promoted into the
	 * hard cache, which may push another entry into the soft cache. Returns null on a miss or a
	 * cleared reference.
	 */
	public Bitmap getBitmapFromCache(String url) {
		synchronized (mHardBitmapCache) {
			Bitmap bitmap = mHardBitmapCache.get(url);
			if (bitmap != null) {
				// Re-insert so that it becomes the most recently used entry
				mHardBitmapCache.remove(url);
				mHardBitmapCache.put(url, bitmap);
				return bitmap;
			}
		}

		SoftReference<Bitmap> bitmapReference = mSoftBitmapCache.get(url);
		if (bitmapReference != null) {
			Bitmap bitmap = bitmapReference.get();
			if (bitmap != null) {
				synchronized (mHardBitmapCache) {
					mHardBitmapCache.put(url, bitmap);
				}
			}
			mSoftBitmapCache.remove(url);
			return bitmap;
		}
		return null;
	}

	class DownloadBitmapTask implements Runnable {
		private Handler mHandler;
		private File fileDirs;
		private String fileName;
		private String url;
		private int itemId;

		public void init(Handler handler, File fileDirs, String fileName,
				String url, int itemId) {
			this.mHandler = handler;
			this.fileDirs = fileDirs;
			this.fileName = fileName;
			this.url = url;
			this.itemId = itemId;
		}

		/**
		 * Sends LOAD_END on success and on every caught failure, with a null bitmap in the failure
		 * cases, so the pending callback is released.
		 */
		public void run() {
			final Message msg = mHandler.obtainMessage(LOAD_END);
			Bundle bundle = new Bundle();
			bundle.putString("imageUrl", this.url);
			bundle.putInt("itemId", this.itemId);
			msg.setData(bundle);
			FileInputStream fis;
			Bitmap bitmap = null;
			try {
				boolean ok = Tools.downloadFile(appContext, url, fileDirs,
						fileName);
				if (ok) {
					try {
						File f = new File(fileDirs, fileName);
						fis = new FileInputStream(f);
						try {
							bitmap = Tools.formBtimap(fis);
						} catch (OutOfMemoryError e) {
							// Out of memory empties both memory tiers so the collector can reclaim
							// their bitmaps; this load then reports null.
							synchronized (mHardBitmapCache) {
								mHardBitmapCache.clear();
							}
							mSoftBitmapCache.clear();
							System.gc();
							bitmap = null;
						}
						// The file is passed to Tools.moveTo with a target in cacheFileDirs only
						// when it decoded and that directory is available; the move result is only
						// logged, and the bitmap is reported either way.
						ok &= bitmap != null;
						ok &= chackCacheDirs();
						if (ok) {
							ok = Tools.moveTo(new File(cacheFileDirs,
									fileName), f);
							Debug.d("ok:" + ok);
						}

					} catch (FileNotFoundException e) {
						e.printStackTrace();
						Debug.e(ImageManager.class, e.getMessage());

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Debug.e(ImageManager.class, e.getMessage());
			}
			msg.obj = bitmap;
			mHandler.sendMessage(msg);
		}

	}

	private void addBitmapToCache(String url, Bitmap bitmap) {
		synchronized (mHardBitmapCache) {
			mHardBitmapCache.remove(url);
			mHardBitmapCache.put(url, bitmap);
		}
	}

	/**
	 * Pending loads still finish and cache their bitmaps, but with their callbacks gone the
	 * handler notifies no one.
	 */
	public void release() {
		mCallbackMap.clear();
	}

	private Bitmap tryLoadFromCache(String fullFilaname) {
		Bitmap bitmap = null;
		if (haveCacheFile(fullFilaname)) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(fullFilaname);
				bitmap = Tools.formBtimap(fis);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Debug.e(ImageManager.class, e.getMessage());
			} catch (OutOfMemoryError e) {
				synchronized (mHardBitmapCache) {
					mHardBitmapCache.clear();
				}
				mSoftBitmapCache.clear();
				System.gc();
				// The file is not known to be bad, so it stays for the next load.
				return null;
			}

			if (bitmap == null) {
				// 缓存文件无法解析，删除缓存文件。
				File fn = new File(fullFilaname);
				fn.delete();
			}
		}
		return bitmap;
	}

	private boolean chackCacheDirs() {
		boolean ok = true;
		File dir = new File(cacheFileDirs);
		boolean ret = dir.exists();
		if (!ret) {
			ret = dir.mkdirs();
			if (!ret) {
				ok = false;
			}
		}
		return ok;
	}

	private boolean haveCacheFile(String filename) {
		File f = new File(filename);
		return f.exists();
	}

}
