package flipboard.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.io.File;

/**
 * Small helpers around views, files, intents and locations.
 */
public final class AndroidUtil {
	/** A fix this much older or newer than another counts as older or newer outright. */
	private static final long SIGNIFICANT_AGE_MS = 2 * 60 * 1000;

	/**
	 * Total size in bytes of a file, or of every file below a folder; 0 for null or a missing path.
	 */
	public static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	/**
	 * Logs the view tree below view, one line per view, indented by depth.
	 */
	public static void dumpViews(View view) {
		dumpViews(view, 0);
	}

	private static void dumpViews(View view, int depth) {
		if (view == null) {
			return;
		}
		StringBuilder indent = new StringBuilder();
		for (int i = 0; i < depth; i++) {
			indent.append("  ");
		}
		Log.main.info("%s%s id=%s %dx%d at %d,%d visibility=%s", indent, view.getClass().getName(), view.getId(), view.getWidth(), view.getHeight(), view.getLeft(), view.getTop(), view.getVisibility());
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dumpViews(group.getChildAt(i), depth + 1);
			}
		}
	}

	/**
	 * The nearest ancestor of view that is an instance of type, or null when there is none.
	 */
	public static Object findParent(View view, Class<?> type) {
		ViewParent parent = view == null ? null : view.getParent();
		while (parent != null) {
			if (type.isInstance(parent)) {
				return parent;
			}
			parent = parent.getParent();
		}
		return null;
	}

	/**
	 * Calls callback with the nearest ancestor of view of the given type, if there is one.
	 */
	public static void withParent(View view, Class<?> type, Callback callback) {
		Object parent = findParent(view, type);
		if (parent != null) {
			callback.accept(parent);
		}
	}

	public static int dpToPx(int dp, Context context) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}

	/**
	 * Scales view from one factor to another over durationMs; a duration of 0 sets the scale at once.
	 */
	public static void animateScale(View view, float from, float to, int durationMs) {
		view.animate().cancel();
		if (durationMs <= 0) {
			view.setScaleX(to);
			view.setScaleY(to);
			return;
		}
		view.setScaleX(from);
		view.setScaleY(from);
		view.animate().scaleX(to).scaleY(to).setDuration(durationMs).start();
	}

	public static boolean canHandleIntent(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	/**
	 * The better of a new fix and the current best one: a much newer fix wins, a much older one
	 * loses; otherwise the more accurate wins, or the newer when it is not much less accurate and
	 * comes from the same provider.
	 */
	public static Location pickBetterLocation(Location location, Location current) {
		if (current == null) {
			return location;
		}
		if (location == null) {
			return current;
		}
		long timeDelta = location.getTime() - current.getTime();
		if (timeDelta > SIGNIFICANT_AGE_MS) {
			return location;
		}
		if (timeDelta < -SIGNIFICANT_AGE_MS) {
			return current;
		}
		float accuracyDelta = location.getAccuracy() - current.getAccuracy();
		if (accuracyDelta < 0) {
			return location;
		}
		boolean sameProvider = location.getProvider() == null ? current.getProvider() == null : location.getProvider().equals(current.getProvider());
		if (timeDelta > 0 && (accuracyDelta == 0 || (accuracyDelta <= 200 && sameProvider))) {
			return location;
		}
		return current;
	}
}
