package flipboard.data;

/**
 * Events on SectionManager.observers telling the TOC what to rebuild.
 */
public enum SectionsEvent {
    TOPLEVEL_INVALIDATED, SERVICES_INVALIDATED, SECTIONS_RESET, SECTIONS_INVALIDATED, FLIPBOARD_ACCOUNT_UPDATED
}
