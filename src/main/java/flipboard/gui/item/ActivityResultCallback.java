/*
 * Reacts to any returning activity result, whatever its codes or data, by telling the parent
 * listener's image item view that its detail has closed.
 */
package flipboard.gui.item;

import android.content.Intent;

import flipboard.activities.ActivityResultListener;

final class ActivityResultCallback implements ActivityResultListener {
	private final TransitionAnimationListener parent;

	ActivityResultCallback(TransitionAnimationListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		ImageItemView.onDetailClosed(parent.itemView);
	}
}
