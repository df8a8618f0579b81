/*
 * Fills the cache settings list with a fixed four rows: row 0 summarizes the download cache, and
 * rows 1 to 3 show the storage location, the cache directory and an action label. Every getView
 * call reads live figures from the DownloadCache singleton and the owning activity's cacheMode and
 * cacheDir, so a redraw shows current values. Row 0 and rows 1 to 3 use separate layouts and are
 * recycled by view type, so each branch reuses the view only when one is passed in.
 */
package flipboard.activities;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import flipboard.app.R;
import flipboard.gui.FlipTextView;
import flipboard.io.DownloadCache;
import flipboard.util.AndroidUtil;
import flipboard.util.FileSizeFormat;
import flipboard.util.TextUtil;

import java.io.File;

final class CacheConfigAdapter extends BaseAdapter {
	CacheConfigAdapter(CacheConfigActivity activity) {
		this.activity = activity;
	}

	public final int getCount() {
		// Must stay in step with getView, which handles position 0 and cases 1 to 3; a larger
		// count would hand back an option row with stale text.
		return 4;
	}

	public final Object getItem(int position) {
		// Rows are built from their position alone, so no item object backs them.
		return null;
	}

	public final long getItemId(int position) {
		return (long) position;
	}

	// Row 0 uses its own layout, the other rows share a second one
	public final int getViewTypeCount() {
		return 2;
	}

	public final int getItemViewType(int position) {
		// The two type codes must stay below getViewTypeCount; this keeps a summary view from
		// being recycled into an option row.
		return position == 0 ? 0 : 1;
	}

	public final View getView(int position, View view, ViewGroup viewGroup) {
		String modeName;
		if (position == 0) {
			if (view == null) {
				view = this.activity.getLayoutInflater().inflate(R.layout.cache_summary_row, null);
			}
			File cacheDir = DownloadCache.instance.getCacheDir();
			long cacheSize = DownloadCache.instance.getCacheSize();
			String cacheSizeText = FileSizeFormat.format(cacheSize);
			String countText = String.valueOf(DownloadCache.instance.getCacheCount());
			// The total adds the folder size of the cache directory to the cache size; a 3 MB
			// folder and a 2 MB cache show as 5 MB.
			String totalSizeText = FileSizeFormat.format(AndroidUtil.getFolderSize(cacheDir) + cacheSize);
			// The format string receives three arguments in this order: cache size, entry count,
			// total size.
			modeName = this.activity.getResources().getString(R.string.cache_summary_format);
			((FlipTextView) view.findViewById(R.id.cache_summary_text)).setText(TextUtil.format(modeName, cacheSizeText, countText, totalSizeText));
		} else {
			if (view == null) {
				view = this.activity.getLayoutInflater().inflate(R.layout.cache_option_row, null);
			}
			FlipTextView titleView = (FlipTextView) view.findViewById(R.id.option_title);
			FlipTextView valueView = (FlipTextView) view.findViewById(R.id.option_value);
			switch (position) {
				case 1:
					titleView.setText(this.activity.getResources().getString(R.string.cache_location_label));
					Resources resources = this.activity.getResources();
					// Any mode other than exactly "internal" is labelled external.
					if (this.activity.cacheMode.equals("internal")) {
						modeName = resources.getString(R.string.cache_location_internal);
					} else {
						modeName = resources.getString(R.string.cache_location_external);
					}
					valueView.setText(modeName);
					// Visibility is restored because a view recycled from row 3 arrives with its
					// value hidden.
					valueView.setVisibility(View.VISIBLE);
					break;
				case 2:
					titleView.setText(this.activity.getResources().getString(R.string.cache_directory_label));
					valueView.setText(this.activity.cacheDir);
					valueView.setVisibility(View.VISIBLE);
					break;
				case 3:
					titleView.setText(this.activity.getResources().getString(R.string.cache_action_label));
					// The action row has no value; a recycled row may still show one.
					valueView.setVisibility(View.GONE);
					break;
			}
		}
		return view;
	}

	final CacheConfigActivity activity;
}
