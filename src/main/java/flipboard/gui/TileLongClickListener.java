package flipboard.gui;

import android.view.View;

import flipboard.data.DatabaseWriter;
import flipboard.util.AndroidUtil;

/**
 * Starts editing on the enclosing {@link User} view when a tile is long-pressed.
 */
final class TileLongClickListener implements View.OnLongClickListener {

	@Override
	public final boolean onLongClick(View v) {
		// Consumes the long press even while busy, so it does not fall through to a click.
		if (DatabaseWriter.instance.isBusy())
			return true;

		AndroidUtil.withParent(v, User.class, new TileActionCallback(this, v));
		return true;
	}

}
