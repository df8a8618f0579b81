/*
 * Observer for the sign-in sync started by AccountSyncCallback. Both SYNC_SUCCEEDED and
 * SYNC_FAILED report SUCCEEDED to that callback's listener, and any other sync event is ignored.
 */
package flipboard.data;

import flipboard.util.Observer;

final class SyncResultListener implements Observer {

	final AccountSyncCallback parent;
	
	SyncResultListener(AccountSyncCallback parent){
		this.parent = parent;
	}
	
    @Override
    public final void onEvent(final Object sender, final Object event, final Object data) {
        switch ((SyncEvent)event) {
        case SYNC_FAILED:
        case SYNC_SUCCEEDED:
            this.parent.listener.onEvent(this.parent.manager, AccountOperationResult.SUCCEEDED, null);
            break;
        default:
            break;
        }
    }

}
