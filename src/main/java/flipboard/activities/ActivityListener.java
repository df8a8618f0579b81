package flipboard.activities;

/**
 * Holds the screen that DialogRunnable shows its alert on.
 */
final class ActivityListener {
	FlipboardActivity activity;
}
