/*
 * Enlarges the edit icon's touch area; TileContainer.onLayout posts it after laying out the icon.
 */
package flipboard.gui;

import android.graphics.Rect;
import android.view.TouchDelegate;

final class TouchAreaExpander implements Runnable {
	
	final TileContainer container;
	final int offset;
	
	TouchAreaExpander(TileContainer container, int offset) {
		this.container = container;
		this.offset = offset;
	}
	
	@Override
	public final void run() {
		// setTouchDelegate to the expanded bounding rect after layout
		Rect rect = new Rect();
		container.editIcon.getHitRect(rect);
		// Example: an icon hit rect of -20..20 with offset 10 becomes -30..30, so near-misses
		// still reach the icon.
		rect.right += offset;
		rect.left -= offset;
		rect.top -= offset;
		rect.bottom += offset;
		TouchDelegate touchDelegate = new TouchDelegate(rect, container.editIcon);
		container.setTouchDelegate(touchDelegate);
	}
	
}
