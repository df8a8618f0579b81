/*
 * Finishes its activity whenever it receives a broadcast, logging the activity's class. Which
 * broadcasts arrive depends on where it is registered.
 */
package flipboard.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class QuitReceiver extends BroadcastReceiver {
	QuitReceiver(FlipboardActivity activity) {
		this.activity = activity;
	}

	public final void onReceive(Context context, Intent intent) {
		FlipboardActivity.log.info("Received QUIT broadcast in %s", this.activity.getClass());
		this.activity.finish();
	}

	final FlipboardActivity activity;
}
