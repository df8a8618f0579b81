/*
 * Help button handler for the switch-account prompt. It opens the login help item's detail URL in
 * DetailActivity with use_wide_viewport set to true, while the login-error help uses false.
 */
package flipboard.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import flipboard.model.FeedItem;

final class SwitcharooDetailListener implements DialogInterface.OnClickListener {
	SwitcharooDetailListener(SwitcharooRunnable outer, FeedItem item) {
		this.outer = outer;
		this.item = item;
	}

	public final void onClick(DialogInterface dialog, int which) {
		Uri.parse(this.outer.session.getDetailUrl(this.item));
		this.outer.outer.outer.activity.startActivity(new Intent(this.outer.outer.outer.activity, DetailActivity.class).putExtra("detail_open_url", this.outer.session.getDetailUrl(this.item)).putExtra("use_wide_viewport", true));
	}

	final SwitcharooRunnable outer;
	final FeedItem item;
}
