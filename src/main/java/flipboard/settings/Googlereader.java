package flipboard.settings;

/** Settings for Google Reader sections. */
public final class Googlereader {
    /** While set, items Google Reader marks read are not chosen as a section's TOC item. */
    public static boolean indicate_unread = true;
}
