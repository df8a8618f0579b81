/*
 * Dispatches a click on one of an item's action views to the FeedActivity, telling the views apart
 * by identity against the ones given at construction. Opening the item or its source section first
 * dismisses the popup, while share, favorite, comment and menu clicks give haptic feedback
 * instead. Any other view is ignored, and nothing happens while DatabaseWriter reports busy.
 */
package flipboard.gui.item;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import flipboard.activities.FeedActivity;
import flipboard.data.DatabaseWriter;
import flipboard.data.FeedSection;
import flipboard.gui.ActionPopup;
import flipboard.gui.FLToggleImageButton;
import flipboard.model.FeedItem;
import flipboard.model.SectionReference;

/**
 * handles clicks on the action views of an item
 */
final class ItemActionClickListener implements OnClickListener {
	private final BaseItemView itemView;
	private final View openView;
	private final ActionPopup popup;
	private final FeedActivity activity;
	private final FeedItem item;
	private final View sourceView;
	private final SectionReference sectionInfo;
	private final ImageButton shareButton;
	private final FLToggleImageButton favoriteButton;
	private final ImageButton commentButton;
	private final ImageButton menuButton;

	ItemActionClickListener(final BaseItemView itemViewBase, View openView, ActionPopup popup, FeedActivity activity, FeedItem item, View sourceView, SectionReference sectionInfo, ImageButton shareButton, FLToggleImageButton favoriteButton, ImageButton commentButton, ImageButton menuButton) {
		itemView = itemViewBase;
		this.openView = openView;
		this.popup = popup;
		this.activity = activity;
		this.item = item;
		this.sourceView = sourceView;
		this.sectionInfo = sectionInfo;
		this.shareButton = shareButton;
		this.favoriteButton = favoriteButton;
		this.commentButton = commentButton;
		this.menuButton = menuButton;
	}

	@Override
	public final void onClick(View v) {
		// Checked before the views are matched, so a busy writer swallows every click, including
		// ones that would only dismiss the popup.
		if (DatabaseWriter.instance.isBusy()) {
			return;
		}
		if (v == openView) {
			popup.dismiss();
			// Passes both the view's own item and the item given here, plus the view's section,
			// which stays null if setSection was never called.
			activity.openItemDetail(itemView.item, item, itemView.section);
		}
		else if (v == sourceView) {
			popup.dismiss();
			activity.openSection(new FeedSection(sectionInfo));
		}
		else if (v == shareButton) {
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			// The popup is handed to share rather than dismissed here.
			activity.share(item, sectionInfo, popup);
		}
		else if (v == favoriteButton) {
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			activity.toggleFavorite(itemView.item);
		}
		else if (v == commentButton) {
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			activity.showComments(itemView.item);
		}
		else if (v == menuButton) {
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			activity.showMenu(itemView.item);
		}
	}
}
