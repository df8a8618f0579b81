package flipboard.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.data.FeedSection;
import flipboard.data.SectionEvent;
import flipboard.data.User;
import flipboard.gui.item.BaseItemView;
import flipboard.gui.item.ImageItemView;
import flipboard.model.FeedItem;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * the items of one section, opened with the section's "sid" or its encoded "TOCSection". The
 * section is updated from the server when the screen opens; the new items show when it ends, and
 * scrolling to the last item loads more. A section with an unread feed has "Unread only" in the
 * options menu.
 */
public class SectionActivity extends FeedActivity implements Observer {
	FeedSection section;
	final List<FeedItem> items = new ArrayList<FeedItem>();
	private ItemAdapter adapter;
	private ListView listView;
	private TextView progressView;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final User user = flipboardManager.getUser();
		final String sid = getIntent().getStringExtra("sid");
		section = sid != null && user != null ? user.findSection(sid) : null;
		if (section == null && getIntent().hasExtra("TOCSection")) {
			section = new FeedSection(getIntent());
		}
		if (section == null) {
			log.warning("no section for %s", sid);
			finish();
			return;
		}
		setContentView(R.layout.section);
		((TextView) findViewById(R.id.section_title)).setText(section.getDisplayTitle(this));
		progressView = (TextView) findViewById(R.id.section_progress);
		emptyView = (TextView) findViewById(R.id.section_empty);
		listView = (ListView) findViewById(R.id.section_items);
		adapter = new ItemAdapter();
		listView.setAdapter(adapter);
		listView.setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				((BaseItemView) view).onDetach();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && !items.isEmpty() && view.getLastVisiblePosition() >= items.size() - 1 && !section.isRefreshing()) {
					section.startUpdateAfterLast();
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
			}
		});
		section.addObserver(this);
		showItems();
		progressView.setVisibility(section.isRefreshing() ? View.VISIBLE : View.GONE);
		section.startUpdate();
	}

	/**
	 * the section becomes the user's current one, so the detail screen finds it by its id
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (section != null && flipboardManager.getUser() != null) {
			flipboardManager.getUser().setCurrentSection(section);
		}
	}

	@Override
	protected void onDestroy() {
		if (section != null) {
			section.removeObserver(this);
			section.saveIfDirty();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (section.getUnreadRemoteId() != null) {
			menu.add(Menu.NONE, R.string.section_menu_unread_only, Menu.NONE, R.string.section_menu_unread_only).setCheckable(true).setChecked(section.getUnreadRemoteId().equals(section.getRemoteId()));
		}
		return true;
	}

	/** "Unread only" switches the section to its unread feed or back; the update shows its items */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.string.section_menu_unread_only) {
			return super.onOptionsItemSelected(item);
		}
		section.setUnreadOnly(!item.isChecked());
		item.setChecked(!item.isChecked());
		return true;
	}

	@Override
	protected FeedSection getSection() {
		return section;
	}

	@Override
	protected void onItemsChanged() {
		showItems();
	}

	/**
	 * the section's events may come on any thread: progress shows while it updates, the items
	 * when the update ends
	 */
	@Override
	public void onEvent(Object sender, final Object event, final Object data) {
		if (event != SectionEvent.IN_PROGRESS && event != SectionEvent.END_UPDATE) {
			return;
		}
		flipboardManager.post(new Runnable() {
			@Override
			public void run() {
				if (!isAlive()) {
					return;
				}
				if (event == SectionEvent.IN_PROGRESS) {
					progressView.setVisibility(Boolean.TRUE.equals(data) ? View.VISIBLE : View.GONE);
				}
				else {
					progressView.setVisibility(View.GONE);
					showItems();
					// the update may have brought the unread feed
					invalidateOptionsMenu();
				}
			}
		});
	}

	/**
	 * shows the section's items that the user has not muted
	 */
	void showItems() {
		items.clear();
		final List all = section.loadItems();
		if (all != null) {
			for (Object o : all) {
				final FeedItem item = (FeedItem) o;
				if (!section.isItemMuted(item)) {
					items.add(item);
				}
			}
		}
		emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	final class ItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final FeedItem item = items.get(position);
			if (convertView instanceof ImageItemView && ((ImageItemView) convertView).item == item) {
				return convertView;
			}
			final ImageItemView view = new ImageItemView(SectionActivity.this, item);
			view.setSection(section);
			view.rebuildLayout(parent.getWidth(), getResources().getConfiguration().orientation);
			view.onAttach();
			view.markRead();
			return view;
		}
	}
}
