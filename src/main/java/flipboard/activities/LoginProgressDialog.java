package flipboard.activities;

import android.app.Activity;

import flipboard.gui.CancelableDialog;
import flipboard.service.LoginTask;

import java.util.concurrent.atomic.AtomicReference;

final class LoginProgressDialog extends CancelableDialog {
	LoginProgressDialog(LoginClickListener a, Activity activity, int messageResourceId, AtomicReference _task) {
		super(activity, messageResourceId);
		this.outer = a;
		this.task = _task;
	}

	public final void onCancel() {
		LoginTask t = (LoginTask) this.task.get();
		// The task is unset if cancel comes before login returns; in that case only the dialog is
		// dismissed.
		if (t != null) {
			t.cancel();
		}
		dismiss();
	}

	final LoginClickListener outer;
	final AtomicReference task;
}
