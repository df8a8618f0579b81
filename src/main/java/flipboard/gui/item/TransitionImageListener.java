/*
 * Watches the download of the image used by an ImageItemView's transition. On success it posts an
 * ImageLoadedRunnable through DatabaseWriter. On failure it logs the image URL and shows an error
 * banner, and it ignores status changes.
 */
package flipboard.gui.item;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.data.DatabaseWriter;
import flipboard.gui.DownloadImageView;
import flipboard.gui.ImageLoadListener;
import flipboard.gui.MessageBanner;
import flipboard.io.LoadStatus;
import flipboard.util.Log;

/**
 * listens for the download of the image used by the transition
 */
final class TransitionImageListener implements ImageLoadListener {
	final ImageItemView itemView;
	final DownloadImageView imageView;

	TransitionImageListener(final ImageItemView itemView, DownloadImageView imageView) {
		this.itemView = itemView;
		this.imageView = imageView;
	}

	@Override
	public final void onLoaded() {
		// Both outcomes unregister this listener first, so later loads on the image view no longer
		// reach it.
		imageView.setLoadListener(null);

		DatabaseWriter.instance.post(new ImageLoadedRunnable(this));
	}

	@Override
	public final void onFailed() {
		imageView.setLoadListener(null);

		Log.main.info("bitmap loading failed for transition view: %s", itemView.getImageUrl());
		// The view's context must be a FlipboardActivity, or this cast fails.
		final FlipboardActivity context = (FlipboardActivity) itemView.getContext();
		MessageBanner.showError(context, context.getResources().getString(R.string.image_load_failed));
	}

	@Override
	public final void onStatusChanged(LoadStatus status) {
	}
}
