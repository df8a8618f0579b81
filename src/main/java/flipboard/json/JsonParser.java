/*
 * Turns JSON text into typed objects by walking the parsed tree with reflection. parse tokenizes
 * the text once and hands the root value to convert. convert recurses through nested values,
 * guided by the declared Java type of each target, so a list's type argument or a field's generic
 * type decides how the next level is read. Any parse or reflection failure comes out as an
 * IOException naming the target type.
 */
package flipboard.json;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import flipboard.io.Token;
import flipboard.model.Config;
import flipboard.model.PopularSearches;
import flipboard.model.Service;
import flipboard.model.ServiceCatalog;

/**
 * Reads JSON text into a JsonMap or into model objects: each key fills the public field of the
 * same name; unknown keys are skipped. Lists take their element type from the field's type.
 */
public final class JsonParser {
    private final String text;

    public JsonParser(byte[] data) {
        this(new String(data, StandardCharsets.UTF_8));
    }

    public JsonParser(String text) {
        this.text = text;
    }

    public JsonMap parseMap() throws IOException {
        return parse(JsonMap.class);
    }

    public Config parseConfig() throws IOException {
        return parse(Config.class);
    }

    public ServiceCatalog parseServices() throws IOException {
        return parse(ServiceCatalog.class);
    }

    public PopularSearches parsePopularSearches() throws IOException {
        return parse(PopularSearches.class);
    }

    public <T> T parse(Class<T> type) throws IOException {
        try {
            // nextValue reads only the first JSON value of the text; type.cast checks convert's
            // result against the requested class.
            return type.cast(convert(new JSONTokener(this.text).nextValue(), type));
        } catch (JSONException | ReflectiveOperationException | RuntimeException e) {
            throw new IOException("bad JSON for " + type.getSimpleName() + ": " + e, e);
        }
    }

    static Object convert(Object json, Type type) throws JSONException, ReflectiveOperationException {
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        // Both Java null and JSON null yield null, whatever the target type.
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (raw == String.class) {
            return json.toString();
        }
        if (raw == Token.class) {
            return Token.of(json.toString());
        }
        // A service given as a bare string id becomes a Service with that id; a JSON object falls
        // through to the field-by-field fill below.
        if (raw == Service.class && json instanceof String) {
            return Service.fromId((String) json);
        }
        if (raw == boolean.class || raw == Boolean.class) {
            // Text is read with Boolean.valueOf, so only "true" in any letter case gives true.
            return json instanceof Boolean ? json : Boolean.valueOf(json.toString());
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            // Numbers pass through double, and the int cast truncates: 3.9 becomes 3.
            double n = json instanceof Number ? ((Number) json).doubleValue() : Double.parseDouble(json.toString());
            if (raw == int.class || raw == Integer.class) {
                return (int) n;
            }
            return raw == long.class || raw == Long.class ? (Object) (long) n : (Object) n;
        }
        if (raw == JsonMap.class) {
            return new JsonMap((JSONObject) json);
        }
        if (List.class.isAssignableFrom(raw)) {
            // A raw List gives Object elements, which come back as maps, lists or plain values.
            Type element = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<Object>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i), element));
            }
            return list;
        }
        if (raw == Object.class || Map.class.isAssignableFrom(raw)) {
            if (!(json instanceof JSONObject)) {
                // Under an Object or Map target, an array becomes a list and a scalar is returned
                // as the tokenizer produced it.
                return json instanceof JSONArray ? convert(json, List.class) : json;
            }
            Map<String, Object> map = new HashMap<String, Object>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, convert(((JSONObject) json).get(key), Object.class));
            }
            return map;
        }
        // Every other target type needs a no-argument constructor.
        Object object = raw.getDeclaredConstructor().newInstance();
        JSONObject fields = (JSONObject) json;
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Field field;
            try {
                // getField finds only public fields, inherited ones included; a key with no such
                // field is skipped.
                field = raw.getField(key);
            } catch (NoSuchFieldException e) {
                continue;
            }
            Object value = convert(fields.get(key), field.getGenericType());
            // A JSON null leaves a primitive field at its default, since setting null on a
            // primitive would fail; static fields are never set.
            if (!Modifier.isStatic(field.getModifiers()) && (value != null || !field.getType().isPrimitive())) {
                field.set(object, value);
            }
        }
        return object;
    }
}
