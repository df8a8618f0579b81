package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import flipboard.app.R;
import flipboard.data.FeedSection;
import flipboard.data.SectionsEvent;
import flipboard.data.SyncEvent;
import flipboard.gui.CoverTileContainer;
import flipboard.gui.TOCCoverPage;
import flipboard.gui.TOCModel;
import flipboard.gui.TOCPage;
import flipboard.gui.TileContainer;
import flipboard.gui.TileFrame;
import flipboard.gui.User;
import flipboard.gui.flipping.FlipView;
import flipboard.util.Observer;

import java.util.List;

/**
 * The home screen: the cover stories on the cover page, then a tile for each section, on pages
 * of a FlipView under the TOC root view. Rebuilt whenever the sections change.
 */
public class TOCActivity extends FlipboardActivity implements Observer {

	private final TOCModel model = new TOCModel();
	private User root;
	private FlipView flipView;

	/** The user whose sections are shown (and observed). */
	private flipboard.data.User user;

	private boolean rebuildPosted;

	private final Runnable rebuildRunnable = new Runnable() {
		@Override
		public void run() {
			rebuildPosted = false;
			rebuild();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root = new User(this, rebuildRunnable);
		root.setBackgroundResource(R.color.toc_background);
		flipView = new FlipView(this);
		root.addView(flipView);
		setContentView(root);
		flipboardManager.getSectionManager().observers.addObserver(this);
		rebuild();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// a sign-in may have made another user current
		if (flipboardManager.getUser() != user) rebuild();
		// sections without items (the cover stories of a new user) and stale ones are fetched
		if (user != null) {
			user.updateNewSections();
			user.refreshIfStale();
		}
	}

	@Override
	protected void onDestroy() {
		flipboardManager.getSectionManager().observers.removeObserver(this);
		if (user != null) user.removeObserver(this);
		super.onDestroy();
	}

	/**
	 * The user's SECTIONS_CHANGED and the section manager's events rebuild the pages; a cover change
	 * (TOPLEVEL_INVALIDATED) does not, since the cover tile updates itself and the section tiles flip.
	 */
	@Override
	public void onEvent(Object sender, Object event, Object data) {
		if (event == SyncEvent.SECTIONS_CHANGED || event instanceof SectionsEvent && event != SectionsEvent.TOPLEVEL_INVALIDATED) {
			synchronized (rebuildRunnable) {
				if (rebuildPosted) return;
				rebuildPosted = true;
			}
			root.post(rebuildRunnable);
		}
	}

	/** Builds the cover page and the section pages anew, keeping the current page. */
	void rebuild() {
		flipboard.data.User current = flipboardManager.getUser();
		if (current != user) {
			if (user != null) user.removeObserver(this);
			user = current;
			if (user != null) user.addObserver(this);
		}
		int page = flipView.getCurrentPage();
		flipView.removeAllViews();
		if (user != null) {
			FeedSection cover = user.getCoverStories();
			if (cover != null) flipView.addPage(new TOCCoverPage(this, new CoverTileContainer(this, model, cover)));
			List sections = user.getVisibleSections();
			TOCPage sectionPage = null;
			for (int i = 0; i < sections.size(); i++) {
				if (i % TOCPage.CELLS == 0) {
					sectionPage = new TOCPage(this, flipView.getPageCount());
					flipView.addPage(sectionPage);
				}
				sectionPage.addView(new TileContainer(this, model, (FeedSection) sections.get(i)));
			}
			// the empty cells of the last page show its number
			for (int i = sections.size(); sectionPage != null && i % TOCPage.CELLS != 0; i++) {
				TileFrame frame = new TileFrame(this, model);
				frame.setPageIndex(sectionPage.getPageIndex());
				sectionPage.addView(frame);
			}
		}
		flipView.setCurrentPage(page);
		root.applyEditState();
	}

	@Override
	public void onBackPressed() {
		if (root.isEditing()) {
			root.endEditing();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, R.string.toc_menu_sign_in, Menu.NONE, R.string.toc_menu_sign_in);
		menu.add(Menu.NONE, R.string.toc_menu_cache_settings, Menu.NONE, R.string.toc_menu_cache_settings);
		menu.add(Menu.NONE, R.string.toc_menu_debug, Menu.NONE, R.string.toc_menu_debug);
		menu.add(Menu.NONE, R.string.toc_menu_status_updates, Menu.NONE, R.string.toc_menu_status_updates).setCheckable(true).setChecked(this.prefs.getBoolean("show_status_updates", true));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.string.toc_menu_sign_in) {
			startActivity(new Intent(this, LoginActivity.class));
		} else if (item.getItemId() == R.string.toc_menu_cache_settings) {
			startActivity(new Intent(this, CacheConfigActivity.class));
		} else if (item.getItemId() == R.string.toc_menu_debug) {
			showDebugMenu();
		} else if (item.getItemId() == R.string.toc_menu_status_updates) {
			// the user follows the preference; section screens then hide or show status items
			this.prefs.edit().putBoolean("show_status_updates", !item.isChecked()).apply();
			item.setChecked(!item.isChecked());
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
