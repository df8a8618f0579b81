/*
 * Once the view's animation ends, marks the item as pending in its section and starts
 * DetailActivity for a result, with the section key and noTransition set. The result comes back
 * through ActivityResultCallback.
 */
package flipboard.gui.item;

import android.content.Intent;
import android.view.animation.Animation;

import flipboard.activities.DetailActivity;
import flipboard.activities.FeedActivity;

/**
 * opens the detail activity once the animation has ended
 */
final class TransitionAnimationListener implements Animation.AnimationListener {

	final ImageItemView itemView;

	TransitionAnimationListener(ImageItemView itemView) {
		this.itemView = itemView;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		FeedActivity context = (FeedActivity) itemView.getContext();
		// itemView.section must be set by this point, since it is dereferenced here and on the
		// next line.
		itemView.section.setPendingItem(itemView.item);
		Intent intent = new Intent(context, DetailActivity.class)
				.putExtra("sid", itemView.section.getRemoteKey());
		intent.putExtra("noTransition", true);
		context.startForResult(intent, 100, new ActivityResultCallback(this));
	}
}
