package flipboard.gui.flipping;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Shows one of its pages at a time; a horizontal swipe flips to the next or previous page.
 */
public class FlipView extends FrameLayout {

	static final int FLIP_MS = 300;

	private int current;
	private float downX;
	private final int touchSlop;

	public FlipView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setClipChildren(false);
	}

	/** Adds a page; only the current one is shown. */
	public void addPage(View page) {
		page.setVisibility(getChildCount() == current ? VISIBLE : GONE);
		addView(page);
	}

	public int getPageCount() { return getChildCount(); }

	public int getCurrentPage() { return current; }

	/** Shows the page at index (clamped), turning it in from the side it comes from. */
	public void setCurrentPage(int index) {
		if (getChildCount() == 0) { current = 0; return; }
		index = Math.max(0, Math.min(index, getChildCount() - 1));
		View old = getChildAt(current), next = getChildAt(index);
		boolean forward = index > current;
		current = index;
		if (old != null && old != next) old.setVisibility(GONE);
		if (next.getVisibility() == VISIBLE) return;
		next.setVisibility(VISIBLE);
		next.setPivotX(forward ? getWidth() : 0);
		next.setRotationY(forward ? -90 : 90);
		next.animate().rotationY(0).setDuration(FLIP_MS);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downX = ev.getX();
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				break;
			case MotionEvent.ACTION_UP:
				float dx = ev.getX() - downX;
				if (Math.abs(dx) > touchSlop * 3) setCurrentPage(current + (dx < 0 ? 1 : -1));
				break;
			default:
				break;
		}
		return true;
	}
}
