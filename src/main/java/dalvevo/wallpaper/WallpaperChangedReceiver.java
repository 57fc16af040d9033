/*
 * Listens for the wallpaper-changed broadcast and, when the app's settingWallpaper flag is not
 * set, resets the stored wallpaper id to -1 so another wallpaper is no longer treated as the app's
 * own.
 */
package dalvevo.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WallpaperChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(Intent.ACTION_WALLPAPER_CHANGED.equals(intent.getAction())) {
			Debug.i(WallpaperChangedReceiver.class, intent.getAction());
			if(!WallpaperApp.getInstance().isSettingWallpaper()) {
				Debug.w(WallpaperChangedReceiver.class, "use other wallpaper");
				WallpaperApp.getInstance().setUseringWallpaper(-1);
			} else {
				Debug.i(WallpaperChangedReceiver.class, "use my wallpaper");
			}
		}
	}

}
