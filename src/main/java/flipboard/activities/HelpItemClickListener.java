package flipboard.activities;

import android.content.DialogInterface;
import android.content.Intent;

import flipboard.model.FeedItem;

/**
 * Opens the config's help item in DetailActivity.
 */
final class HelpItemClickListener implements DialogInterface.OnClickListener {
	HelpItemClickListener(DialogRunnable outer, FeedItem item) {
		this.outer = outer;
		this.item = item;
	}

	public final void onClick(DialogInterface dialog, int which) {
		FlipboardActivity activity = this.outer.outer.activity;
		activity.startActivity(new Intent(activity, DetailActivity.class).putExtra("detail_open_url", activity.flipboardManager.getDetailUrl(this.item)));
	}

	final DialogRunnable outer;
	final FeedItem item;
}
