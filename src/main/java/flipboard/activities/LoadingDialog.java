/*
 * Loading dialog for the config wait. Cancelling it dismisses the dialog, ends the session's
 * loading state and restarts the load through InitialConfigLoadActivity.retryLoad.
 */
package flipboard.activities;

import android.app.Activity;

import flipboard.gui.CancelableDialog;

final class LoadingDialog extends CancelableDialog {
	LoadingDialog(ShowLoadingDialogRunnable outer, Activity activity, int messageResourceId) {
		super(activity, messageResourceId);
		this.outer = outer;
	}

	public final void onCancel() {
		FlipboardActivity.log.info("config load cancelled, retrying");
		dismiss();
		this.outer.loadThread.session.finishLoading();
		InitialConfigLoadActivity.retryLoad(this.outer.loadThread.activity);
	}

	final ShowLoadingDialogRunnable outer;
}
