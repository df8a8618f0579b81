package flipboard.activities;

import android.app.AlertDialog;

import java.util.concurrent.atomic.AtomicReference;

final class ShowAlertRunnable implements Runnable {
	ShowAlertRunnable(InitialConfigLoadActivity a, int _messageResourceId, AtomicReference<AlertDialog> _alert) {
		this.activity = a;
		this.messageResourceId = _messageResourceId;
		this.alert = _alert;
	}

	public final void run() {
		AlertDialog.Builder b = new AlertDialog.Builder(this.activity);
		b.setMessage(this.messageResourceId);
		AlertDialog a = b.create();
		// Set before show, so whoever shares this reference can dismiss the alert. The alert
		// itself has no buttons.
		this.alert.set(a);
		a.show();
	}

	final InitialConfigLoadActivity activity;
	final int messageResourceId;
	final AtomicReference<AlertDialog> alert;
}
