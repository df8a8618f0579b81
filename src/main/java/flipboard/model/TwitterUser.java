package flipboard.model;

import java.util.Map;

import flipboard.io.Token;

/** A Twitter user whose tweets make a section. */
public class TwitterUser extends DataObject {
    private static final long serialVersionUID = 1L;
    public long id;
    public Token name;
    public Token screenName;
    public Token description;
    public Token subtitle;
    public Token imageUrl;
    public Map properties;
}
