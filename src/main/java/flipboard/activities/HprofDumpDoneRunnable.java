/*
 * Posted back once the heap dump returns. If the activity is still alive, it dismisses the
 * progress dialog and shows a toast.
 */
package flipboard.activities;

final class HprofDumpDoneRunnable implements Runnable {
	HprofDumpDoneRunnable(HprofDumpTask task) {
		this.task = task;
	}

	public final void run() {
		if (this.task.outer.activity.isAlive()) {
			this.task.outer.activity.dismissDialog(this.task.dialog);
			this.task.outer.activity.showToast("Dump successful, use adb pull to get it");
		}
	}

	final HprofDumpTask task;
}
