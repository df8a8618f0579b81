package flipboard.model;

import java.util.Map;

import flipboard.io.Token;

/** A section found by a search. */
public class SectionResult extends DataObject {
    private static final long serialVersionUID = 1L;
    public Token remoteId;
    public Token unreadRemoteId;
    public Token name;
    public Token title;
    public Token subtitle;
    public Token description;
    public Token service;
    public Token imageUrl;
    public String contentType;
    public Map properties;
}
