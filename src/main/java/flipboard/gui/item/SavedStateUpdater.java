/*
 * Syncs the favorite toggles of an item view, both in its layout and in its action popup, with
 * whether the activity counts the primary item as a favorite.
 */
package flipboard.gui.item;

import flipboard.activities.FeedActivity;
import flipboard.app.R;
import flipboard.gui.FLToggleImageButton;

/**
 * a runnable that updates the favorite toggle buttons of an item view
 */
final class SavedStateUpdater implements Runnable {
	private final BaseItemView itemView;

	SavedStateUpdater(BaseItemView itemViewBase) {
		itemView = itemViewBase;
	}

	@Override
	public final void run() {
		// An item that is not favoritable shows unchecked even when the activity lists it as a
		// favorite.
		boolean isFav = ((FeedActivity) itemView.getContext()).isFavorite(itemView.primaryItem) && itemView.primaryItem.isFavoritable();
		if (itemView.favoriteButton != null) {
			itemView.favoriteButton.setChecked(isFav);
		}

		if (itemView.actionPopup != null) {
			((FLToggleImageButton) itemView.actionPopup.getContentView().findViewById(R.id.favorite_button)).setChecked(isFav);
		}
	}
}
