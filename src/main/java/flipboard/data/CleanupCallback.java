/*
 * Wraps a ResponseCallback so that the tracker's pending entries for the given tokens are removed
 * before the wrapped callback sees the result, on success and on failure alike.
 */
package flipboard.data;

import java.util.List;

final class CleanupCallback implements ResponseCallback {
	final List keys;
    final ResponseCallback callback;
    final RequestTracker tracker;

    private void removePending() {
        for (final flipboard.io.Token key : (List<flipboard.io.Token>) this.keys) {
            this.tracker.pending.remove(key);
        }
    }

    CleanupCallback(final RequestTracker tracker, final List keys, final ResponseCallback callback) {
        this.tracker = tracker;
        this.keys = keys;
        this.callback = callback;
    }

    @Override
	public final void onSuccess(final Object o) {
        // A success result that is not an ItemsResponse throws ClassCastException here, before any
        // pending entry is removed.
        final flipboard.model.ItemsResponse response = (flipboard.model.ItemsResponse)o;
        this.removePending();
        this.callback.onSuccess(response);
    }
    
    @Override
	public final void onFailure(final String s) {
        this.removePending();
        this.callback.onFailure(s);
    }
}
