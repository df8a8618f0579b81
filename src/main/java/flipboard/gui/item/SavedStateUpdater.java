package flipboard.gui.item;

import flipboard.app.ViewIds;
import flipboard.data.DatabaseWriter;
import flipboard.gui.FLToggleImageButton;

/**
 * a runnable that updates the favorite toggle buttons of an item view
 */
final class SavedStateUpdater implements Runnable {
	private final ItemViewBase itemView;

	SavedStateUpdater(ItemViewBase itemViewBase) {
		itemView = itemViewBase;
	}

	@Override
	public final void run() {
		boolean isFav = DatabaseWriter.instance.getAccounts().find(itemView.primaryItem.sourceKey.toString()) != null && itemView.primaryItem.isFavoritable();
		if (itemView.favoriteButton != null) {
			itemView.favoriteButton.setChecked(isFav);
		}

		if (itemView.actionPopup != null) {
			((FLToggleImageButton) itemView.actionPopup.getContentView().findViewById(ViewIds.favorite_button)).setChecked(isFav);
		}
	}
}
