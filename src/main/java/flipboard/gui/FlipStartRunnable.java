/*
 * Starts a flip that TileContainer.flipTiles posts.
 */
package flipboard.gui;

import flipboard.gui.flipping.FlipView;

final class FlipStartRunnable implements Runnable {
	
	final TileContainer container;
	final Tile front, back;
	
	FlipStartRunnable(TileContainer container, Tile front, Tile back) {
		this.container = container;
		this.front = front;
		this.back = back;
	}
	
	@Override
	public final void run() {
		front.progress.setInProgress(false);
		container.frontTile = back;
		container.backTile = null;
		container.getDrawer().flip(front, back, (FlipView) container.getPage().getParent());
	}
	
}
