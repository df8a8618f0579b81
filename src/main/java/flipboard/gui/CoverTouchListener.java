/*
 * Opens the content drawer from the cover tile's handle; CoverTileContainer attaches it to the
 * handle view when it creates the cover tile.
 */
package flipboard.gui;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import flipboard.activities.ContentDrawerActivity;

final class CoverTouchListener implements View.OnTouchListener {
	
		final CoverTileContainer container;
		
		CoverTouchListener(CoverTileContainer container) {
			this.container = container;
		}
		
		@Override
		public final boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The container's context must be an Activity for this cast.
				ContentDrawerActivity.open((Activity) container.getContext(), false, -1);
				// Returning false on the down event lets the handle's own touch handling still see
				// it; every later event is consumed here.
				return false;
			}
			return true;
		}
		
	}
