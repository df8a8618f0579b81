/*
 * Message dialog shown while a heap dump runs. Its cancel does nothing; HprofDumpDoneRunnable
 * dismisses it.
 */
package flipboard.activities;

import android.app.Activity;

import flipboard.gui.CancelableDialog;

final class MemoryDumpDialog extends CancelableDialog {
	MemoryDumpDialog(DebugMenuClickListener outer, Activity activity, String message) {
		super(activity, message);
		this.outer = outer;
	}

	public final void onCancel() {
	}

	final DebugMenuClickListener outer;
}
