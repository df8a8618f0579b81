package flipboard.model;

/** A service by its id, e.g. the one whose sign-in expired. */
public class Service extends DataObject {
    private static final long serialVersionUID = 1L;
    public String id;

    public static Service fromId(String id) {
        Service service = new Service();
        service.id = id;
        return service;
    }
}
