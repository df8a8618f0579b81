/*
 * Creates and shows a message-only alert and stores it in the shared reference.
 * DismissDialogRunnable reads it from there, so this runnable must run first.
 */
package flipboard.activities;

import android.app.AlertDialog;

import java.util.concurrent.atomic.AtomicReference;

final class ShowAlertRunnable implements Runnable {
	ShowAlertRunnable(InitialConfigLoadActivity activity, int messageResourceId, AtomicReference<AlertDialog> alert) {
		this.activity = activity;
		this.messageResourceId = messageResourceId;
		this.alert = alert;
	}

	public final void run() {
		AlertDialog.Builder b = new AlertDialog.Builder(this.activity);
		b.setMessage(this.messageResourceId);
		AlertDialog dialog = b.create();
		this.alert.set(dialog);
		dialog.show();
	}

	final InitialConfigLoadActivity activity;
	final int messageResourceId;
	final AtomicReference<AlertDialog> alert;
}
