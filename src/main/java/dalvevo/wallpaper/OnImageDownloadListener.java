package dalvevo.wallpaper;

/**
 * Start and completion callbacks for an image download. Progress callbacks come from IDownloading.
 */
public abstract interface OnImageDownloadListener extends IDownloading {
	public abstract void onStartDownload(Image image);

	public abstract void onDownloadCompleted(Image image, boolean success);
}
