package flipboard.gui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import flipboard.util.AndroidUtil;

/**
 * A cell of the TOC that scales while editing.
 */
public final class TileFrame extends FrameLayout implements EditableTile {
	
	/**
	 * Creates a new cell.
	 */
	public TileFrame(Context context, TOCModel model) {
		super(context);
		this.model = model;
		content = new TileFrameContent(this, context);
		addView(content);
	}
	
	@Override
	public final void setState(TileState state, boolean animate) {
		// There is no same-state check, so repeating a state animates from the current scale to
		// the same target.
		if (this.state != null) {
			this.state = state;
			int duration = animate ? 350 : 0;
			switch (state) {
				case editing:
					// scale holds the last target, so the next animation starts from it. Editing
					// goes to 0.9, and every other state returns to 1.
					AndroidUtil.animateScale(this, this.scale, 0.9f, duration);
					this.scale = 0.9f;
					break;
				
				default:
					AndroidUtil.animateScale(this, this.scale, 1f, duration);
					this.scale = 1f;
					break;
			}
		}
	}
	
	@Override
	public final View createCopy() {
		// Cells provide no copy.
		return null;
	}
	
	/**
	 * Passes the page index on to the cell's content.
	 */
	public final void setPageIndex(int pageIndex) { content.setPageIndex(pageIndex); }
	
	/**
	 * The TOC model.
	 */
	TOCModel model;
	
	/**
	 * The state of the cell.
	 */
	TileState state = TileState.normal;
	
	/**
	 * The scale of the cell.
	 */
	private float scale = 1f;
	
	/**
	 * The container for the cell's content.
	 */
	private TileFrameContent content;
	
	@Override
	public final boolean isEditable() { return false; }
	
}
