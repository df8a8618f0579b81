/*
 * Dialog button handler that records the answer "later" under rate_state in the manager's
 * preferences, written synchronously with commit.
 */
package flipboard.data;

import android.content.DialogInterface;

final class RateLaterClickListener implements DialogInterface.OnClickListener {
     
	final DatabaseWriter manager;
	
	RateLaterClickListener(DatabaseWriter manager){
		this.manager = manager;
	}
	
    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        this.manager.prefs.edit().putString("rate_state", "later").commit();
    }
}
