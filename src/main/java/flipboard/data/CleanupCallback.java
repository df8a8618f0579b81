package flipboard.data;

import java.util.List;

/**
 * Wraps a callback so each key is removed from tracker.pending on both success and error.
 */
final class CleanupCallback implements Callback {
	final List keys;
    final Callback callback;
    final RequestTracker tracker;

    private void removePending() {
        for (final flipboard.json.JsonString key : (List<flipboard.json.JsonString>) this.keys) {
            this.tracker.pending.remove(key);
        }
    }

    CleanupCallback(final RequestTracker tracker, final List keys, final Callback callback) {
        this.tracker = tracker;
        this.keys = keys;
        this.callback = callback;
    }

    @Override
	public final void onResult(final Object o) {
        final flipboard.model.ItemsResponse response = (flipboard.model.ItemsResponse)o;
        // The keys are cleared before delegating, so the wrapped callback already sees them gone.
        this.removePending();
        this.callback.onResult(response);
    }
    
    @Override
	public final void onError(final String s) {
        this.removePending();
        this.callback.onError(s);
    }
}
