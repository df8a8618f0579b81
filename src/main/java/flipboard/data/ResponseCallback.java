package flipboard.data;

/** The answer to a server request: the parsed reply, or an error message. */
public interface ResponseCallback {
    void onSuccess(Object response);

    void onFailure(String message);
}
