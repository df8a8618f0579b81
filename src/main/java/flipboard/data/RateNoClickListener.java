/*
 * Dialog button handler that stores "no" as rate_state in the manager's preferences, whatever
 * button index it receives.
 */
package flipboard.data;

import android.content.DialogInterface;

final class RateNoClickListener implements DialogInterface.OnClickListener {

	final DatabaseWriter manager;
	
	RateNoClickListener(DatabaseWriter manager){
		this.manager = manager;
	}
	
    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        this.manager.prefs.edit().putString("rate_state", "no").commit();
    }
}
