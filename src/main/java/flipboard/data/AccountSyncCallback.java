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
	public final void onSuccess(final Object o) {
		final UserInfo info = (UserInfo)o;
		final String str = String.valueOf(info.userId);
		final User user = new User(str);
		user.replaceAccounts(info.accounts, info.readLaterAccounts);
		this.manager.setUser(user);
		// The listener hears of success only after the new user's sync ends, through
		// SyncResultListener.
		user.syncWithCallback(new SyncResultListener(this));
	}

	@Override
	public final void onCancel() {
		final String s = this.manager.appContext.getResources().getString(R.string.request_failed);
		this.listener.onEvent(this.manager, AccountOperationResult.FAILED, s);
	}

	@Override
	public final void onFailure(int n, String string) {
        final Resources res = this.manager.appContext.getResources();
        // 1102 is reported with the login-rejected text, and 2100 as SWITCHAROO with no text.
        if (n == 1102) {
        	string = res.getString(R.string.login_rejected);
            this.listener.onEvent(this.manager, AccountOperationResult.FAILED, string);
        }
        else if (n == 2100) {
            this.listener.onEvent(this.manager, AccountOperationResult.SWITCHAROO, null);
        }
        else {
            // Any other code picks the login-failed text by connectivity, one text for online and
            // one for offline.
            if (flipboard.app.NetworkManager.instance.isConnected()) {
            	string = res.getString(R.string.login_failed);
            }
            else {
            	string = res.getString(R.string.login_failed_offline);
            }
            this.listener.onEvent(this.manager, AccountOperationResult.FAILED, string);
        }
	}
}
