/*
 * Finishes a sign-in request: the server's user is installed and synced, and the listener hears of
 * success only when that sync ends, through SyncResultListener. A cancel or a failure is reported
 * at once with a localized message.
 */
package flipboard.data;

import android.content.res.Resources;

import flipboard.app.R;
import flipboard.model.UserInfo;
import flipboard.util.Observer;

final class AccountSyncCallback extends AbstractRequestCallback {
	
	final DatabaseWriter manager;
	final Observer listener;
	
	AccountSyncCallback(DatabaseWriter manager, Observer listener){
		super();
		this.manager = manager;
		this.listener = listener;
	}
	
	@Override
	public final void onSuccess(final Object result) {
		final UserInfo info = (UserInfo)result;
		final String uid = String.valueOf(info.userId);
		// A fresh User is always built from the reply and given its accounts before setUser, even
		// when its id matches the current user's.
		final User user = new User(uid);
		user.replaceAccounts(info.accounts, info.readLaterAccounts);
		this.manager.setUser(user);
		user.syncWithCallback(new SyncResultListener(this));
	}

	@Override
	public final void onCancel() {
		final String message = this.manager.appContext.getResources().getString(R.string.request_failed);
		this.listener.onEvent(this.manager, AccountOperationResult.FAILED, message);
	}

	@Override
	public final void onFailure(int code, String message) {
        final Resources res = this.manager.appContext.getResources();
        // The server's own message is never passed on: each branch puts in a resource string, and
        // code 2100 sends SWITCHAROO with no message.
        if (code == 1102) {
        	message = res.getString(R.string.login_rejected);
            this.listener.onEvent(this.manager, AccountOperationResult.FAILED, message);
        }
        else if (code == 2100) {
            this.listener.onEvent(this.manager, AccountOperationResult.SWITCHAROO, null);
        }
        else {
            if (flipboard.app.NetworkManager.instance.isConnected()) {
            	message = res.getString(R.string.login_failed);
            }
            else {
            	message = res.getString(R.string.login_failed_offline);
            }
            this.listener.onEvent(this.manager, AccountOperationResult.FAILED, message);
        }
	}
}
