package flipboard.model;

/** A server reply carrying items. */
public class ItemsResponse extends DataObject {
    private static final long serialVersionUID = 1L;
}
