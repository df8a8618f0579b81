package flipboard.gui;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import flipboard.app.R;

/**
 * The content of an empty TOC cell: the number of the page it is on.
 */
public class TileFrameContent extends TextView {

	final TileFrame frame;

	public TileFrameContent(TileFrame frame, Context context) {
		super(context);
		this.frame = frame;
		setGravity(Gravity.CENTER);
		setBackgroundResource(R.color.toc_empty_cell);
		setTextColor(0xff666666);
	}

	public void setPageIndex(int pageIndex) {
		setText(pageIndex < 0 ? "" : String.valueOf(pageIndex + 1));
	}
}
