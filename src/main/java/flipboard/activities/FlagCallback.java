package flipboard.activities;

import flipboard.util.Observer;

final class FlagCallback implements Observer {
	FlagCallback(FlipboardActivity a) {
		this.activity = a;
	}

	public final void onEvent(Object sender, Object newValue, Object oldValue) {
		// Only a true new value triggers a refresh; false is ignored.
		if (((Boolean) newValue).booleanValue()) {
			this.activity.refreshFlags();
		}
	}

	final FlipboardActivity activity;
}
