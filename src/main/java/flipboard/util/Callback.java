package flipboard.util;

/**
 * Receives one value, e.g. the parent view found by AndroidUtil.withParent.
 */
public interface Callback {
    void accept(Object value);
}
