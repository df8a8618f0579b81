package flipboard.gui;

/**
 * Defers refreshSource to DatabaseWriter's queue instead of running it in the event callback.
 */
final class RefreshRunnable implements Runnable {
	
	final TileContainer tile;
	
	RefreshRunnable(TileContainer tile) {
		this.tile = tile;
	}
	
	@Override
	public final void run() {
		tile.refreshSource();
	}
	
}
