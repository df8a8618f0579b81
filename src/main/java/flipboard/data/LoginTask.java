package flipboard.data;

import flipboard.util.Observer;

/**
 * A sign-in to a service (DatabaseWriter.loginService). The listener hears the service's key, then
 * (through SectionSyncTask and AccountUpdateCallback) onEvent(manager, AccountOperationResult,
 * message) when the account is attached to the user, or onError when the sign-in failed.
 */
public final class LoginTask {
    /** the sign-in screen's side of a service sign-in */
    public interface Listener extends Observer {
        void onKeyReceived(String key);

        void onError(String message);
    }

    final String service;
    final String userName;
    final String password;
    final String extra;
    final Listener listener;

    LoginTask(String service, String userName, String password, String extra, Listener listener) {
        this.service = service;
        this.userName = userName;
        this.password = password;
        this.extra = extra;
        this.listener = listener;
    }
}
