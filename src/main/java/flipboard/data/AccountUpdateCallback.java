/*
 * Applies the server reply to an account update onto the current user in place. It then hands that
 * user to setUser, syncs it, reports SUCCEEDED and broadcasts FLIPBOARD_ACCOUNT_UPDATED; failures
 * are mapped as for account creation.
 */
package flipboard.data;

import flipboard.app.R;
import flipboard.model.UserInfo;
import flipboard.util.Log;
import flipboard.util.Observer;

final class AccountUpdateCallback extends AbstractRequestCallback {

	final DatabaseWriter manager;
	final Observer listener;
	
	AccountUpdateCallback(DatabaseWriter manager, Observer listener){
		super();
		this.manager = manager;
		this.listener = listener;
	}
	
    @Override
    public final void onSuccess(final Object result) {
        // A user without an id takes the one the server gave the account, keeping its sections.
        if (!this.manager.currentUser.hasUid()) {
            this.manager.currentUser.setUid(String.valueOf(((UserInfo)result).userId));
        }
        this.manager.currentUser.replaceAccounts(((UserInfo)result).accounts, ((UserInfo)result).readLaterAccounts);
        // setUser is passed the manager's current user itself, now carrying the new uid and
        // accounts.
        this.manager.setUser(this.manager.currentUser);
        this.manager.currentUser.sync();
        // The listener is told before the event bus observers.
        this.listener.onEvent(this.manager, AccountOperationResult.SUCCEEDED, null);
        this.manager.eventBus.notifyObservers(FlipboardEvent.FLIPBOARD_ACCOUNT_UPDATED, this.manager.currentUser);
    }   

    @Override
    public final void onFailure(int code, String message) {
        Log.main.warning("failure [%s]: %s", code, message);
        if (!flipboard.app.NetworkManager.instance.isConnected()) {
            message = this.manager.appContext.getResources().getString(R.string.network_unavailable);
            code = 0;
        }
        // Offline failures are forced to code 0 above, so they always take the FAILED_WITH_MESSAGE
        // branch with the network_unavailable text.
        if (code == 0) {
            this.listener.onEvent(this.manager, AccountOperationResult.FAILED_WITH_MESSAGE, message);
        }
        else {
            this.listener.onEvent(this.manager, AccountOperationResult.FAILED, message);
        }
    }
}
