/*
 * Static helpers shared across the app: folder setup and cleanup under the download and cache
 * paths, a recursive size count with a readable formatter, the exit dialog, and the "HH:mm" clock
 * and interval lookups used by the automatic change. The methods keep no state between calls. The
 * only shared data are the two path constants and the interval table, which callers index by the
 * position chosen in a list.
 */
package dalvevo.wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.nono.TheConnect;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 壁纸工具类. Static helpers only.
 */
public class WallpaperTools {
	/**
	 * Ends with a slash, so callers can append a file name directly.
	 */
	public static final String DOWNLOAD_PATH = "/sdcard/android_wallpaper/download/";

	/**
	 * AutoChangeActivity's frequency choices in order, 30 seconds to 24 hours, in ms.
	 */
	private static final long[] INTERVALS = { 30 * 1000L, 60 * 1000L, 2 * 60 * 1000L, 5 * 60 * 1000L,
			10 * 60 * 1000L, 30 * 60 * 1000L, 60 * 60 * 1000L, 2 * 60 * 60 * 1000L, 6 * 60 * 60 * 1000L,
			12 * 60 * 60 * 1000L, 24 * 60 * 60 * 1000L };

	/**
	 * Private so the class is never instantiated.
	 */
	private WallpaperTools() {
	}

	/**
	 * 创建下载和缓存文件夹. True when both exist afterwards.
	 */
	public static boolean bIfExistWallpaperFolder() {
		File download = new File(DOWNLOAD_PATH);
		File cache = new File(WallpaperApp.CACHE_PATH);
		// mkdirs returns false both on failure and when the folder already exists, so its result
		// is ignored and isDirectory decides the answer.
		download.mkdirs();
		cache.mkdirs();
		return download.isDirectory() && cache.isDirectory();
	}

	/**
	 * 退出确认. Leaving saves the latest list and drops the caches, asks the ad SDK for its push ad,
	 * and finishes the tab host.
	 */
	public static void isExited(final Activity activity) {
		// The dialog is built on the parent activity and that parent is what finishes, so the
		// whole tab host closes, not just the calling tab.
		final Activity host = activity.getParent();
		AlertDialog.Builder builder = new AlertDialog.Builder(host);
		builder.setTitle("提示");
		builder.setMessage("确定退出ET高清壁纸?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				WallpaperApp.getInstance().clearCache();
				TheConnect.getInstance(activity.getApplicationContext()).getPushAd();
				host.finish();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	public static long getInterval(int index) {
		// Index 3 gives 5 minutes and 6 gives one hour; an index outside 0..10 throws
		// ArrayIndexOutOfBoundsException.
		return INTERVALS[index];
	}

	/**
	 * 当前时间, as "HH:mm".
	 */
	public static String getCurrentTime() {
		return new SimpleDateFormat("HH:mm").format(new Date());
	}

	/**
	 * Compares two "HH:mm" times: negative when time1 is earlier, 0 when equal, positive when later.
	 */
	public static int timeCompare(String time1, String time2) {
		// Both times become minutes since midnight, e.g. "09:05" is 545 and "10:00" is 600, so the
		// result is negative. Input without a colon or with non-numeric parts throws.
		return Integer.compare(toMinutes(time1), toMinutes(time2));
	}

	private static int toMinutes(String time) {
		String[] parts = time.split(":");
		return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
	}

	/**
	 * 文件夹大小: the bytes of every file below it.
	 */
	public static long getFileSize(File file) throws Exception {
		long size = 0;
		File[] files = file.listFiles();
		// listFiles returns null for a plain file or when listing fails, so a file passed directly
		// reports its own length.
		if (files == null)
			return file.length();
		for (File f : files)
			size += f.isDirectory() ? getFileSize(f) : f.length();
		return size;
	}

	/**
	 * 转换文件大小: 512 gives "512.00B", 1536 gives "1.50K", then M and G.
	 */
	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Each step divides by 1024 as a double, and the bounds are strict: exactly 1024 already
		// shows as "1.00K" and 1048576 as "1.00M".
		if (size < 1024)
			return df.format(size) + "B";
		else if (size < 1024 * 1024)
			return df.format(size / 1024.0) + "K";
		else if (size < 1024 * 1024 * 1024)
			return df.format(size / (1024.0 * 1024)) + "M";
		return df.format(size / (1024.0 * 1024 * 1024)) + "G";
	}

	/**
	 * 删除文件夹里的内容; the folder itself stays.
	 */
	public static void deleteFile(String path) {
		File[] files = new File(path).listFiles();
		if (files == null)
			return;
		for (File f : files) {
			// A subfolder's contents go first because a directory can only be deleted once it is
			// empty.
			if (f.isDirectory())
				deleteFile(f.getPath());
			f.delete();
		}
	}
}
