package flipboard.activities;

import android.text.Editable;
import android.text.TextWatcher;

final class LoginFieldWatcher implements TextWatcher {
	LoginFieldWatcher(LoginActivity activity) {
		this.activity = activity;
	}

	public final void afterTextChanged(Editable s) {
		// Login and create account stay disabled until both fields are non-empty. The lengths are
		// untrimmed, so spaces count.
		this.activity.loginButton.setEnabled(this.activity.usernameField.length() > 0 && this.activity.passwordField.length() > 0);
		this.activity.createAccountButton.setEnabled(this.activity.loginButton.isEnabled());
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	final LoginActivity activity;
}
