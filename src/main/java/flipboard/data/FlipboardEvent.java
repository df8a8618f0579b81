package flipboard.data;

/**
 * Events on DatabaseWriter.eventBus: account changes made through the manager and the current
 * user's section and account changes, which UserEventHandler turns into SectionsEvents.
 */
public enum FlipboardEvent {
    FLIPBOARD_ACCOUNT_CREATED, FLIPBOARD_ACCOUNT_UPDATED, ADD_ACCOUNT, REMOVE_ACCOUNT, SECTIONS_CHANGED, RESET_SECTIONS
}
