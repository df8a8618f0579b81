package flipboard.model;

/** A linked account as the server lists it; userId is the user's id on that service. */
public class AccountInfo extends DataObject {
    private static final long serialVersionUID = 1L;
    public String service;
    public String userId;
    public String name;
    public String screenName;
    public String email;
    public String image;
    public String profile;
}
