package flipboard.json;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object: event data, request parameters, config maps and small key-value blobs.
 * toString() gives the JSON text.
 */
public final class JsonMap {
    JSONObject json;

    public JsonMap() {
        this(new JSONObject());
    }

    public JsonMap(JSONObject json) {
        this.json = json;
    }

    /** False when absent or not a boolean. */
    public boolean getBoolean(String key) {
        return this.json.optBoolean(key, false);
    }

    /** Null when absent or JSON null. */
    public String getString(String key) {
        return this.json.isNull(key) ? null : this.json.optString(key);
    }

    /** Follows a dotted path of nested objects, e.g. "idioms.aphone"; null when any step is missing. */
    public JsonMap getMap(String path) {
        JSONObject node = this.json;
        for (String key : path.split("\\.")) {
            node = node.optJSONObject(key);
            if (node == null) {
                return null;
            }
        }
        return new JsonMap(node);
    }

    public JsonMap put(String key, Object value) {
        try {
            this.json.put(key, value instanceof JsonMap ? ((JsonMap) value).json : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    /** Copies every key of the other map over this one; a null map adds nothing. */
    public void putAll(JsonMap other) {
        if (other != null) {
            for (Iterator<String> keys = other.json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                put(key, other.json.opt(key));
            }
        }
    }

    public Object remove(String key) {
        return this.json.remove(key);
    }

    /** Replaces the content with the JSON object in the bytes; null or unreadable bytes leave it empty. */
    public void load(byte[] data) {
        this.json = new JSONObject();
        if (data != null) {
            try {
                this.json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            } catch (JSONException e) {
                flipboard.util.Log.main.warning("unreadable metadata: %-E", e);
            }
        }
    }

    public byte[] toBytes() {
        return toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof JsonMap) || ((JsonMap) o).json.length() != this.json.length()) {
            return false;
        }
        JSONObject other = ((JsonMap) o).json;
        for (Iterator<String> keys = this.json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!other.has(key) || !String.valueOf(this.json.opt(key)).equals(String.valueOf(other.opt(key)))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.json.length();
    }

    @Override
    public String toString() {
        return this.json.toString();
    }
}
