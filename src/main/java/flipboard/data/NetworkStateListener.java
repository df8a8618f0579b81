/*
 * Reacts to network changes: a reconnect schedules a soon sync for the current user and refreshes
 * everything, while a disconnect is only logged.
 */
package flipboard.data;

import flipboard.util.Observer;

final class NetworkStateListener implements Observer {
	
	final DatabaseWriter manager;
	
	NetworkStateListener(DatabaseWriter manager){
		this.manager = manager;
	}
	
    @Override
    public final void onEvent(final Object sender, final Object event, final Object data) {
        // event holds the connected flag and data the wifi flag.
        final Boolean connected = (Boolean)event;
        DatabaseWriter.log.info("network connected=%s, wifi=%s", connected, (Boolean)data);
        if (connected) {
            // There may be no user yet; the sync is then skipped, but refreshAll still runs.
            if (this.manager.currentUser != null) {
                this.manager.currentUser.scheduleSyncSoon();
            }
            DatabaseWriter.refreshAll(this.manager);
        }
    }
}
