package flipboard.gui;

import android.view.View;

final class CompleteFlipRunnable implements Runnable {
	
	final TileContainer container;
	final Tile tile;
	
	CompleteFlipRunnable(TileContainer container, Tile tile) {
		this.container = container;
		this.tile = tile;
	}
	
	@Override
	public final void run() {
		// make the back tile the front one if it is still the current back tile
		synchronized (container) {
			// Synchronized on the container. If the back tile was replaced after this was posted,
			// nothing changes. The swap is immediate, with no flip animation.
			if (container.backTile == tile) {
				container.backTile.setVisibility(View.VISIBLE);
				container.removeView(container.frontTile);
				container.frontTile = container.backTile;
				container.backTile = null;
			}

		}
	}
	
}
