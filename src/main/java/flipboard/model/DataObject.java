package flipboard.model;

import java.io.Serializable;

import flipboard.json.JsonWriter;

/**
 * Base of the model objects: they are stored with Java serialization (Serializer/Decoder) and
 * read from the server's JSON by field name (JsonParser). toString() gives the JSON form.
 */
public class DataObject implements Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        return JsonWriter.write(this);
    }
}
