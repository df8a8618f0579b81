package flipboard.model;

/** A Twitter list or search used as a section. */
public class TwitterSource extends DataObject {
    private static final long serialVersionUID = 1L;
    public String remoteId;
    public String imageUrl;
    public String description;
    public String screenName;
}
