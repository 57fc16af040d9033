/*
 * An image tied to a file path and a source type, built here from a downloaded file's name.
 */
package dalvevo.wallpaper;

import java.io.File;

public class LocalImage extends Image {
	public String filePath;
	public int type;
	private static final long	serialVersionUID	= -7379278378776270855L;

	public static LocalImage createLocalImage(String filePath) {
		LocalImage image = new LocalImage();
		image.filePath = filePath;
		image.type = LcPhotoAlbumActivity.DOWNLOAD;

		File temp = new File(filePath);
		// A name such as a__7__b.jpg splits into three parts, giving name "a" and id 7; any other
		// part count yields null, and a non-numeric id makes Integer.valueOf throw
		// NumberFormatException.
		String parts[] = temp.getName().split("__");
		if (parts.length != 3) {
			image = null; // 不合格文件，加载下一个
		} else {
			image.name = parts[0];
			image.id = Integer.valueOf(parts[1]);
		}
		return image;
	}
}
