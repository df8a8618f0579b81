package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import flipboard.app.R;
import flipboard.util.Observer;

/**
 * Sign-in to the app's own account, or a new account made with the email and real name too: the
 * buttons are enabled only when both username and password are filled. On success the TOC opens
 * and the result is 57.
 */
public class LoginActivity extends FlipboardActivity {
	EditText usernameField;
	EditText passwordField;
	View loginButton;
	EditText emailField;
	EditText realNameField;
	View createAccountButton;
	/** Receives the sign-in result; set by LoginClickListener for each attempt. */
	Observer loginCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		this.usernameField = (EditText) findViewById(R.id.username);
		this.passwordField = (EditText) findViewById(R.id.password);
		this.loginButton = findViewById(R.id.login_button);
		LoginFieldWatcher watcher = new LoginFieldWatcher(this);
		this.usernameField.addTextChangedListener(watcher);
		this.passwordField.addTextChangedListener(watcher);
		this.loginButton.setOnClickListener(new LoginClickListener(this));
		this.loginButton.setEnabled(false);
		this.emailField = (EditText) findViewById(R.id.email);
		this.realNameField = (EditText) findViewById(R.id.real_name);
		this.createAccountButton = findViewById(R.id.create_account_button);
		this.createAccountButton.setOnClickListener(new LoginClickListener(this));
	}
}
