package flipboard.data;

import flipboard.json.JsonMap;

/**
 * The metaData blob of a section row stored before schema 6: a JSON object of flags such as
 * "isPlaceHolder".
 */
final class LegacyMetaData {
    private final JsonMap values = new JsonMap();

    LegacyMetaData(FeedSection section) {
    }

    /** Null or unreadable data gives no flags. */
    void parse(byte[] data) {
        this.values.load(data);
    }

    boolean getBoolean(String key) {
        return this.values.getBoolean(key);
    }
}
