package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import flipboard.app.R;
import flipboard.content.SearchItem;
import flipboard.data.FeedSection;
import flipboard.model.ServiceInfo;
import flipboard.service.SearchListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The content drawer: lists the services the manager loaded, then the popular search terms.
 * Tapping a service opens it as a section (or its sign-in when the user has no account there);
 * tapping a term lists the server's results for it below; tapping a result adds its section to
 * the TOC and goes back there.
 */
public class ContentDrawerActivity extends FlipboardActivity implements AdapterView.OnItemClickListener {

	/** What each row holds: a ServiceInfo, a search term (String) or a SearchItem. */
	private final List<Object> rows = new ArrayList<Object>();

	private ArrayAdapter<String> adapter;

	/** The running search; the answers of an earlier one are ignored. */
	SearchListener search;

	/**
	 * Opens the drawer from activity; without animate it appears at once. A requestCode of -1
	 * asks for no result.
	 */
	public static void open(Activity activity, boolean animate, int requestCode) {
		activity.startActivityForResult(new Intent(activity, ContentDrawerActivity.class), requestCode);
		if (!animate) activity.overridePendingTransition(0, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.content_drawer_title);
		List<ServiceInfo> services = new ArrayList<ServiceInfo>();
		if (flipboardManager.getServices() != null) services.addAll(flipboardManager.getServices().values());
		// the app's own account is signed in to from the sign-in screen, it is no content to browse
		services.remove(flipboardManager.lookupService("flipboard"));
		Collections.sort(services, new Comparator<ServiceInfo>() {
			@Override
			public int compare(ServiceInfo a, ServiceInfo b) {
				return name(a).compareToIgnoreCase(name(b));
			}
		});
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		for (ServiceInfo service : services) addRow(service, name(service));
		if (flipboardManager.popularSearches != null) {
			for (String term : flipboardManager.popularSearches.searches) addRow(term, getString(R.string.content_drawer_search, term));
		}
		ListView list = new ListView(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	private void addRow(Object row, String text) {
		rows.add(row);
		adapter.add(text);
	}

	static String name(ServiceInfo service) {
		return String.valueOf(service.displayName != null ? service.displayName : service.id);
	}

	/** the service as a section of its own */
	static FeedSection section(ServiceInfo service) {
		String serviceId = String.valueOf(service.id);
		return new FeedSection(serviceId, name(service), serviceId, service.imageUrl);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object row = rows.get(position);
		if (row instanceof ServiceInfo) {
			startActivity(section((ServiceInfo) row).createIntent(this));
		} else if (row instanceof String) {
			searchFor((String) row);
		} else {
			SearchItem item = (SearchItem) row;
			flipboardManager.getUser().addSection(new FeedSection(item.remoteId, item.title, item.service, item.imageUrl), true);
			finish();
		}
	}

	/** Drops the results shown, then lists the server's results for the term as they come. */
	void searchFor(String term) {
		while (rows.get(rows.size() - 1) instanceof SearchItem) {
			rows.remove(rows.size() - 1);
			adapter.remove(adapter.getItem(adapter.getCount() - 1));
		}
		search = new SearchListener() {
			@Override
			public void onItem(SearchItem item) {
				if (search != this || !isAlive()) return;
				ServiceInfo service = flipboardManager.lookupService(item.service);
				addRow(item, getString(R.string.content_drawer_result, item.title, service != null ? name(service) : item.service));
			}

			@Override
			public void onComplete() {
			}

			@Override
			public void onError(Throwable e) {
				log.warning("search failed: %E", e);
			}
		};
		flipboardManager.getRemoteService().search(flipboardManager.getUser(), term, search);
	}
}
