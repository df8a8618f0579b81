package flipboard.activities;

import android.app.Activity;

import flipboard.gui.CancelableDialog;
import flipboard.service.LoginTask;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Progress dialog for a login or account creation. Cancelling it cancels the task held in the
 * shared reference, but only when LoginClickListener has stored one. The dialog is dismissed
 * either way.
 */
final class LoginProgressDialog extends CancelableDialog {
	LoginProgressDialog(LoginClickListener outer, Activity activity, int messageResourceId, AtomicReference task) {
		super(activity, messageResourceId);
		this.outer = outer;
		this.task = task;
	}

	public final void onCancel() {
		LoginTask t = (LoginTask) this.task.get();
		if (t != null) {
			t.cancel();
		}
		dismiss();
	}

	final LoginClickListener outer;
	final AtomicReference task;
}
