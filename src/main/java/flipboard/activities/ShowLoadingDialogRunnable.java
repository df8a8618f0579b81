package flipboard.activities;

import flipboard.app.R;
import flipboard.gui.CancelableDialog;

import java.util.concurrent.atomic.AtomicReference;

final class ShowLoadingDialogRunnable implements Runnable {
	ShowLoadingDialogRunnable(ConfigLoadThread a, AtomicReference _reference) {
		this.loader = a;
		this.reference = _reference;
	}

	public final void run() {
		// Nothing to show once the config is ready or the screen is gone: the load thread has
		// already passed the point where it dismisses the dialog.
		if (this.loader.loader.isReady() || this.loader.activity.finished) {
			return;
		}
		CancelableDialog dialog = new LoadingDialog(this, this.loader.activity, R.string.loading_config);
		dialog.show();
		// Set only after show, so until then the load thread sees null and skips dismissing.
		this.reference.set(dialog);
	}

	final ConfigLoadThread loader;
	final AtomicReference reference;
}
