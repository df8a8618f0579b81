package flipboard.gui.flipping;

import android.view.View;

public final class FlipUtil {

	/** Whether the view (a TOC page) is on screen; false for null. */
	public static boolean isVisible(View view) {
		return view != null && view.isShown();
	}
}
