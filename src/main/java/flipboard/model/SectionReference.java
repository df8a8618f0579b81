package flipboard.model;

import flipboard.io.Token;

/**
 * Names a section: an item's source section, or the section info at the start of a feed.
 */
public class SectionReference extends DataObject {
    private static final long serialVersionUID = 1L;
    public Token remoteId;
    public Token unreadRemoteId;
    public Token title;
    public Token imageUrl;
    public Token service;
    public boolean isPrivate;
}
