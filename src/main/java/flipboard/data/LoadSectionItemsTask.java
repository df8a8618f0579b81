/*
 * Loads the stored items blob of one section row, matched by uid and section index, and decodes it
 * into the section's item list, with an empty list as the fallback.
 */
package flipboard.data;

import flipboard.io.Decoder;
import flipboard.model.FeedItem;
import flipboard.util.Log;

import java.util.ArrayList;

final class LoadSectionItemsTask extends DatabaseTask {
	final FeedSection section;
	final long startTime;
	final User store;

	

	LoadSectionItemsTask(User store, FeedSection section, long startTime)
	{
		this.section = section;
		this.startTime = startTime;
		this.store = store;
	}

	@Override
	public final void perform()
	{
		try {				
			query("SELECT items FROM SECTIONS where uid = ? and id = ?", store.uid, String.valueOf(section.getSectionIndex()));
			if (cursor.moveToFirst()) {
				byte[] itemsBlob = getBlob("items");
				if (itemsBlob != null) {
					section.setItems(new Decoder(itemsBlob).readList());
					if (section.getTocItem() == null) {
						section.flushPending();
					}
				}
			}
			// A missing row, a null blob or a decoded null all end with an empty list here.
			if (section.getItems() == null) {
				section.setItems(new ArrayList<FeedItem>(0));
			}
		}
		catch (Exception e) {
			Log.main.warning("ignoring error: failed to parse items from section %s: %-E", section.getRemoteId(), e);
		}
	}
}
