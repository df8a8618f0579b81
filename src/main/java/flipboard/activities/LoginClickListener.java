/*
 * Handles both the login button and the create-account button, telling them apart by the identity
 * of the clicked view. It reads and trims the fields and shows a LoginProgressDialog. It stores a
 * LoginResultCallback on the activity, so a later switch-account re-login reuses it, then starts
 * the manager operation. The resulting task goes into an AtomicReference that the dialog shares,
 * so cancelling can reach it.
 */
package flipboard.activities;

import android.view.HapticFeedbackConstants;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.CancelableDialog;
import flipboard.io.UsageTracker;
import flipboard.service.LoginTask;

import java.util.concurrent.atomic.AtomicReference;

final class LoginClickListener implements View.OnClickListener {
	LoginClickListener(LoginActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		// Taps are ignored while the manager reports it is busy.
		if (!this.activity.flipboardManager.isBusy()) {
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			// The username is trimmed; the password is used exactly as typed.
			String username = this.activity.usernameField.getText().toString().trim();
			String password = this.activity.passwordField.getText().toString();
			this.activity.usernameField.clearFocus();
			this.activity.passwordField.clearFocus();
			// The reference stays empty until login or createAccount returns, so a cancel before
			// then finds no task.
			AtomicReference<LoginTask> task = new AtomicReference<>();
			boolean create = v == this.activity.createAccountButton;
			// The dialog field is also dismissed and shown again by the result callback and the
			// switch-account listeners.
			this.dialog = new LoginProgressDialog(this, this.activity, create ? R.string.creating_account : R.string.logging_in, task);
			this.dialog.show();
			this.activity.loginCallback = new LoginResultCallback(this, task, username, password);
			UsageTracker.logEvent("FlipLogin Submit", "service", "flipboard");
			if (create) {
				// Email and real name are trimmed like the username.
				task.set(this.activity.flipboardManager.createAccount(username, password, this.activity.emailField.getText().toString().trim(), this.activity.realNameField.getText().toString().trim(), this.activity.loginCallback));
			} else {
				task.set(this.activity.flipboardManager.login(username, password, false, this.activity.loginCallback));
			}
		}
	}

	final LoginActivity activity;
	CancelableDialog dialog;
}
