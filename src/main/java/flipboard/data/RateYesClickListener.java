/*
 * Dialog button handler that saves "yes" as rate_state and then opens the configured app store
 * address with a VIEW intent from the given activity.
 */
package flipboard.data;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import flipboard.model.Config;

final class RateYesClickListener implements DialogInterface.OnClickListener {

	final DatabaseWriter manager;
	final Activity activity;
	final Config config;
	
	RateYesClickListener(DatabaseWriter manager, Activity activity, Config config){
		this.manager = manager;
		this.activity = activity;
		this.config = config;
	}
	
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        // The preference is written before the intent, so the answer is kept even if starting the
        // activity throws.
        this.manager.prefs.edit().putString("rate_state", "yes").commit();
        this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.config.appStoreUrl.toString())));
    }
}
