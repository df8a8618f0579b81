package flipboard.data;

import flipboard.json.JsonMap;
import flipboard.model.AccountInfo;

/**
 * A service account linked to the user, stored in the accounts table. serviceId is the user's id
 * on that service.
 */
public final class Account {
    public int id;
    public String service;
    public String serviceId;
    public String name;
    public String screenName;
    public String email;
    public String image;
    public String profile;
    public final JsonMap metaData = new JsonMap();
    public boolean readLater;

    Account(int id) {
        this.id = id;
    }

    Account(AccountInfo info) {
        this(info, false);
    }

    Account(AccountInfo info, boolean readLater) {
        this.service = info.service;
        this.serviceId = info.userId;
        this.name = info.name;
        this.screenName = info.screenName;
        this.email = info.email;
        this.image = info.image;
        this.profile = info.profile;
        this.readLater = readLater;
        if (readLater) {
            // kept in the stored metaData so the flag survives a restart
            this.metaData.put("readLater", true);
        }
    }

    /** "service:serviceId", the key of User.accounts. */
    public String getKey() {
        return this.service + ":" + this.serviceId;
    }

    @Override
    public String toString() {
        return "Account[id=" + this.id + ", " + getKey() + ", name=" + this.name + (this.readLater ? ", read later]" : "]");
    }
}
