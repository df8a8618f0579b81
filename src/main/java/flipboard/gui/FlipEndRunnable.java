/*
 * Finishes a flip once TileContainer's delayed post fires after User.FLIP_MS.
 */
package flipboard.gui;

import android.view.View;

final class FlipEndRunnable implements Runnable {
	
	final TileContainer container;
	final Tile front, back;
	
	FlipEndRunnable(TileContainer container, Tile front, Tile back) {
		this.container = container;
		this.front = front;
		this.back = back;
	}
	
	@Override
	public final void run() {
		front.setVisibility(View.VISIBLE);
		container.removeView(back);
	}
	
}
