/*
 * Receives the enclosing User view found by AndroidUtil.withParent after a long press, and starts
 * editing there.
 */
package flipboard.gui;

import android.view.View;

final class TileActionCallback implements flipboard.util.Callback {
	
	final TileLongClickListener listener;
	final View view;
	
	TileActionCallback(TileLongClickListener listener, View view) {
		this.listener = listener;
		this.view = view;
	}
	
	@Override
	public final void accept(Object t) {
		((User) t).startEditing(view);
	}
	
}
