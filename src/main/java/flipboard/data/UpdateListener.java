package flipboard.data;

import flipboard.model.FeedItem;

/**
 * Receives a section's feed as the server streams it: the begin item (section info), each item,
 * then the end item (eof or action) or the failure.
 */
public interface UpdateListener {
    void beginUpdate(FeedItem meta, boolean appending);

    void appendItem(FeedItem item, boolean isNew);

    void endUpdate(FeedItem end);

    void onFailure(Exception e);
}
