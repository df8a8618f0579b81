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
    public final void onSuccess(final Object o) {
        final UserInfo info = (UserInfo)o;
        final String value = String.valueOf(info.userId);
        // When the returned id differs from the current uid, a new User is set and synced; the
        // same id keeps the current user.
        if (!value.equals(this.manager.currentUser.uid)) {
            final User currentUser = new User(value);
            this.manager.setUser(currentUser);
            currentUser.sync();
        }
        this.manager.currentUser.replaceAccounts(info.accounts, info.readLaterAccounts);
        this.listener.onEvent(this.manager, AccountOperationResult.SUCCEEDED, null);
        this.manager.eventBus.notifyObservers(FlipboardEvent.FLIPBOARD_ACCOUNT_CREATED, this.manager.currentUser);
    }

    @Override
    public final void onFailure(int n, String s) {
        Log.main.warning("failure [%s]: %s", n, s);
        // When offline, the server's code and text are replaced by the localized network message
        // and code 0.
        if (!flipboard.app.NetworkManager.instance.isConnected()) {
            s = this.manager.appContext.getResources().getString(R.string.network_unavailable);
            n = 0;
        }
        // Code 0 is reported as FAILED_WITH_MESSAGE, any other code as FAILED, with the same text.
        if (n == 0) {
            this.listener.onEvent(this.manager, AccountOperationResult.FAILED_WITH_MESSAGE, s);
        }
        else {
            this.listener.onEvent(this.manager, AccountOperationResult.FAILED, s);
        }
    }
    
}
