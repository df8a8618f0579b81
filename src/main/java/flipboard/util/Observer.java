package flipboard.util;

/**
 * Receives the events an EventSource sends: the source, the event and its value.
 */
public interface Observer {
    void onEvent(Object sender, Object event, Object data);
}
