/*
 * Listener for the debug "Test Search" entry. It only logs each returned item, any error and the
 * completion.
 */
package flipboard.activities;

import flipboard.content.SearchItem;
import flipboard.service.SearchListener;

final class SearchCallback implements SearchListener {
	SearchCallback(DebugMenuClickListener outer) {
		this.outer = outer;
	}

	public final void onComplete() {
		FlipboardActivity.log.info("complete");
	}

	public final void onError(Throwable e) {
		FlipboardActivity.log.warning("Unexpected exception: %E", e);
	}

	public final void onItem(SearchItem item) {
		FlipboardActivity.log.info("received: %s", item);
	}

	final DebugMenuClickListener outer;
}
