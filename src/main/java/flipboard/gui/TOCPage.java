package flipboard.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.util.Log;

/**
 * One page of the TOC: a grid of cells (section tiles or empty frames), each given exact sizes.
 * Its parent is the FlipView.
 */
public class TOCPage extends ViewGroup {

	public static final Log log = Log.forTag("toc");

	public static final int COLUMNS = 2, ROWS = 3, CELLS = COLUMNS * ROWS;

	/** Whether the page draws tiles being dragged itself. */
	boolean drawsDraggedTiles;

	final int pageIndex;

	protected int columns = COLUMNS, rows = ROWS;

	private final int gap;

	public TOCPage(Context context, int pageIndex) {
		super(context);
		this.pageIndex = pageIndex;
		this.gap = getResources().getDimensionPixelSize(R.dimen.toc_cell_gap);
		// the edit icons sit half outside their tiles
		setClipChildren(false);
	}

	public int getPageIndex() { return pageIndex; }

	private int cellWidth(int width) { return (width - gap * (columns + 1)) / columns; }

	private int cellHeight(int height) { return (height - gap * (rows + 1)) / rows; }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
		int w = MeasureSpec.makeMeasureSpec(Math.max(0, cellWidth(width)), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(Math.max(0, cellHeight(height)), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) getChildAt(i).measure(w, h);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = cellWidth(r - l), h = cellHeight(b - t);
		for (int i = 0; i < getChildCount() && i < columns * rows; i++) {
			int x = gap + (i % columns) * (w + gap), y = gap + (i / columns) * (h + gap);
			getChildAt(i).layout(x, y, x + w, y + h);
		}
	}

	/** A page coming into view runs the tile flips held back while it was hidden. */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == VISIBLE && isShown()) {
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) instanceof TileContainer) ((TileContainer) getChildAt(i)).processPendingFlip();
			}
		}
	}
}
