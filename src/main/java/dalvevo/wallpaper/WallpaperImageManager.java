/*
 * Finds and reads the downloaded wallpaper files. Each file's path is built from the image's name
 * and id in the download folder, so isDownloaded is simply a file check. Thumbnails and previews
 * are decoded from that file, scaled down by a power of two to the requested width.
 */
package dalvevo.wallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 已下载壁纸的管理. A wallpaper is saved as name__id__.jpg in the download folder, the form that
 * LocalImage.createLocalImage parses back, so its path follows from the name and id alone.
 */
public class WallpaperImageManager {
	private static final String FILE_ENDING = ".jpg";
	private static final int THUMB_WIDTH = 160;
	private static final int PREVIEW_WIDTH = 480;

	public static String getImageFilePath(Image image) {
		// For name "sea" and id 42, the file is DOWNLOAD_PATH followed by "sea__42__.jpg".
		return WallpaperTools.DOWNLOAD_PATH + image.name + "__" + image.getId() + "__" + FILE_ENDING;
	}

	public static boolean isDownloaded(Image image) {
		// isFile is false both for a missing path and for a directory.
		return new File(getImageFilePath(image)).isFile();
	}

	/**
	 * The downloaded file scaled down for the grids; null when it is missing or can't be decoded.
	 */
	public static Bitmap getWallpaperThumbBitmap(Image image) {
		return decodeScaled(getImageFilePath(image), THUMB_WIDTH);
	}

	/**
	 * The downloaded file at a size for a preview; null when it is missing or can't be decoded.
	 */
	public static Bitmap gettPreviewBitmap(Image image) {
		return decodeScaled(getImageFilePath(image), PREVIEW_WIDTH);
	}

	/**
	 * Halves the picture while it stays at least maxWidth wide.
	 */
	private static Bitmap decodeScaled(String path, int maxWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A missing or undecodable file leaves the width unset, non-positive, and nothing is
		// decoded.
		if (options.outWidth <= 0)
			return null;
		int sample = 1;
		// For 1920 wide and 480: 960 ≥ 480 gives 2, 480 ≥ 480 gives 4, 240 < 480 stops, so 480
		// wide. For 160 the sample stops at 8, giving 240 wide. A picture narrower than twice
		// maxWidth is kept at sample 1.
		while (options.outWidth / (sample * 2) >= maxWidth)
			sample *= 2;
		options.inJustDecodeBounds = false;
		// Always a power of two, as BitmapFactory applies sample sizes.
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
