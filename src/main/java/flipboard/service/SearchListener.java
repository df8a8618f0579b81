package flipboard.service;

import flipboard.content.SearchItem;

/**
 * Hears a search of RemoteService: each result, then onComplete, or onError.
 */
public interface SearchListener {
    void onItem(SearchItem item);

    void onComplete();

    void onError(Throwable e);
}
