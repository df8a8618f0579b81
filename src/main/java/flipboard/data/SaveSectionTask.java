/*
 * Updates an existing section row, found by section index, with the serialized metadata, TOC item,
 * position and flags, plus serialized items when withItems is set. On success it logs the elapsed
 * time since startTime. It never inserts, so the row must already exist.
 */
package flipboard.data;

import android.content.ContentValues;

import flipboard.io.Serializer;

import java.io.IOException;

final class SaveSectionTask extends DatabaseTask {
	final boolean withItems;
	final FeedSection section;
	final long startTime;
	final User store;

	
	SaveSectionTask(User store, boolean withItems, FeedSection section, long startTime)
	{
		this.store = store;
		this.withItems = withItems;
		this.section = section;
		this.startTime = startTime;
	}

	@Override
	public final void perform()
	{
		byte[] items = null;
		try {
			if (withItems) {
				items =  User.serializeSectionItems(section);
			}

			ContentValues vals = new ContentValues();
			vals.put("descriptor", Serializer.toBytes(section.getMeta()));
			// A missing TOC item writes SQL NULL, clearing any stored one.
			vals.put("tocItem", (section.getTocItem() != null) ? Serializer.toBytes(section.getTocItem()) : null);
			// Without withItems the items column is left out of the update, so the stored items
			// stay as they were.
			if (withItems) {
				vals.put("items", items);
			}
			vals.put("pos", section.getPosition());
			vals.put("metaData", Serializer.toBytes(section.getFlags()));
			// Each save sets these single-value columns to NULL, leaving the serialized blobs
			// above as the stored record of the section.
			vals.put("sectionId", (byte[]) null);
			vals.put("title", (byte[]) null);
			vals.put("service", (byte[]) null);
			vals.put("image", (byte[]) null);
			vals.put("remoteId", (byte[]) null);
			vals.put("unreadRemoteId", (byte[]) null);
			vals.put("private", (byte[]) null);
			vals.put("unreadRemoteId", (byte[]) null);
			// When update reports no match, nothing is logged.
			if (update(vals, "id = ?", new String[] { String.valueOf(section.getSectionIndex()) })) {
				User.log.debug("Saved section(%s) %s, %s items: %,d ms", withItems, section.getTitle(), (section.getItems() == null) ? "no" : Integer.valueOf(section.getItems().size()), System.currentTimeMillis() - startTime);
				return;
			}
		}
		catch (IOException e) {
			// A serialization failure aborts before the update, so the row keeps its previous
			// contents.
			User.log.warning("couldn't save section: %E", e);
		}
	}
}
