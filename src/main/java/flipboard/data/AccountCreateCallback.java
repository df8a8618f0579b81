/*
 * Handles the server reply to an account-creation request. A success installs the returned user
 * and accounts, reports SUCCEEDED to the listener and then broadcasts FLIPBOARD_ACCOUNT_CREATED. A
 * failure is reported as FAILED or FAILED_WITH_MESSAGE.
 */
package flipboard.data;

import flipboard.app.R;
import flipboard.model.UserInfo;
import flipboard.util.Log;
import flipboard.util.Observer;

final class AccountCreateCallback extends AbstractRequestCallback {

	final DatabaseWriter manager;
	final Observer listener;
	
	AccountCreateCallback(DatabaseWriter manager, Observer listener){
		super();
		this.manager = manager;
		this.listener = listener;
	}
	
    @Override
    public final void onSuccess(final Object result) {
        final UserInfo info = (UserInfo)result;
        final String uid = String.valueOf(info.userId);
        // A new User is made and synced only when the server id differs from the current uid;
        // userId 42 against uid "42" keeps the existing user.
        if (!uid.equals(this.manager.currentUser.uid)) {
            final User currentUser = new User(uid);
            this.manager.setUser(currentUser);
            currentUser.sync();
        }
        this.manager.currentUser.replaceAccounts(info.accounts, info.readLaterAccounts);
        this.listener.onEvent(this.manager, AccountOperationResult.SUCCEEDED, null);
        this.manager.eventBus.notifyObservers(FlipboardEvent.FLIPBOARD_ACCOUNT_CREATED, this.manager.currentUser);
    }

    @Override
    public final void onFailure(int code, String message) {
        Log.main.warning("failure [%s]: %s", code, message);
        if (!flipboard.app.NetworkManager.instance.isConnected()) {
            message = this.manager.appContext.getResources().getString(R.string.network_unavailable);
            code = 0;
        }
        // Offline failures are forced to code 0 above, so code 500 while offline reports
        // FAILED_WITH_MESSAGE with the network text, while code 500 online reports FAILED.
        if (code == 0) {
            this.listener.onEvent(this.manager, AccountOperationResult.FAILED_WITH_MESSAGE, message);
        }
        else {
            this.listener.onEvent(this.manager, AccountOperationResult.FAILED, message);
        }
    }
    
}
