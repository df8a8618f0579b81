package flipboard.data;

/**
 * The answer to an account request of RemoteService: onSuccess with the reply's UserInfo, or
 * onFailure with the server's code and text (code 0 when the server could not be reached). After
 * cancel() only onCancel is heard.
 */
public abstract class AbstractRequestCallback {
    private volatile boolean canceled;

    public abstract void onSuccess(Object result);

    public abstract void onFailure(int code, String message);

    public void onCancel() {
    }

    public final void cancel() {
        if (!this.canceled) {
            this.canceled = true;
            this.onCancel();
        }
    }

    public final boolean isCanceled() {
        return this.canceled;
    }
}
