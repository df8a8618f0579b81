package flipboard.activities;

import flipboard.util.ResultCallback;

final class FlagCallback implements ResultCallback {
	FlagCallback(FlipboardActivity a) {
		this.activity = a;
	}

	public final void onResult(Object sender, Object newValue, Object oldValue) {
		// Only a true new value triggers a refresh; false is ignored.
		if (((Boolean) newValue).booleanValue()) {
			this.activity.refreshFlags();
		}
	}

	final FlipboardActivity activity;
}
