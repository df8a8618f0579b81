package flipboard.io;

import java.io.Serializable;

/**
 * An id or short text from the server, compared by value. It also equals a String with the same
 * text, so a Token finds String-keyed map entries.
 */
public final class Token implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String value;

    private Token(String value) {
        this.value = value;
    }

    /** Null stays null. */
    public static Token of(String value) {
        return value == null ? null : new Token(value);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Token) {
            return this.value.equals(((Token) o).value);
        }
        return o instanceof String && this.value.equals(o);
    }

    @Override
    public int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public String toString() {
        return this.value;
    }
}
