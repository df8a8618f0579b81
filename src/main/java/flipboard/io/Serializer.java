package flipboard.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes model objects (and lists of them) as bytes for BLOB columns and Intent extras; Decoder
 * reads them back.
 */
public final class Serializer {
    public static byte[] toBytes(Object object) throws IOException {
        if (object instanceof List) {
            // sub-lists and other views are not Serializable, so a list is copied first
            object = new ArrayList((List) object);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        out.close();
        return bytes.toByteArray();
    }
}
