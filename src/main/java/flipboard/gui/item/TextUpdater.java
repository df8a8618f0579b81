package flipboard.gui.item;

import android.view.View;

/**
 * a runnable that shows the given text, or hides the text view when there is none
 */
final class TextUpdater implements Runnable {
	private final BaseItemView itemView;
	private final String text;

	TextUpdater(BaseItemView itemViewBase, String text) {
		itemView = itemViewBase;
		this.text = text;
	}
	@Override
	public final void run() {
		if (text != null && text.length() > 0) {
			itemView.textView.setText(text);
			itemView.textView.setVisibility(View.VISIBLE);
		}
		else {
			itemView.textView.setVisibility(View.INVISIBLE);
			itemView.textView.setText(null);
		}
	}
}
