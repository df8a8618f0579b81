package flipboard.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.data.AccountOperationResult;
import flipboard.data.FeedSection;
import flipboard.data.LoginTask;
import flipboard.gui.CancelableDialog;
import flipboard.model.ServiceInfo;

/**
 * Sign-in to the service named by the extra "service". When the account is attached to the user,
 * the service's section opens; a failure shows the message.
 */
public class ServiceLoginActivity extends FlipboardActivity {
	String service;
	EditText usernameField;
	EditText passwordField;
	Button loginButton;
	CancelableDialog progress;
	/** The listener of the running attempt; a cancelled attempt's answers are ignored. */
	LoginTask.Listener attempt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.service = getIntent().getStringExtra("service");
		setContentView(R.layout.login);
		ServiceInfo info = this.flipboardManager.lookupService(this.service);
		String name = info != null && info.displayName != null ? info.displayName.toString() : this.service;
		((TextView) findViewById(R.id.login_title)).setText(getString(R.string.service_login_title, name));
		this.usernameField = (EditText) findViewById(R.id.username);
		this.passwordField = (EditText) findViewById(R.id.password);
		this.loginButton = (Button) findViewById(R.id.login_button);
		TextWatcher watcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {
				loginButton.setEnabled(usernameField.length() > 0 && passwordField.length() > 0);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		};
		this.usernameField.addTextChangedListener(watcher);
		this.passwordField.addTextChangedListener(watcher);
		this.loginButton.setEnabled(false);
		this.loginButton.setOnClickListener(v -> signIn());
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
	 * On the main thread: success opens the service's section (or goes back when the user has
	 * none for it); failure shows the message.
	 */
	void finishAttempt(LoginTask.Listener listener, boolean succeeded, String message) {
		if (listener != this.attempt || !isAlive()) {
			return;
		}
		this.attempt = null;
		dismissDialog(this.progress);
		if (succeeded) {
			FeedSection section = this.flipboardManager.getUser().findSection(this.service);
			if (section != null) {
				startActivity(section.createIntent(this));
			}
			finish();
		} else {
			showDialog(new AlertDialog.Builder(this).setTitle(R.string.login_failed_title).setMessage(message).setPositiveButton(R.string.ok_button, null));
		}
	}
}
