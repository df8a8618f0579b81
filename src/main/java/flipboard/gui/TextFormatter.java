package flipboard.gui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import flipboard.model.FeedItem;

import java.util.List;

/**
 * Builds the cover story text: the headlines of the first cover stories, the first one in bold.
 */
public class TextFormatter {

	static final int MAX_STORIES = 3;

	final Context context;

	public TextFormatter(Context context) {
		this.context = context;
	}

	public CharSequence format(List items) {
		SpannableStringBuilder text = new SpannableStringBuilder();
		if (items == null) return text;
		int count = 0;
		for (Object o : items) {
			FeedItem item = (FeedItem) o;
			String line = headline(item);
			if (line == null) continue;
			if (text.length() > 0) text.append("\n\n");
			int start = text.length();
			text.append(line);
			if (start == 0) text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (++count >= MAX_STORIES) break;
		}
		return text;
	}

	/** The item's title, else its text; null when it has neither. */
	static String headline(FeedItem item) {
		return item.title != null ? item.title : item.text;
	}
}
