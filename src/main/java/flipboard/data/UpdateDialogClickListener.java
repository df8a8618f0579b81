/*
 * Dialog button handler that opens the app store address from the current config with a VIEW
 * intent. The config is read at click time from DatabaseWriter.instance, not from the stored
 * manager.
 */
package flipboard.data;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class UpdateDialogClickListener implements DialogInterface.OnClickListener {
	
	final DatabaseWriter manager;
	final Activity activity;
	
	UpdateDialogClickListener(DatabaseWriter manager, Activity activity){
		this.manager = manager;
		this.activity = activity;
	}
	
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        final flipboard.io.Token url = DatabaseWriter.instance.getConfig().appStoreUrl;
        // With no address configured, the click does nothing.
        if (url != null) {
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url.toString())));
        }
    }
}
