package flipboard.activities;

import flipboard.util.Observer;

final class FlagCallback implements Observer {
	FlagCallback(FlipboardActivity activity) {
		this.activity = activity;
	}

	public final void onEvent(Object sender, Object connected, Object wifi) {
		// Only connected = true triggers a refresh; false is ignored.
		if (((Boolean) connected).booleanValue()) {
			this.activity.refreshFlags();
		}
	}

	final FlipboardActivity activity;
}
