/*
 * Handles the reply to a state upload. On success the uploaded state becomes the store's state
 * with the server's new revision, is saved, sync succeeds, and each section's position is reset to
 * its list index. On a rejection with server metadata, timestamps decide. A server copy modified
 * at or after the request time is applied. Otherwise the local state is re-pushed with the
 * server's revision, or success is reported when retry is off. A rejection without metadata is a
 * failure.
 */
package flipboard.data;

import flipboard.model.UserState;

import java.util.Date;

final class PutStateCallback implements ResponseCallback
{	
	/**
	 * When true, one re-push is allowed; that re-push passes false, so a second conflict cannot
	 * loop.
	 */
	final boolean pushLocalState;
	
	
	final UserState state;
	
	
	
	/**
	 * Request time in milliseconds, compared with the server's modified time.
	 */
	final long startTime;
	
	
	final User store;
	
	PutStateCallback(User user, UserState userState, long requestTime, boolean retry)
	{
		store = user;
		state = userState;
		startTime = requestTime;
		pushLocalState = retry;
	}

	
	@Override
	public final void onSuccess(Object response)
	{
		UserState resp = (UserState)response;
		if (resp.success) {
			// The state that was sent, not the reply, becomes local state; only the revision comes
			// from the reply.
			store.userState = state;
			User.log.debug("put state succeeded: revision %s => %s", store.userState.meta.revision, resp.newRevision);
			store.userState.meta.revision = resp.newRevision;
			store.saveUserState();
			store.setSyncStatus(SyncEvent.SYNC_SUCCEEDED);
			// The list order is taken as authoritative, and only sections whose stored position
			// differs are updated.
			for (int i = store.sections.size(); --i >= 0;) {
				FeedSection sec = (FeedSection) store.sections.get(i);
				if (sec.getPosition() != i) {
					sec.setPosition(i);
				}
			}

			return;
		}

		User.log.debug("put state failed: %s", resp);
		if (resp.meta != null) {
			// modified is scaled from seconds to milliseconds: modified 1000 against startTime
			// 999500 gives delta 500, so the server copy wins.
			long delta = resp.meta.modified * 1000L - startTime;
			if (delta >= 0L) {
				User.log.debug("going with server version: %s vs %s", new Date(resp.meta.modified), new Date(startTime));
				User.log.debug("and here is the server version: %s", resp);
				// applyUserState tells whether a section was added, not whether it applied, so
				// success is reported either way (as GetStateCallback does).
				store.applyUserState(resp);
				store.setSyncStatus(SyncEvent.SYNC_SUCCEEDED);
			} else {
				User.log.debug("going with our version: %s vs %s", new Date(resp.meta.modified), new Date(startTime));

				if (pushLocalState) {
					state.setRevision(resp.getRevision());
					store.pushState(state, System.currentTimeMillis(), false);
				} else {
					store.setSyncStatus(SyncEvent.SYNC_SUCCEEDED);
				}
			}
		} else {
			onFailure(String.valueOf(resp.errorMessage));
		}
	}

	
	@Override
	public final void onFailure(String failureMessage)
	{
		User.log.debug("PutState failure: %s", failureMessage);
		store.setSyncStatus(SyncEvent.SYNC_FAILED);
	}
}
