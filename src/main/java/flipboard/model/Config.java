package flipboard.model;

import java.util.Map;

import flipboard.io.Token;

/** config.json, after its idiom and variant overrides are merged. */
public class Config extends DataObject {
    private static final long serialVersionUID = 1L;
    public Map idioms;
    public Map variants;
    public Token appStoreUrl;
    public String rssHtmlUrl;
    public String rssCssUrl;
    public FeedItem helpItem;
    public FeedItem loginHelpItem;
}
