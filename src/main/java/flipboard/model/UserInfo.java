package flipboard.model;

import java.util.List;

/**
 * The server's answer to a sign-in, account change or user sync: the user id, the linked and
 * read-later accounts, and in items the user's state.
 */
public class UserInfo extends DataObject {
    private static final long serialVersionUID = 1L;
    public int userId;
    public List<AccountInfo> accounts;
    public List<AccountInfo> readLaterAccounts;
    public List<UserState> items;

    /** The user info itself: the server sends it unwrapped. */
    public UserInfo unwrap() {
        return this;
    }
}
