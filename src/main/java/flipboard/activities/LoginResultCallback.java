/*
 * Receives the outcome of a login or account operation and dispatches on its
 * AccountOperationResult. Success saves the session state, opens TOCActivity, returns code 57 to
 * the caller, finishes the login screen and logs the event. Both failure kinds dismiss the
 * progress dialog, post a LoginErrorRunnable and log the error text. SWITCHAROO dismisses the
 * dialog and posts a SwitcharooRunnable, which may log in again with the same credentials.
 */
package flipboard.activities;

import android.content.Intent;

import flipboard.io.UsageTracker;
import flipboard.json.JsonMap;
import flipboard.data.DatabaseWriter;
import flipboard.data.AccountOperationResult;
import flipboard.util.Observer;

import java.util.concurrent.atomic.AtomicReference;

final class LoginResultCallback implements Observer {
	LoginResultCallback(LoginClickListener outer, AtomicReference task, String username, String password) {
		this.outer = outer;
		this.task = task;
		this.username = username;
		this.password = password;
	}

	public final void onEvent(Object sender, Object event, Object message) {
		DatabaseWriter session = (DatabaseWriter) sender;
		// The event is cast directly to the enum, so the sender must report an
		// AccountOperationResult.
		AccountOperationResult resultCode = (AccountOperationResult) event;
		switch (resultCode) {
			case SUCCEEDED: {
				session.saveState();
				Intent intent = new Intent(this.outer.activity, TOCActivity.class);
				// Intent.FLAG_ACTIVITY_CLEAR_TOP: an existing TOCActivity is brought
				// forward and the activities above it are cleared.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.outer.activity.startActivity(intent);
				// Code 57 goes to whichever activity started this one for a result.
				this.outer.activity.setResult(57);
				this.outer.activity.finish();
				this.outer.dialog.dismiss();
				UsageTracker.logEvent("FlipLogin Succeeded", "service", "flipboard");
				break;
			}
			// Account creation reports no network (code 0) as FAILED_WITH_MESSAGE; the alert is the same.
			case FAILED:
			case FAILED_WITH_MESSAGE: {
				// The message is expected to be a String and may be null.
				String errorMsg = (String) message;
				this.outer.dialog.dismiss();
				session.post(new LoginErrorRunnable(this, session, errorMsg));
				JsonMap params = new JsonMap();
				params.put("service", "flipboard");
				params.put("errorMsg", errorMsg);
				UsageTracker.logEvent("FlipLogin Failed", params);
				break;
			}
			case SWITCHAROO:
				this.outer.dialog.dismiss();
				session.post(new SwitcharooRunnable(this, session));
				break;
			// Any other result leaves the progress dialog showing.
			default:
				break;
		}
	}

	final LoginClickListener outer;
	final AtomicReference task;
	final String username;
	final String password;
}
