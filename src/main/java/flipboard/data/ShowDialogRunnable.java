/*
 * Runnable that shows the stored dialog builder through the activity, which must be a
 * FlipboardActivity or the cast throws ClassCastException.
 */
package flipboard.data;

import android.app.Activity;
import android.app.AlertDialog;

import flipboard.activities.FlipboardActivity;

final class ShowDialogRunnable implements Runnable {
	
	final DatabaseWriter manager;
	final Activity activity;
	final AlertDialog.Builder builder;
	
	ShowDialogRunnable(DatabaseWriter manager, Activity activity, AlertDialog.Builder builder){
		this.manager = manager;
		this.activity = activity;
		this.builder = builder;
	}
	
    @Override
    public final void run() {
        ((FlipboardActivity)this.activity).showDialog(this.builder);
    }
}
