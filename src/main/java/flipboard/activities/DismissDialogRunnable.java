/*
 * Dismisses the alert that ShowAlertRunnable stored and then ends the manager's loading state. The
 * reference must already hold a dialog, since it is dereferenced directly.
 */
package flipboard.activities;

import android.app.AlertDialog;

import java.util.concurrent.atomic.AtomicReference;

final class DismissDialogRunnable implements Runnable {
	DismissDialogRunnable(InitialConfigLoadActivity activity, AtomicReference<AlertDialog> alert) {
		this.activity = activity;
		this.alert = alert;
	}

	public final void run() {
		this.alert.get().dismiss();
		this.activity.flipboardManager.finishLoading();
	}

	final InitialConfigLoadActivity activity;
	final AtomicReference<AlertDialog> alert;
}
