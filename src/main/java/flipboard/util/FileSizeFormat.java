package flipboard.util;

import java.util.Locale;

/**
 * Formats a byte count for people: 512 B, 1.5 KB, 3.2 MB, 1.1 GB.
 */
public final class FileSizeFormat {
	private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

	public static String format(long bytes) {
		if (bytes < 1024) {
			return bytes + " B";
		}
		double size = bytes;
		int unit = 0;
		while (size >= 1024 && unit < UNITS.length - 1) {
			size /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f %s", size, UNITS[unit]);
	}
}
