/*
 * Turns objects into org.json values recursively and returns their text. toJson tests cases in a
 * fixed order: null, then scalar, JsonMap, collection and map, then any other non-DataObject as
 * its text, and last a DataObject field by field.
 */
package flipboard.json;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

import flipboard.model.DataObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes model objects as JSON: their public fields by name, nulls left out. JsonParser.parse
 * reads the same form back.
 */
public final class JsonWriter {
    public static String write(Object object) {
        return String.valueOf(toJson(object));
    }

    static Object toJson(Object o) {
        try {
            if (o == null) {
                // At the top level, write(null) gives the text null.
                return JSONObject.NULL;
            }
            if (o instanceof String || o instanceof Number || o instanceof Boolean) {
                return o;
            }
            if (o instanceof JsonMap) {
                return ((JsonMap) o).json;
            }
            if (o instanceof Collection) {
                JSONArray array = new JSONArray();
                for (Object element : (Collection) o) {
                    array.put(toJson(element));
                }
                return array;
            }
            JSONObject json = new JSONObject();
            if (o instanceof Map) {
                for (Map.Entry entry : ((Map<?, ?>) o).entrySet()) {
                    // Map keys are written as their String.valueOf text.
                    json.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
                }
                return json;
            }
            if (!(o instanceof DataObject)) {
                // Token, enums and other values are written as their text
                return o.toString();
            }
            // getFields gives public fields, inherited ones included; static, transient and null
            // fields are left out, but primitive fields are always written, for example false or
            // 0.
            for (Field field : o.getClass().getFields()) {
                int mod = field.getModifiers();
                Object value = field.get(o);
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && value != null) {
                    json.put(field.getName(), toJson(value));
                }
            }
            return json;
        } catch (JSONException | IllegalAccessException e) {
            // Reflection and JSON errors become an unchecked IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }
}
