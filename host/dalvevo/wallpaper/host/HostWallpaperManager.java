// Host part: the phone's wallpaper service. Robolectric 4.18.1's own WallpaperManager shadow can't be
// loaded at sdk 35 (it names android.app.wallpaper.WallpaperDescription, new in 36), so this one takes
// its place: it keeps the system wallpaper and, as the system does, broadcasts WALLPAPER_CHANGED.
package dalvevo.wallpaper.host;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The bitmap is static, so every WallpaperManager instance shares one wallpaper. reset clears it
 * between tests.
 */
@Implements(WallpaperManager.class)
public class HostWallpaperManager {
	private static Bitmap wallpaper;

	@Implementation
	protected void setBitmap(Bitmap bitmap) throws IOException {
		// BitmapFactory gives null for an undecodable stream. The IOException reaches
		// ImageService.applyWallpaper's catch, which then reports failure and keeps the previous
		// wallpaper.
		if (bitmap == null)
			throw new IOException("no picture");
		wallpaper = bitmap;
		// Stored before the broadcast, so a receiver that reads current() sees the new picture.
		// ImageService raises its setting flag before calling here.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
	}

	@Implementation
	protected void setStream(InputStream in) throws IOException {
		// The stream is not closed here; ImageService closes it in its own finally.
		setBitmap(BitmapFactory.decodeStream(in));
	}

	/** No live wallpaper runs. */
	@Implementation
	protected WallpaperInfo getWallpaperInfo() {
		return null;
	}

	/** The system wallpaper now. */
	public static Bitmap current() {
		// Null until a setBitmap succeeds, and again after reset.
		return wallpaper;
	}

	@Resetter
	public static void reset() {
		wallpaper = null;
	}
}
