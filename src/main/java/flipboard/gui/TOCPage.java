package flipboard.gui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.data.DatabaseWriter;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;

import java.util.List;

/**
 * One page of the TOC: a grid of cells (section tiles or empty frames), each given exact sizes.
 * Its parent is the FlipView. In edit mode a section tile can be dragged to another cell: a copy
 * follows the finger, and the drop moves the section there.
 */
public class TOCPage extends ViewGroup {

	public static final Log log = Log.forTag("toc");

	public static final int COLUMNS = 2, ROWS = 3, CELLS = COLUMNS * ROWS;

	/** Whether the page draws tiles being dragged itself: the copy being dragged is its child. */
	boolean drawsDraggedTiles = true;

	/** The section tile pressed in edit mode, and the copy of it that follows the finger. */
	private TileContainer dragged, draggedCopy;

	private float downX, downY;

	private final int touchSlop;

	final int pageIndex;

	protected int columns = COLUMNS, rows = ROWS;

	private final int gap;

	public TOCPage(Context context, int pageIndex) {
		super(context);
		this.pageIndex = pageIndex;
		this.gap = getResources().getDimensionPixelSize(R.dimen.toc_cell_gap);
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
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
		if (draggedCopy != null) draggedCopy.layout(dragged.getLeft(), dragged.getTop(), dragged.getRight(), dragged.getBottom());
	}

	/** The cell at (x, y), or null. */
	private View cellAt(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View cell = getChildAt(i);
			if (cell != draggedCopy && x >= cell.getLeft() && x < cell.getRight() && y >= cell.getTop() && y < cell.getBottom()) return cell;
		}
		return null;
	}

	/**
	 * In edit mode a press on a section tile keeps the FlipView from taking the gesture; moving
	 * past the touch slop starts the drag, and this page takes the rest of the gesture.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			View cell = cellAt(ev.getX(), ev.getY());
			User root = (User) AndroidUtil.findParent(this, User.class);
			dragged = root != null && root.isEditing() && cell instanceof TileContainer && ((TileContainer) cell).isEditable() ? (TileContainer) cell : null;
			downX = ev.getX();
			downY = ev.getY();
			if (dragged != null) getParent().requestDisallowInterceptTouchEvent(true);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && dragged != null && draggedCopy == null
				&& Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
			draggedCopy = (TileContainer) dragged.createCopy();
			addView(draggedCopy);
			draggedCopy.setState(TileState.dragging, true);
			dragged.setVisibility(INVISIBLE);
		}
		return draggedCopy != null;
	}

	/** The copy follows the finger; the drop moves the section to the cell under it (an empty cell: the end). */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (draggedCopy == null) return super.onTouchEvent(ev);
		draggedCopy.setTranslationX(ev.getX() - downX);
		draggedCopy.setTranslationY(ev.getY() - downY);
		if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			View target = ev.getActionMasked() == MotionEvent.ACTION_UP ? cellAt(ev.getX(), ev.getY()) : null;
			flipboard.data.User user = DatabaseWriter.instance.getUser();
			List sections = user.getVisibleSections();
			int from = sections.indexOf(dragged.section);
			int to = target instanceof TileFrame ? sections.size() - 1 : target instanceof TileContainer ? sections.indexOf(((TileContainer) target).section) : -1;
			removeView(draggedCopy);
			dragged.setVisibility(VISIBLE);
			draggedCopy = dragged = null;
			// the user tells the TOC that its sections changed, and the TOC shows the new order
			if (from >= 0 && to >= 0 && from != to) user.moveSection(from, to);
		}
		return true;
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
