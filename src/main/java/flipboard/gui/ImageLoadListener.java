package flipboard.gui;

import flipboard.io.LoadStatus;

/**
 * told when the image of a DownloadImageView has loaded, failed or changed its load status
 */
public interface ImageLoadListener {
	void onLoaded();

	void onFailed();

	void onStatusChanged(LoadStatus status);
}
