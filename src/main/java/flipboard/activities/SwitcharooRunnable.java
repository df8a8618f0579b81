package flipboard.activities;

import android.app.AlertDialog;

import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.data.DatabaseWriter;

/**
 * Handles a SWITCHAROO result on the thread the session posts to. When the current user has
 * exactly one section, it logs in again at once with the flag set to true and shows the progress
 * dialog. Otherwise it asks first, with a confirm button that repeats that login and an optional
 * Help button taken from the config's loginHelpItem.
 */
final class SwitcharooRunnable implements Runnable {
	SwitcharooRunnable(LoginResultCallback outer, DatabaseWriter session) {
		this.outer = outer;
		this.session = session;
	}

	public final void run() {
		// One section skips the prompt; two or more, or none, bring up the confirmation alert
		// below.
		if (this.session.getUser().sections.size() == 1) {
			// The same username, password and callback are reused, so the result comes back to
			// LoginResultCallback.
			this.outer.task.set(this.session.login(this.outer.username, this.outer.password, true, this.outer.outer.activity.loginCallback));
			this.outer.outer.dialog.show();
			return;
		}
		AlertDialog.Builder alert = new AlertDialog.Builder(this.outer.outer.activity).setTitle(this.outer.outer.activity.getString(R.string.switch_account_title)).setMessage(this.outer.outer.activity.getString(R.string.switch_account_message));
		alert.setPositiveButton(R.string.switch_account_button, new SwitcharooConfirmListener(this));
		FeedItem helpItem = this.session.getConfig().loginHelpItem;
		if (helpItem != null) {
			alert.setNeutralButton(R.string.help_button, new SwitcharooDetailListener(this, helpItem));
		}
		this.outer.outer.activity.showDialog(alert);
	}

	final LoginResultCallback outer;
	final DatabaseWriter session;
}
