/*
 * Posted by TileContainer on a NEW_TOC_ITEM event to reload the tile's source.
 */
package flipboard.gui;

final class RefreshRunnable implements Runnable {
	
	final TileContainer container;
	
	RefreshRunnable(TileContainer container) {
		this.container = container;
	}
	
	@Override
	public final void run() {
		container.refreshSource();
	}
	
}
