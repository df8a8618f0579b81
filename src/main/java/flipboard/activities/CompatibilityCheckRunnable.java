/*
 * Runs the startup compatibility check once per process, guarded by the static startupChecked flag
 * on FlipboardActivity. It shows at most one OK-only warning, the first whose condition holds, in
 * this order: china, screen size, device compatibility, GPU and date. Each warning is also gated
 * by shouldShowWarning with its own key. After the chain, the manager is told the checks are done,
 * whether or not a dialog appeared.
 */
package flipboard.activities;

import android.app.AlertDialog;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.data.DatabaseWriter;

final class CompatibilityCheckRunnable implements Runnable {
	CompatibilityCheckRunnable(FlipboardActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		AlertDialog.Builder b;
		if (!FlipboardActivity.startupChecked) {
			// The flag is set before any dialog is shown, so running this again later does
			// nothing.
			FlipboardActivity.markStartupChecked();
			if (!DatabaseWriter.chinaBuild && DatabaseWriter.instance.isOnline() && this.activity.shouldShowWarning("china")) {
				b = new AlertDialog.Builder(this.activity);
				b.setPositiveButton(R.string.ok_button, null);
				b.setMessage(R.string.china_warning);
				this.activity.showDialog(b);
			} else if ((FlipboardApplication.instance.isLargeScreen() || FlipboardApplication.instance.getScreenSize() > 6.5f) && this.activity.shouldShowWarning("screen")) {
				b = new AlertDialog.Builder(this.activity);
				b.setPositiveButton(R.string.ok_button, null);
				b.setMessage(R.string.screen_size_warning);
				this.activity.showDialog(b);
			} else if (!FlipboardApplication.instance.isCompatibleDevice() && this.activity.shouldShowWarning("compat")) {
				b = new AlertDialog.Builder(this.activity);
				b.setPositiveButton(R.string.ok_button, null);
				b.setMessage(R.string.compatibility_warning);
				this.activity.showDialog(b);
			} else if (this.activity.isGpuLimited() && this.activity.shouldShowWarning("gpu")) {
				b = new AlertDialog.Builder(this.activity);
				b.setPositiveButton(R.string.ok_button, null);
				b.setMessage(R.string.gpu_warning);
				this.activity.showDialog(b);
			} else if (!FlipboardApplication.instance.isDateCorrect() && this.activity.shouldShowWarning("date")) {
				b = new AlertDialog.Builder(this.activity);
				b.setPositiveButton(R.string.ok_button, null);
				b.setMessage(R.string.date_warning);
				this.activity.showDialog(b);
			}
			// Reached after any branch, including when no warning applied.
			this.activity.flipboardManager.setChecksDone();
		}
	}

	final FlipboardActivity activity;
}
