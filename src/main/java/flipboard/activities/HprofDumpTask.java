/*
 * Writes a heap dump to dump.hprof in the folder it was given, after a further 500 ms pause. It
 * then posts HprofDumpDoneRunnable through the manager, which dismisses the dialog and reports
 * back.
 */
package flipboard.activities;

import android.os.Debug;

import flipboard.gui.CancelableDialog;

import java.io.IOException;
import java.util.TimerTask;

final class HprofDumpTask extends TimerTask {
	HprofDumpTask(DebugMenuClickListener outer, String path, CancelableDialog dialog) {
		this.outer = outer;
		this.path = path;
		this.dialog = dialog;
	}

	public final void run() {
		try {
			// An interrupted sleep is logged and the dump still goes ahead.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			FlipboardActivity.log.error(e);
		}
		try {
			Debug.dumpHprofData(this.path + "/dump.hprof");
		} catch (IOException e) {
			FlipboardActivity.log.error(e);
		}
		// The done runnable is posted even when the dump threw and was logged.
		this.outer.activity.flipboardManager.post(new HprofDumpDoneRunnable(this));
	}

	final DebugMenuClickListener outer;
	final String path;
	final CancelableDialog dialog;
}
