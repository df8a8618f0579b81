package flipboard.data;

import flipboard.util.Observer;

final class NetworkStateListener implements Observer {
	
	final DatabaseWriter manager;
	
	NetworkStateListener(DatabaseWriter manager){
		this.manager = manager;
	}
	
    @Override
    public final void onEvent(final Object o, final Object o2, final Object o3) {
        // o2 holds the connected flag and o3 the wifi flag.
        final Boolean connected = (Boolean)o2;
        DatabaseWriter.log.info("network connected=%s, wifi=%s", connected, (Boolean)o3);
        // Only a connect triggers a sync and refresh; a disconnect is just logged.
        if (connected) {
            if (this.manager.currentUser != null) {
                this.manager.currentUser.scheduleSyncSoon();
            }
            DatabaseWriter.refreshAll(this.manager);
        }
    }
}
