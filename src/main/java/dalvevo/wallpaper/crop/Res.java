/*
 * Exposes the app's generated resource holder classes as shared static instances, so this package
 * can reach resource IDs through Res.
 */
package dalvevo.wallpaper.crop;

import dalvevo.wallpaper.R;

public class Res {
	public static final R.drawable drawable = new R.drawable();
	public static final R.attr attr = new R.attr();
	public static final R.string string = new R.string();
	public static final R.id id = new R.id();
	public static final R.layout layout = new R.layout();
	public static final R.array array = new R.array();
}
