/*
 * Broadcast receiver that logs the locale change and has the manager refresh its locale for any
 * intent it gets; the intent's contents are never read.
 */
package flipboard.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LocaleChangeReceiver extends BroadcastReceiver {

	final DatabaseWriter manager;
	
	LocaleChangeReceiver (DatabaseWriter manager) {
		super();
		this.manager = manager;
	}
	
    @Override
    public final void onReceive(@SuppressWarnings("hiding") final Context context, final Intent intent) {
        DatabaseWriter.log.info("Received locale changed notification in FlipboardManager");
        this.manager.refreshLocale();
    }
}
