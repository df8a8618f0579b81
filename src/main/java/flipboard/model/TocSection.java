package flipboard.model;

import java.util.Map;

/**
 * The stored descriptor of a TOC section; also the section entries of a UserState.
 */
public class TocSection extends DataObject {
    private static final long serialVersionUID = 1L;
    public String remoteId;
    public String unreadRemoteId;
    public String name;
    public String title;
    public String subtitle;
    public String description;
    public String service;
    public String screenName;
    public String imageUrl;
    public String contentType;
    public boolean isPrivate;
    public Map properties;
}
