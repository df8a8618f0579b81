package flipboard.service;

import flipboard.data.AbstractRequestCallback;

/**
 * A running sign-in or account creation of DatabaseWriter; cancel() makes its callback report the
 * cancel instead of the server's answer.
 */
public final class LoginTask {
    private final AbstractRequestCallback callback;

    public LoginTask(AbstractRequestCallback callback) {
        this.callback = callback;
    }

    public void cancel() {
        this.callback.cancel();
    }
}
