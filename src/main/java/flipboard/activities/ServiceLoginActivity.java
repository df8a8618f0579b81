package flipboard.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.data.AccountOperationResult;
import flipboard.data.FeedSection;
import flipboard.data.LoginTask;
import flipboard.gui.CancelableDialog;
import flipboard.model.ServiceInfo;

/**
 * Sign-in to the service named by the extra "service". When the account is attached to the user,
 * the service's section opens; a failure shows the message. The fields and the button are
 * LoginActivity's; only the button's action differs.
 */
public class ServiceLoginActivity extends LoginActivity {
	String service;
	CancelableDialog progress;
	/** The listener of the running attempt; a cancelled attempt's answers are ignored. */
	LoginTask.Listener attempt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.service = getIntent().getStringExtra("service");
		ServiceInfo info = this.flipboardManager.lookupService(this.service);
		String name = info != null && info.displayName != null ? info.displayName.toString() : this.service;
		((TextView) findViewById(R.id.login_title)).setText(getString(R.string.service_login_title, name));
		this.loginButton.setOnClickListener(v -> signIn());
		// a service's sign-in creates no account of the app's own
		findViewById(R.id.create_account).setVisibility(View.GONE);
	}

	void signIn() {
		if (this.flipboardManager.isBusy()) {
			return;
		}
		this.progress = new CancelableDialog(this, R.string.logging_in) {
			public void onCancel() {
				attempt = null;
				dismiss();
			}
		};
		this.progress.show();
		this.attempt = new LoginTask.Listener() {
			public void onKeyReceived(String key) {
				log.info("signed in to %s", service);
			}

			public void onError(String message) {
				flipboardManager.post(() -> finishAttempt(this, false, message));
			}

			public void onEvent(Object sender, Object result, Object message) {
				flipboardManager.post(() -> finishAttempt(this, result == AccountOperationResult.SUCCEEDED, (String) message));
			}
		};
		this.flipboardManager.loginService(this.service, this.usernameField.getText().toString().trim(), this.passwordField.getText().toString(), null, this.attempt);
	}

	/**
	 * On the main thread: success opens the service's section, whether or not the TOC holds it
	 * yet; failure shows the message.
	 */
	void finishAttempt(LoginTask.Listener listener, boolean succeeded, String message) {
		if (listener != this.attempt || !isAlive()) {
			return;
		}
		this.attempt = null;
		dismissDialog(this.progress);
		if (succeeded) {
			FeedSection section = this.flipboardManager.getUser().findSection(this.service);
			if (section == null) {
				// the sync after the sign-in brings the section to the TOC; meanwhile it opens on its own
				section = ContentDrawerActivity.section(this.flipboardManager.lookupService(this.service));
			}
			startActivity(section.createIntent(this));
			finish();
		} else {
			showDialog(new AlertDialog.Builder(this).setTitle(R.string.login_failed_title).setMessage(message).setPositiveButton(R.string.ok_button, null));
		}
	}
}
