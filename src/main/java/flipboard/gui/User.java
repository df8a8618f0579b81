package flipboard.gui;

import android.content.Context;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import flipboard.gui.flipping.FlipView;
import flipboard.gui.gl.ReloadableView;
import flipboard.util.Log;

/**
 * The root view of the TOC, above the FlipView: it runs edit mode and draws tile flips.
 * isEditing() tells whether edit mode is on.
 */
public class User extends FrameLayout implements ReloadableView {

	static final Log log = TOCPage.log;

	/** Duration of a tile flip; FlipEndRunnable completes it after this time. */
	static final int FLIP_MS = 200;

	private boolean editing;

	/** Rebuilds what the TOC shows. */
	private final Runnable rebuild;

	public User(Context context, Runnable rebuild) {
		super(context);
		this.rebuild = rebuild;
		setClipChildren(false);
	}

	/** Called on the timer thread ("Dump gl"): the TOC is rebuilt on the main thread. */
	@Override
	public void reload() {
		post(rebuild);
	}

	/** Whether edit mode is on. */
	public boolean isEditing() { return editing; }

	/** Turns edit mode on: every editable cell shrinks and shows its edit icon. */
	public void startEditing(View pressedTile) {
		if (editing) return;
		editing = true;
		if (pressedTile != null) pressedTile.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		setStates(this, TileState.editing, true);
	}

	/** Turns edit mode off and runs the flips held back meanwhile. */
	public void endEditing() {
		if (!editing) return;
		editing = false;
		setStates(this, TileState.normal, true);
		processPendingFlips(this);
	}

	/** Puts cells added since edit mode began in the current state. */
	public void applyEditState() {
		setStates(this, editing ? TileState.editing : TileState.normal, false);
	}

	private static void setStates(ViewGroup group, TileState state, boolean animate) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof EditableTile) {
				EditableTile tile = (EditableTile) child;
				if (tile.isEditable() || tile instanceof TileFrame) tile.setState(state, animate);
			} else if (child instanceof ViewGroup) {
				setStates((ViewGroup) child, state, animate);
			}
		}
	}

	private static void processPendingFlips(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof TileContainer) ((TileContainer) child).processPendingFlip();
			else if (child instanceof ViewGroup) processPendingFlips((ViewGroup) child);
		}
	}

	/**
	 * Flips a tile: the old front turns away during the first half, the new one turns in during
	 * the second half.
	 */
	public void flip(Tile oldFront, Tile newFront, FlipView pager) {
		oldFront.setPivotY(oldFront.getHeight() / 2f);
		oldFront.animate().rotationX(90).setDuration(FLIP_MS / 2);
		newFront.setRotationX(-90);
		newFront.setVisibility(VISIBLE);
		newFront.animate().rotationX(0).setStartDelay(FLIP_MS / 2).setDuration(FLIP_MS / 2);
	}
}
