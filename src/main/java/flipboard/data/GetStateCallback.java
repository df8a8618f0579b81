/*
 * Reconciles a fetched user state with the store. A reply flagged unsuccessful goes to onFailure,
 * which logs it and reports SYNC_FAILED. An empty reply calls syncState only when local state
 * exists. A revision older than the store's also calls syncState. An equal or newer one is
 * applied, and every section is refreshed when applyUserState returns true.
 */
package flipboard.data;

import flipboard.model.UserState;

final class GetStateCallback implements ResponseCallback
{
	final User store;
	
	
	GetStateCallback(User store)
	{
		this.store = store;
	}

	
	@Override
	public final void onSuccess(Object returned)
	{
		UserState state = (UserState)returned;
		if (!state.success) {
			onFailure(String.valueOf(state.errorMessage));
			return;
		}

		if (state.isEmpty()) {
			if (store.userState != null) {
				store.syncState((SectionAction) null);
			}
		} else if (state.getRevision() < store.getRevision()) {
			store.syncState((SectionAction) null);
		} else  if (store.applyUserState(state))
			store.refreshAllSections(true);
		
		// Success fires even when applyUserState returned false.
		store.setSyncStatus(SyncEvent.SYNC_SUCCEEDED);
	}

	
	@Override
	public final void onFailure(String failureMessage)
	{
		User.log.debug("GetState failure: %s", failureMessage);

		store.setSyncStatus(SyncEvent.SYNC_FAILED);
	}
}
