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
	private final View view;
	private final ActionPopup popup;
	private final FeedActivity activity;
	private final FeedItem item;
	private final View shareView;
	private final SectionReference itemMeta;
	private final ImageButton shareButton;
	private final FLToggleImageButton toggleButton;
	private final ImageButton commentButton;
	private final ImageButton menuButton;

	ItemActionClickListener(final BaseItemView itemViewBase, View view, ActionPopup popup, FeedActivity activity, FeedItem item, View shareView, SectionReference itemMeta, ImageButton shareButton, FLToggleImageButton toggleButton, ImageButton commentButton, ImageButton menuButton) {
		itemView = itemViewBase;
		this.view = view;
		this.popup = popup;
		this.activity = activity;
		this.item = item;
		this.shareView = shareView;
		this.itemMeta = itemMeta;
		this.shareButton = shareButton;
		this.toggleButton = toggleButton;
		this.commentButton = commentButton;
		this.menuButton = menuButton;
	}

	@Override
	public final void onClick(View v) {
		if (DatabaseWriter.instance.isBusy()) {
			return;
		}
		if (v == view) {
			popup.dismiss();
			activity.openItemDetail(itemView.item, item, itemView.section);
		}
		else if (v == shareView) {
			popup.dismiss();
			activity.openSection(new FeedSection(itemMeta));
		}
		else if (v == shareButton) {
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			activity.share(item, itemMeta, popup);
		}
		else if (v == toggleButton) {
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
