package flipboard.content;

import flipboard.model.DataObject;

/**
 * One search result of the server: a section (remoteId, title, service, imageUrl) to open.
 */
public class SearchItem extends DataObject {
    private static final long serialVersionUID = 1L;
    public String remoteId;
    public String title;
    public String service;
    public String imageUrl;

    @Override
    public String toString() {
        return this.title + " (" + this.service + ": " + this.remoteId + ")";
    }
}
