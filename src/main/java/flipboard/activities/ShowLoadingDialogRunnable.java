package flipboard.activities;

import flipboard.app.R;
import flipboard.gui.CancelableDialog;

import java.util.concurrent.atomic.AtomicReference;

final class ShowLoadingDialogRunnable implements Runnable {
	ShowLoadingDialogRunnable(ConfigLoadThread loadThread, AtomicReference reference) {
		this.loadThread = loadThread;
		this.reference = reference;
	}

	public final void run() {
		// Nothing to show once the config is ready or the screen is gone: the load thread has
		// already passed the point where it dismisses the dialog.
		if (this.loadThread.loader.isReady() || this.loadThread.activity.finished) {
			return;
		}
		CancelableDialog dialog = new LoadingDialog(this, this.loadThread.activity, R.string.loading_config);
		dialog.show();
		// Set only after show, so until then the load thread sees null and skips dismissing.
		this.reference.set(dialog);
	}

	final ConfigLoadThread loadThread;
	final AtomicReference reference;
}
