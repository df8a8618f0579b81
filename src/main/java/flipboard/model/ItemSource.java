package flipboard.model;

/** Where an item comes from, as shown with it. */
public class ItemSource extends DataObject {
    private static final long serialVersionUID = 1L;
    public String sourceKey;
    public String title;
    public String imageUrl;
}
