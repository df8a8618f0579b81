package flipboard.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The launcher: shows the loading dialog while it waits (up to 20 s) for the config, then opens
 * the TOC. Without the config it shows an error alert; cancelling the alert or the loading dialog
 * loads again.
 */
public class InitialConfigLoadActivity extends FlipboardActivity {
	/** Read by the load thread: once set, the thread stops and shows nothing. */
	volatile boolean finished;
	/** The thread of the latest attempt; an earlier one, left behind by a retry, shows no alert. */
	volatile ConfigLoadThread loadThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startLoad();
	}

	@Override
	protected void onDestroy() {
		this.finished = true;
		super.onDestroy();
	}

	void startLoad() {
		this.loadThread = new ConfigLoadThread(this, this.flipboardManager, this.flipboardManager.getConfigResource(), new Intent(this, TOCActivity.class));
		this.loadThread.start();
	}

	/**
	 * The load thread starts the next screen: it opens on the main thread, and this one goes away.
	 */
	@Override
	public void startActivity(Intent intent) {
		this.flipboardManager.post(() -> {
			if (!this.finished && !isFinishing()) {
				super.startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Called on the load thread when the config did not come in time. Cancelling the alert
	 * dismisses it, ends loading and loads again.
	 */
	static void showErrorAlert(InitialConfigLoadActivity activity, int messageResourceId) {
		if (activity.finished || Thread.currentThread() != activity.loadThread) {
			return;
		}
		AtomicReference<AlertDialog> alert = new AtomicReference<>();
		activity.flipboardManager.post(() -> {
			if (!activity.finished) {
				new ShowAlertRunnable(activity, messageResourceId, alert).run();
				alert.get().setOnCancelListener(d -> {
					new DismissDialogRunnable(activity, alert).run();
					retryLoad(activity);
				});
			}
		});
	}

	/**
	 * On the main thread, after a cancel: fetch the config again and wait for it anew.
	 */
	static void retryLoad(InitialConfigLoadActivity activity) {
		if (activity.finished) {
			return;
		}
		activity.flipboardManager.getConfigResource().refresh();
		activity.startLoad();
	}
}
