package flipboard.gui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view of the TOC tiles: the cover story text and the attribution lines.
 */
public class CoverStoryTextView extends TextView {

	public CoverStoryTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Applies a text appearance style resource. */
	public void setStyle(int styleResId) {
		setTextAppearance(getContext(), styleResId);
	}

	public void setFont(Typeface typeface) {
		if (typeface != null) setTypeface(typeface);
	}
}
