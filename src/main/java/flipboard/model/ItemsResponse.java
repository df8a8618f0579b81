package flipboard.model;

import java.util.List;

/** A server reply carrying items. */
public class ItemsResponse extends DataObject {
    private static final long serialVersionUID = 1L;
    public boolean success;
    public String errorMessage;
    public List<FeedItem> items;
}
