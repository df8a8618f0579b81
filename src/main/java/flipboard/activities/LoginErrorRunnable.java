package flipboard.activities;

import android.app.AlertDialog;

import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.data.DatabaseWriter;

/**
 * Builds and shows the login-failure alert from inside a runnable that LoginResultCallback posts
 * through the session. The alert has a fixed title and an OK button, and its message is the error
 * text passed in. A Help button is added only when the session config has a loginHelpItem.
 */
final class LoginErrorRunnable implements Runnable {
	LoginErrorRunnable(LoginResultCallback outer, DatabaseWriter session, String errorMsg) {
		this.outer = outer;
		this.session = session;
		this.errorMsg = errorMsg;
	}

	public final void run() {
		AlertDialog.Builder error = new AlertDialog.Builder(this.outer.outer.activity).setTitle(this.outer.outer.activity.getString(R.string.login_failed_title)).setPositiveButton(R.string.ok_button, null);
		FeedItem helpItem = this.session.getConfig().loginHelpItem;
		if (helpItem != null) {
			error.setNeutralButton(R.string.help_button, new LoginErrorClickListener(this, helpItem));
		}
		// A null errorMsg leaves the alert with only its title and buttons.
		error.setMessage(this.errorMsg);
		this.outer.outer.activity.showDialog(error);
	}

	final LoginResultCallback outer;
	final DatabaseWriter session;
	final String errorMsg;
}
