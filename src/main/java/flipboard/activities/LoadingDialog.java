package flipboard.activities;

import android.app.Activity;

import flipboard.gui.CancelableDialog;

final class LoadingDialog extends CancelableDialog {
	LoadingDialog(ShowLoadingDialogRunnable a, Activity activity, int messageResourceId) {
		super(activity, messageResourceId);
		this.outer = a;
	}

	/**
	 * Cancelling dismisses, ends loading on the session, then asks the activity to retry the load.
	 */
	public final void onCancel() {
		FlipboardActivity.log.info("config load cancelled, retrying");
		dismiss();
		this.outer.loader.session.finishLoading();
		InitialConfigLoadActivity.retryLoad(this.outer.loader.activity);
	}

	final ShowLoadingDialogRunnable outer;
}
