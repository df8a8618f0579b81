package flipboard.data;

/**
 * Hears how RemoteService.fetch ended: onLoadResult(true) for a new copy in the file,
 * onLoadResult(false) when the server's copy was not modified, onError otherwise.
 */
public interface FetchObserver {
    void onLoadResult(boolean modified);

    void onError(String message);
}
