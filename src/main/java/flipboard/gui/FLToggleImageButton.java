/*
 * A click runs performClick, which toggles the flag through setChecked; a real change refreshes
 * the drawable state, and onCreateDrawableState then adds state_checked while the flag is set.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

/**
 * an image button with a checked state, flipped on each click and shown through state_checked drawables
 */
public class FLToggleImageButton extends ImageButton implements Checkable {
	private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
	private boolean checked;

	public FLToggleImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setChecked(boolean checked) {
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();
		}
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	@Override
	public boolean performClick() {
		// Toggled before the click is handled, so click listeners already see the new checked
		// value.
		toggle();
		return super.performClick();
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is asked for so that mergeDrawableStates has room to add the checked
		// state.
		final int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (checked) {
			mergeDrawableStates(state, CHECKED_STATE);
		}
		return state;
	}
}
