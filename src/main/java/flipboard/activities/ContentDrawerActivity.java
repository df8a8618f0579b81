package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import flipboard.app.R;
import flipboard.data.FeedSection;
import flipboard.model.ServiceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The content drawer: lists the services the manager loaded; tapping one opens it as a section
 * (or its sign-in when the user has no account there).
 */
public class ContentDrawerActivity extends FlipboardActivity implements AdapterView.OnItemClickListener {

	private final List<ServiceInfo> services = new ArrayList<ServiceInfo>();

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
		if (flipboardManager.getServices() != null) services.addAll(flipboardManager.getServices().values());
		Collections.sort(services, new Comparator<ServiceInfo>() {
			@Override
			public int compare(ServiceInfo a, ServiceInfo b) {
				return name(a).compareToIgnoreCase(name(b));
			}
		});
		List<String> names = new ArrayList<String>();
		for (ServiceInfo service : services) names.add(name(service));
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	static String name(ServiceInfo service) {
		return String.valueOf(service.displayName != null ? service.displayName : service.id);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ServiceInfo service = services.get(position);
		String serviceId = String.valueOf(service.id);
		FeedSection section = new FeedSection(serviceId, name(service), serviceId, service.imageUrl);
		startActivity(section.createIntent(this));
	}
}
