package flipboard.activities;

import android.app.AlertDialog;

import java.util.concurrent.atomic.AtomicReference;

final class DismissDialogRunnable implements Runnable {
	DismissDialogRunnable(InitialConfigLoadActivity a, AtomicReference<AlertDialog> _alert) {
		this.activity = a;
		this.alert = _alert;
	}

	public final void run() {
		((AlertDialog) this.alert.get()).dismiss();
		this.activity.flipboardManager.finishLoading();
	}

	final InitialConfigLoadActivity activity;
	final AtomicReference<AlertDialog> alert;
}
