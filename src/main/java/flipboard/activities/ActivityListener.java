package flipboard.activities;

/**
 * Holds the screen that DialogRunnable shows its alert on.
 */
final class ActivityListener {
	ActivityListener(FlipboardActivity a) {
		this.activity = a;
	}

	final FlipboardActivity activity;
}
