/*
 * Carries out the chosen debug menu entry by matching its label text against fixed strings and
 * calling the matching diagnostic on a singleton or the manager. The labels must match the items
 * array exactly; an unmatched label does nothing. The two slow actions are deferred to the
 * manager's timer. A memory dump first shows a dialog, then runs HprofDumpTask after 500 ms, and
 * that task posts HprofDumpDoneRunnable back to finish up. A GL reload runs GlDumpTask after 5000
 * ms.
 */
package flipboard.activities;

import android.content.DialogInterface;
import android.view.ViewGroup;

import flipboard.gui.CancelableDialog;
import flipboard.io.BitmapCache;
import flipboard.io.DownloadCache;
import flipboard.io.NetworkStats;
import flipboard.io.UsageTracker;
import flipboard.data.DatabaseWriter;
import flipboard.util.AndroidUtil;

import java.util.Map;

final class DebugMenuClickListener implements DialogInterface.OnClickListener {
	DebugMenuClickListener(FlipboardActivity activity, CharSequence[] items) {
		this.activity = activity;
		this.items = items;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// The which index refers to the same items array the menu was built from.
		CharSequence item = this.items[which];
		if ("Dump Views".equals(item)) {
			// Dumps the tree starting at the first child of the activity's content root.
			AndroidUtil.dumpViews(((ViewGroup) this.activity.findViewById(android.R.id.content)).getChildAt(0));
		} else if ("Fake New TOC Items".equals(item)) {
			DatabaseWriter.instance.getUser().trimSectionItems();
		} else if ("Sync Down User State".equals(item)) {
			DatabaseWriter.instance.getUser().sync();
		} else if ("Clear Watched Files".equals(item)) {
			DatabaseWriter.instance.clearWatchedFiles();
		} else if ("Dump SharedPrefs".equals(item)) {
			// Logs every stored preference as a key and value pair.
			for (Map.Entry<String, ?> entry : this.activity.prefs.getAll().entrySet()) {
				FlipboardActivity.log.info("%s = %s", entry.getKey(), entry.getValue());
			}
		} else if ("Dump Bitmaps".equals(item)) {
			BitmapCache.instance.dumpBitmaps();
		} else if ("Garbage Collect".equals(item)) {
			BitmapCache.instance.garbageCollect();
		} else if ("Dump Downloads".equals(item)) {
			DownloadCache.instance.dumpDownloads();
		} else if ("Dump Network".equals(item)) {
			NetworkStats.instance.dumpNetwork();
		} else if ("Purge Bitmaps".equals(item)) {
			BitmapCache.instance.purgeBitmaps();
		} else if ("Purge Downloads".equals(item)) {
			DownloadCache.instance.purgeDownloads();
		} else if ("Test Search".equals(item)) {
			// Runs a fixed query for "cars"; SearchCallback only logs what comes back.
			this.activity.flipboardManager.getRemoteService().search(this.activity.flipboardManager.getUser(), "cars", new SearchCallback(this));
		} else if ("Dump Sections".equals(item)) {
			this.activity.flipboardManager.getUser().logSections();
		} else if ("Dump Usage".equals(item)) {
			UsageTracker.instance.dumpUsage();
		} else if ("Purge Usage".equals(item)) {
			UsageTracker.instance.purgeUsage();
		} else if ("Upload Usage".equals(item)) {
			UsageTracker.instance.uploadUsage();
		} else if ("Dump memory to sd".equals(item)) {
			// The dump file is dump.hprof in the app's external files folder.
			String path = this.activity.getExternalFilesDir(null).getPath();
			// The dialog is shown before the task is scheduled so it stays visible during the
			// dump; the task keeps the dialog so it can be dismissed later.
			CancelableDialog dumpDialog = new MemoryDumpDialog(this, this.activity, "Dumping memory to " + path + "/dump.hprof");
			dumpDialog.show();
			// The 500 ms delay adds to the task's own 500 ms sleep, so the dump starts about a
			// second after the tap.
			this.activity.flipboardManager.timer.schedule(new HprofDumpTask(this, path, dumpDialog), 500);
		} else if (item.equals("Dump gl")) {
			// GlDumpTask runs on the timer thread after 5000 ms.
			this.activity.flipboardManager.timer.schedule(new GlDumpTask(this), 5000);
		}
	}

	final FlipboardActivity activity;
	final java.lang.CharSequence[] items;
}
