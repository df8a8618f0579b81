/*
 * Builds one feed item's view from the item_image layout. onBindLayout finds the views, fills the
 * title, source and visibilities, and wires one ItemActionClickListener to the inline title,
 * source and favorite and another to the actions popup. onLayoutReady then sets the text and saved
 * state. A tap on the image starts the transition through TransitionImageListener, and
 * onDetailClosed undoes the image's scaling afterwards. imageView is null until onBindLayout runs,
 * which onAttach and onDetach check.
 */
package flipboard.gui.item;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import flipboard.activities.FeedActivity;
import flipboard.app.R;
import flipboard.gui.ActionPopup;
import flipboard.gui.DownloadImageView;
import flipboard.gui.FLToggleImageButton;
import flipboard.model.FeedItem;

/**
 * an item of a section: its image (when it has one), title, text and source, a favorite toggle and
 * an actions popup. Tapping the image runs the transition into the item's detail screen.
 */
public class ImageItemView extends BaseItemView implements View.OnClickListener {
	DownloadImageView imageView;

	public ImageItemView(Context context, FeedItem item) {
		super(context, item);
	}

	/**
	 * the first image the item has, or null
	 */
	public static String getImageUrl(FeedItem item) {
		// The array order is the preference, from getImage() down to the album image; if every
		// entry is null or empty the result is null, and onBindLayout then hides the image view.
		final String[] urls = {item.getImage(), item.inlineImage, item.previewImage, item.thumbnailImage, item.coverImage, item.posterImage, item.albumImage};
		for (String url : urls) {
			if (url != null && url.length() > 0) {
				return url;
			}
		}
		return null;
	}

	public String getImageUrl() {
		return getImageUrl(item);
	}

	/**
	 * restores the item view after the detail screen opened by the transition has closed
	 */
	public static void onDetailClosed(ImageItemView view) {
		// ImageLoadedRunnable scales the image to 1.15, so any running animation is stopped and
		// the scale set back to 1 before the saved state is refreshed on a later pass of the
		// view's queue.
		view.imageView.animate().cancel();
		view.imageView.setScaleX(1f);
		view.imageView.setScaleY(1f);
		view.post(new SavedStateUpdater(view));
	}

	@Override
	protected int getLayoutResId(int orientation) {
		return R.layout.item_image;
	}

	@Override
	protected void onBindLayout(int width, int orientation) {
		// The view must be created with a FeedActivity as its context, or this cast throws
		// ClassCastException.
		final FeedActivity activity = (FeedActivity) getContext();
		imageView = (DownloadImageView) findViewById(R.id.item_image);
		textView = (TextView) findViewById(R.id.item_text);
		favoriteButton = (FLToggleImageButton) findViewById(R.id.item_favorite);
		final TextView titleView = (TextView) findViewById(R.id.item_title);
		final TextView sourceView = (TextView) findViewById(R.id.item_source);
		final View popupContent = View.inflate(getContext(), R.layout.item_action_popup, null);
		final TextView popupSource = (TextView) popupContent.findViewById(R.id.action_source);
		actionPopup = new ActionPopup(popupContent);
		actionPopup.setOnDismissListener(new ActionPopup.OnDismissListener() {
			@Override
			public void onDismiss() {
				new SavedStateUpdater(ImageItemView.this).run();
			}
		});

		titleView.setText(item.title);
		// With section info, the source shows the section and the popup offers more from it;
		// without it, the feed title is shown and the popup's source entry is hidden.
		if (item.sectionInfo != null && item.sectionInfo.title != null) {
			sourceView.setText(item.sectionInfo.title.toString());
			popupSource.setText(getContext().getString(R.string.item_more_from, item.sectionInfo.title.toString()));
		}
		else {
			sourceView.setText(item.feedTitle);
			popupSource.setVisibility(View.GONE);
		}
		imageView.setVisibility(getImageUrl() == null ? View.GONE : View.VISIBLE);
		// primaryItem, not item, decides whether favoriting is offered, and the inline and popup
		// favorite buttons share that visibility.
		final int favoriteVisibility = primaryItem.isFavoritable() ? View.VISIBLE : View.GONE;
		favoriteButton.setVisibility(favoriteVisibility);
		popupContent.findViewById(R.id.favorite_button).setVisibility(favoriteVisibility);
		// mute and block rules live in the user state, which only a signed-in user has
		popupContent.findViewById(R.id.action_menu).setVisibility(flipboard.data.DatabaseWriter.instance.getUser().hasUserState() ? View.VISIBLE : View.GONE);
		imageView.setOnClickListener(this);

		// The inline listener gets the source view only when there is section info, and gets no
		// share, comments or menu button; the popup listener gets every popup control.
		final ItemActionClickListener inline = new ItemActionClickListener(this, titleView, actionPopup, activity, item, item.sectionInfo != null ? sourceView : null, item.sectionInfo, null, favoriteButton, null, null);
		titleView.setOnClickListener(inline);
		sourceView.setOnClickListener(inline);
		favoriteButton.setOnClickListener(inline);
		final ItemActionClickListener popup = new ItemActionClickListener(this, popupContent.findViewById(R.id.action_open), actionPopup, activity, item, popupSource, item.sectionInfo,
				(ImageButton) popupContent.findViewById(R.id.action_share), (FLToggleImageButton) popupContent.findViewById(R.id.favorite_button),
				(ImageButton) popupContent.findViewById(R.id.action_comments), (ImageButton) popupContent.findViewById(R.id.action_menu));
		for (int id : new int[] {R.id.action_open, R.id.action_source, R.id.action_share, R.id.favorite_button, R.id.action_comments, R.id.action_menu}) {
			popupContent.findViewById(id).setOnClickListener(popup);
		}
		findViewById(R.id.item_actions).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				post(new SavedStateUpdater(ImageItemView.this));
				actionPopup.showAsDropDown(v);
			}
		});
	}

	@Override
	protected void onLayoutReady() {
		// Item text is HTML, reduced here to trimmed plain text; a null text is passed on as null.
		new TextUpdater(this, item.text == null ? null : Html.fromHtml(item.text, Html.FROM_HTML_MODE_LEGACY).toString().trim()).run();
		new SavedStateUpdater(this).run();
	}

	/**
	 * a tap on the image: once the image is there, the transition opens the detail screen
	 */
	@Override
	public void onClick(View v) {
		final TransitionImageListener listener = new TransitionImageListener(this, imageView);
		if (imageView.isLoaded()) {
			listener.onLoaded();
		}
		else {
			// The listener is registered before the url is cleared and set again, so it is in
			// place when the load reports.
			imageView.setLoadListener(listener);
			imageView.setImageUrl(null);
			imageView.setImageUrl(getImageUrl());
		}
	}

	@Override
	public void markRead() {
		// Only an item that allows it is marked, and only once; the section, if any, is flagged
		// dirty.
		if (item.canMarkRead && !item.isRead) {
			item.isRead = true;
			if (section != null) {
				section.setDirty(true);
			}
		}
	}

	@Override
	public boolean isRead() {
		return item.isRead;
	}

	@Override
	public void onAttach() {
		if (imageView != null) {
			imageView.setImageUrl(getImageUrl());
		}
	}

	@Override
	public void onDetach() {
		if (imageView != null) {
			// Clearing the load listener keeps a load that ends after detaching from reaching the
			// transition listener.
			imageView.setLoadListener(null);
		}
		if (actionPopup != null) {
			actionPopup.dismiss();
		}
	}
}
