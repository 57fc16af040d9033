/*
 * Lazily creates one ImageManager for the cache directory, with argument 50, and returns it to
 * every caller. Only the context from the first call is used.
 */
package dalvevo.wallpaper;

import android.content.Context;

/**
 * 缓存图片管理
 * 
 */
public class CacheImageManager
{
	private static ImageManager instance;

	public static final String CACHE_PATH = "/sdcard/android_wallpaper/.cache/";

	public static ImageManager getImageManager(Context appContext)
	{
		if (instance == null)
		{
			instance = new ImageManager(appContext, CACHE_PATH, 50);
		}
		return instance;
	}
}
