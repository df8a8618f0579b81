package flipboard.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import flipboard.model.FeedItem;

/**
 * Help button handler for the login-failure alert. It opens the help item's detail URL in
 * DetailActivity with use_wide_viewport set to false.
 */
final class LoginErrorClickListener implements DialogInterface.OnClickListener {
	LoginErrorClickListener(LoginErrorRunnable outer, FeedItem item) {
		this.outer = outer;
		this.item = item;
	}

	public final void onClick(DialogInterface dialog, int which) {
		Uri.parse(this.outer.session.getDetailUrl(this.item));
		// The URL comes from the session's getDetailUrl for the help item; the activity is reached
		// through the error runnable, the result callback and the click listener.
		this.outer.outer.outer.activity.startActivity(new Intent(this.outer.outer.outer.activity, DetailActivity.class).putExtra("detail_open_url", this.outer.session.getDetailUrl(this.item)).putExtra("use_wide_viewport", false));
	}

	final LoginErrorRunnable outer;
	final FeedItem item;
}
