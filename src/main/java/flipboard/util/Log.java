/*
 * Logging helper that adds Throwable-aware specifiers to format strings. format scans each
 * specifier and rewrites %E, %-E or %e into %s when its argument is a Throwable. It also replaces
 * that argument with its stack trace or one-line description before formatting.
 */
package flipboard.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tagged logging through android.util.Log with String.format formatting. A Throwable given for
 * %E is printed with its stack trace, for %-E and %e as its one-line description.
 */
public final class Log {
    public static final Log main = new Log("flipboard");
    /**
     * Groups: explicit index such as "2$", flags, width, precision, date prefix, conversion.
     */
    private static final Pattern SPEC = Pattern.compile("%(\\d+\\$)?([-#+ 0,(<]*)(\\d+)?(\\.\\d+)?([tT])?([a-zA-Z%])");
    private final String tag;

    private Log(String tag) {
        this.tag = tag;
    }

    public static Log forTag(String tag) {
        return new Log(tag);
    }

    public boolean isEnabled() {
        return android.util.Log.isLoggable(this.tag, android.util.Log.DEBUG);
    }

    public void debug(String format, Object... args) {
        android.util.Log.d(this.tag, format(format, args));
    }

    public void info(String format, Object... args) {
        android.util.Log.i(this.tag, format(format, args));
    }

    public void warning(String format, Object... args) {
        android.util.Log.w(this.tag, format(format, args));
    }

    public void error(String format, Object... args) {
        android.util.Log.e(this.tag, format(format, args));
    }

    public void error(Throwable t) {
        android.util.Log.e(this.tag, String.valueOf(t), t);
    }

    static String format(String format, Object... args) {
        if (args == null || args.length == 0) {
            return format;
        }
        // Only the copy is changed, so the caller's array keeps its Throwables.
        Object[] values = args.clone();
        StringBuffer sb = new StringBuffer();
        Matcher m = SPEC.matcher(format);
        int next = 0;
        while (m.find()) {
            char conversion = m.group(6).charAt(0);
            // %% and %n take no argument, so they do not advance the position.
            if (conversion == '%' || conversion == 'n') {
                continue;
            }
            // An explicit "2$" gives index 1; otherwise specifiers take arguments in order.
            int index = m.group(1) != null ? Integer.parseInt(m.group(1).substring(0, m.group(1).length() - 1)) - 1 : next++;
            if ((conversion == 'E' || conversion == 'e') && index < values.length && values[index] instanceof Throwable) {
                Throwable t = (Throwable) values[index];
                boolean full = conversion == 'E' && !m.group(2).contains("-");
                values[index] = full ? android.util.Log.getStackTraceString(t) : t.toString();
                // The whole specifier is replaced, so width is dropped: "%2$-10E" becomes "%2$s".
                m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) != null ? "%" + m.group(1) + "s" : "%s"));
            }
        }
        m.appendTail(sb);
        try {
            return TextUtil.format(sb.toString(), values);
        } catch (java.util.IllegalFormatException e) {
            // a log line with a bad format is still printed, with its raw arguments
            return format + " " + java.util.Arrays.toString(args);
        }
    }
}
