/*
 * Holds two images; SIZE is set to that same count of 2.
 */
package dalvevo.wallpaper;

public class ImageSet {
	static int SIZE = 2;
	
	public Image first;
	public Image second;
}
