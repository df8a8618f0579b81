package flipboard.util;

import java.util.Locale;

public final class TextUtil {
    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** Upper-cases the first letter of each word: "google reader" becomes "Google Reader". */
    public static String toTitle(String text) {
        StringBuilder sb = new StringBuilder(text);
        for (int i = 0; i < sb.length(); i++) {
            if (i == 0 || sb.charAt(i - 1) == ' ') {
                sb.setCharAt(i, Character.toUpperCase(sb.charAt(i)));
            }
        }
        return sb.toString();
    }

    /** Turns a URL or key into a safe file name: every character but letters, digits, '.' and '-' becomes '_'. */
    public static String toFileName(String text) {
        return text.replaceAll("[^A-Za-z0-9.-]", "_");
    }
}
