/*
 * Waits on a background thread for the config resource, for at most 20 seconds. It posts
 * ShowLoadingDialogRunnable to the UI through the session and shares an AtomicReference with it,
 * because the dialog is created on another thread and may not exist yet. Once the config is ready,
 * the wait times out or the activity finishes, the thread dismisses the dialog. A ready config
 * then starts the target intent; otherwise an error alert is shown.
 */
package flipboard.activities;

import android.content.Intent;

import flipboard.app.R;
import flipboard.gui.CancelableDialog;
import flipboard.data.CachedResource;
import flipboard.data.DatabaseWriter;

import java.util.concurrent.atomic.AtomicReference;

final class ConfigLoadThread extends Thread {
	ConfigLoadThread(InitialConfigLoadActivity activity, DatabaseWriter session, CachedResource loader, Intent intent) {
		this.activity = activity;
		this.session = session;
		this.loader = loader;
		this.intent = intent;
	}

	public final void run() {
		AtomicReference<CancelableDialog> dialog = new AtomicReference<>();
		this.session.post(new ShowLoadingDialogRunnable(this, dialog));
		try {
			long nowMs = System.currentTimeMillis();
			// For example, a start time of t ms gives a loop that stops checking at t + 20000.
			long deadlineMs = 20000 + nowMs;
			while (!this.activity.finished && !this.loader.isReady() && nowMs < deadlineMs) {
				FlipboardActivity.log.info("waiting for the config");
				// awaitReady receives an absolute time 4000 ms past the last reading, so the loop
				// wakes regularly to recheck the finished flag and the deadline.
				this.loader.awaitReady(4000 + nowMs);
				nowMs = System.currentTimeMillis();
			}
			// The reference stays null when the posted runnable has not run yet or skipped showing
			// the dialog.
			if (!(this.activity.finished || dialog.get() == null)) {
				dialog.get().dismiss();
			}
			if (this.loader.isReady()) {
				FlipboardActivity.log.info("config ready");
				this.session.finishLoading();
				this.activity.startActivity(this.intent);
				return;
			}
			// Reached on timeout, or when the activity finished before the config became ready.
			InitialConfigLoadActivity.showErrorAlert(this.activity, R.string.config_load_error);
		} catch (InterruptedException e) {
		}
	}

	final InitialConfigLoadActivity activity;
	final CachedResource loader;
	final Intent intent;
	final DatabaseWriter session;
}
