/*
 * Shows a general alert with an OK button. When the manager's config provides a help item, it also
 * adds a Help button whose listener receives that item.
 */
package flipboard.activities;

import android.app.AlertDialog;

import flipboard.app.R;
import flipboard.model.FeedItem;

final class DialogRunnable implements Runnable {
	DialogRunnable(ActivityListener listener) {
        this.outer = listener;
    }

    public final void run() {
		AlertDialog.Builder b = new AlertDialog.Builder(this.outer.activity).setTitle(R.string.alert_title).setMessage(R.string.alert_message).setPositiveButton(R.string.ok_button, null);
		FeedItem helpItem = this.outer.activity.flipboardManager.getConfig().helpItem;
		// With no help item, the dialog has only the OK button.
		if (helpItem != null) {
			b.setNeutralButton(R.string.help_button, new HelpItemClickListener(this, helpItem));
		}
		this.outer.activity.showDialog(b);
	}
	final ActivityListener outer;
}
