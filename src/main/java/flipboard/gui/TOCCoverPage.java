package flipboard.gui;

import android.content.Context;

import flipboard.data.FeedSection;

/**
 * The first TOC page: the cover tile with the cover stories, filling the page.
 */
public class TOCCoverPage extends TOCPage {

	final CoverTileContainer cover;

	public TOCCoverPage(Context context, CoverTileContainer cover) {
		super(context, 0);
		this.columns = this.rows = 1;
		this.cover = cover;
		addView(cover);
	}

	/** Rebuilds the cover story text; may be called from any thread. */
	public void update(FeedSection section) {
		post(new Runnable() {
			@Override
			public void run() {
				if (cover.frontTile != null) cover.frontTile.updateContent();
			}
		});
	}
}
