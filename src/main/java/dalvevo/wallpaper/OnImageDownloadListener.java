/*
 * Callbacks reporting when an image download starts and whether it succeeded.
 */
package dalvevo.wallpaper;

public interface OnImageDownloadListener extends IDownloading {
	public void onStartDownload(Image image);

	public void onDownloadCompleted(Image image, boolean success);
}
