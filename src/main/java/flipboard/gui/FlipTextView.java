package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view, usable from layouts.
 */
public class FlipTextView extends TextView {
	public FlipTextView(Context context) {
		super(context);
	}

	public FlipTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
