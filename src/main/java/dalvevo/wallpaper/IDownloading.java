package dalvevo.wallpaper;

/**
 * 下载图片接口
 * 
 */
public interface IDownloading
{
	/**
	 * 正在下载壁纸
	 * 
	 * @param image
	 *            需要下载的图片
	 * @param length
	 *            壁纸下载需要的大小
	 * @param received
	 *            壁纸已经下载的大小
	 */
	void onDownloading(Image image, long length, long received, int type);

}
