package flipboard.activities;

import android.os.Bundle;
import android.widget.ListView;

import flipboard.io.DownloadCache;

/**
 * Cache settings: a summary of the download cache, its location (tap to switch between internal
 * and external storage) and directory, and a row that clears it.
 */
public class CacheConfigActivity extends FlipboardActivity {
	/** The "cache_location" preference that DownloadCache reads: "internal" or "external". */
	String cacheMode;
	String cacheDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readCacheLocation();
		final CacheConfigAdapter adapter = new CacheConfigAdapter(this);
		ListView list = new ListView(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener((parent, view, position, id) -> {
			if (position == 1) {
				this.prefs.edit().putString("cache_location", this.cacheMode.equals("internal") ? "external" : "internal").apply();
				readCacheLocation();
			} else if (position == 3) {
				DownloadCache.instance.purgeDownloads();
			}
			adapter.notifyDataSetChanged();
		});
		setContentView(list);
	}

	void readCacheLocation() {
		this.cacheMode = this.prefs.getString("cache_location", "internal");
		this.cacheDir = DownloadCache.instance.getDownloadDir().getPath();
	}
}
