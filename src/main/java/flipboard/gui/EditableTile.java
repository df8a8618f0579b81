package flipboard.gui;

import android.view.View;

/**
 * A TOC cell that takes part in edit mode.
 */
public interface EditableTile {

	void setState(TileState state, boolean animate);

	/** A copy of this cell to drag around, or null. */
	View createCopy();

	boolean isEditable();
}
