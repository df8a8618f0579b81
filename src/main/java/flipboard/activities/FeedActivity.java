package flipboard.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.SparseArray;

import flipboard.app.R;
import flipboard.data.FeedSection;
import flipboard.data.User;
import flipboard.gui.ActionPopup;
import flipboard.model.FeedItem;
import flipboard.model.SectionReference;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * base of the screens that show items: the actions the item views call
 */
public class FeedActivity extends FlipboardActivity {
	static final String FAVORITES_KEY = "favorite_items";
	private final SparseArray<ActivityResultListener> resultListeners = new SparseArray<ActivityResultListener>();

	/**
	 * the section whose items this screen shows, if any
	 */
	protected FeedSection getSection() {
		return null;
	}

	/**
	 * called after an action changed which items are shown (a mute or block)
	 */
	protected void onItemsChanged() {
	}

	/**
	 * opens the detail screen of item (or, when null, of viewItem, the item of the tapped view)
	 */
	public void openItemDetail(FeedItem viewItem, FeedItem item, FeedSection section) {
		section.setPendingItem(item != null ? item : viewItem);
		startActivity(new Intent(this, DetailActivity.class).putExtra("sid", section.getRemoteKey()));
	}

	public void openSection(FeedSection section) {
		startActivity(section.createIntent(this));
	}

	/**
	 * the item's web page: its source, else its link
	 */
	static String link(FeedItem item) {
		return item.sourceURL != null ? item.sourceURL : item.linkURL;
	}

	/**
	 * offers the item's title and link to the apps that can send text
	 */
	public void share(FeedItem item, SectionReference source, ActionPopup popup) {
		popup.dismiss();
		final String link = link(item);
		StringBuilder text = new StringBuilder(item.title != null ? item.title : "");
		if (source != null && source.title != null) {
			text.append(" (").append(source.title).append(')');
		}
		if (link != null) {
			text.append('\n').append(link);
		}
		final Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, item.title)
				.putExtra(Intent.EXTRA_TEXT, text.toString());
		startActivity(Intent.createChooser(send, getString(R.string.share_chooser_title)));
	}

	public boolean isFavorite(FeedItem item) {
		return item.id != null && flipboardManager.prefs.getStringSet(FAVORITES_KEY, new HashSet<String>()).contains(item.id);
	}

	/**
	 * adds the item (the one a status update refers to) to the favorites kept in the preferences, or removes it
	 */
	public void toggleFavorite(FeedItem viewItem) {
		final FeedItem item = viewItem.getPrimaryItem();
		if (item.id == null || !item.isFavoritable()) {
			return;
		}
		final Set<String> favorites = new HashSet<String>(flipboardManager.prefs.getStringSet(FAVORITES_KEY, new HashSet<String>()));
		final boolean added = favorites.add(item.id);
		if (!added) {
			favorites.remove(item.id);
		}
		flipboardManager.prefs.edit().putStringSet(FAVORITES_KEY, favorites).apply();
		showToast(getString(added ? R.string.favorite_added : R.string.favorite_removed));
	}

	/**
	 * lists the item's comments, author and text
	 */
	public void showComments(FeedItem item) {
		final List<FeedItem> comments = item.comments;
		final StringBuilder text = new StringBuilder();
		if (comments != null) {
			for (FeedItem comment : comments) {
				if (text.length() > 0) {
					text.append("\n\n");
				}
				text.append(comment.author != null ? comment.author : "").append(": ").append(comment.text != null ? comment.text : "");
			}
		}
		showDialog(new AlertDialog.Builder(this).setTitle(R.string.comments_title)
				.setMessage(text.length() > 0 ? text.toString() : getString(R.string.no_comments))
				.setPositiveButton(R.string.ok_button, null));
	}

	/**
	 * the item's mute and block actions
	 */
	public void showMenu(final FeedItem item) {
		final boolean canBlock = item.authorId != null;
		final CharSequence[] labels = canBlock ? new CharSequence[] {getString(R.string.menu_mute_source), getString(R.string.menu_block_author)}
				: new CharSequence[] {getString(R.string.menu_mute_source)};
		showDialog(new AlertDialog.Builder(this).setItems(labels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final User user = flipboardManager.getUser();
				if (which == 0) {
					user.muteItem(item, getSection());
				}
				else {
					user.blockAuthor(item);
				}
				onItemsChanged();
			}
		}));
	}

	/**
	 * starts the activity for a result that is handed to the listener
	 */
	public void startForResult(Intent intent, int requestCode, ActivityResultListener listener) {
		resultListeners.put(requestCode, listener);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		final ActivityResultListener listener = resultListeners.get(requestCode);
		if (listener != null) {
			resultListeners.remove(requestCode);
			listener.onActivityResult(requestCode, resultCode, data);
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
