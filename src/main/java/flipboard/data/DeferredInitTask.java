/*
 * Runnable that opens the manager's database, creating or upgrading it, each time it runs.
 */
package flipboard.data;

final class DeferredInitTask implements Runnable {
	final DatabaseWriter manager;
	
	DeferredInitTask(DatabaseWriter manager) {
		this.manager = manager;
	}
	
	@Override
	public final void run() {
		manager.getDatabase().initialize();
	}
}
