package flipboard.gui;

final class PendingFlipRunnable implements Runnable {
	
	final TileContainer container;
	
	PendingFlipRunnable(TileContainer container) {
		this.container = container;
	}
	
	@Override
	public final void run() {
		// Rechecked because visibility or edit mode may change during the delay (or the tile left the TOC).
		if (flipboard.gui.flipping.FlipUtil.isVisible(container.getPage()) && !container.getDrawer().isEditing()) {
			container.flipTiles();
		}
	}
	
}
