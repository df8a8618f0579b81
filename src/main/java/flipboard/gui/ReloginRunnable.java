/*
 * Posted by TileContainer on a RELOGIN event.
 */
package flipboard.gui;

import flipboard.activities.FlipboardActivity;
import flipboard.data.DatabaseWriter;
import flipboard.model.Service;

final class ReloginRunnable implements Runnable {
	
	final TileContainer container;
	final Object data;
	
	ReloginRunnable(TileContainer container, Object data) {
		this.container = container;
		this.data = data;
	}
	
	@Override
	public final void run() {
		DatabaseWriter.instance.relogin((FlipboardActivity) container.getContext(), (Service) data);
	}	
}
