/*
 * Turns a byte array written by Java serialization back into one object of the requested type.
 * Each typed reader calls read, which deserializes the whole array with an ObjectInputStream and
 * casts the result. Missing data, an unknown class or an object of another type all surface as
 * IOException, and the stream is closed either way.
 */
package flipboard.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

import flipboard.data.SectionFlags;
import flipboard.model.FeedItem;
import flipboard.model.TocSection;
import flipboard.model.UserState;

/**
 * Reads back what Serializer wrote. A wrong or broken blob gives an IOException.
 */
public final class Decoder {
    private final byte[] data;

    public Decoder(byte[] data) {
        this.data = data;
    }

    public TocSection readTocSection() throws IOException {
        return read(TocSection.class);
    }

    public FeedItem readFeedItem() throws IOException {
        return read(FeedItem.class);
    }

    public SectionFlags readSectionFlags() throws IOException {
        return read(SectionFlags.class);
    }

    public UserState readUserState() throws IOException {
        return read(UserState.class);
    }

    public List readList() throws IOException {
        return read(List.class);
    }

    private <T> T read(Class<T> type) throws IOException {
        if (this.data == null) {
            throw new IOException("no data");
        }
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(this.data));
        try {
            // Each call reads from the start of the array, so one Decoder can be read more than
            // once.
            return type.cast(in.readObject());
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }
}
