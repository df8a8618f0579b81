/*
 * Confirm button for the switch-account prompt. It retries the login with the stored credentials
 * and the flag set to true, reuses the activity's loginCallback and shows the progress dialog
 * again.
 */
package flipboard.activities;

import android.content.DialogInterface;

final class SwitcharooConfirmListener implements DialogInterface.OnClickListener {
	SwitcharooConfirmListener(SwitcharooRunnable outer) {
		this.outer = outer;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// The new task replaces the old one in the shared reference, so cancelling the dialog now
		// targets it.
		this.outer.outer.task.set(this.outer.session.login(this.outer.outer.username, this.outer.outer.password, true, this.outer.outer.outer.activity.loginCallback));
		this.outer.outer.outer.dialog.show();
	}

	final SwitcharooRunnable outer;
}
