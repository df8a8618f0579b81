package flipboard.app;

/**
 * App-wide switches. syncAllowed gates the pushes of the user state (SyncTimerTask); while it is
 * off a push stays pending.
 */
public final class AppState {
    public static final AppState instance = new AppState();
    public volatile boolean syncAllowed = true;
}
