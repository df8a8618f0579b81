/*
 * Inserts a new row for a section, holding the owner uid, its position and its serialized metadata
 * and flags, plus its serialized items when withItems is set. The row id that insert returns
 * becomes the section's index. A non-negative id leads to a debug line and, when logTiming is set,
 * a usage event with the elapsed time.
 */
package flipboard.data;

import android.content.ContentValues;

import flipboard.io.Serializer;
import flipboard.io.UsageTracker;

import java.io.IOException;

final class InsertSectionTask extends DatabaseTask
{
	final boolean logTiming;
	final FeedSection section;
	final User store;
	final boolean withItems;
	
	
	InsertSectionTask(User store, FeedSection section, boolean withItems, boolean logTiming)
	{
		this.store = store;
		this.section = section;
		this.withItems = withItems;
		this.logTiming = logTiming;
	}

	@Override
	public final void perform()
	{				
		// Taken before serialization, so the logged delta covers serializing as well as the
		// insert.
		long startTime = System.currentTimeMillis();
		ContentValues vals = new ContentValues();
		vals.put("uid", store.uid);
		vals.put("pos", section.getPosition());
		try {
			vals.put("descriptor", Serializer.toBytes(section.getMeta()));
			vals.put("metaData", Serializer.toBytes(section.getFlags()));
		} catch (IOException e) {
			User.log.debug("unexpected exception serializing meta data for section %s: %e", section.getTitle(), e);
			// A serialization failure writes no row and leaves the section index unchanged.
			return;
		}

		if (withItems) {
			vals.put("items", User.serializeSectionItems(section));
		}

		// A negative result is still stored as the section index, but it skips the timing log and
		// the debug line.
		section.setSectionIndex(insert(vals));
		if (section.getSectionIndex() >= 0) {
			long delta = System.currentTimeMillis() - startTime;
			if (logTiming) {
				UsageTracker.logEvent("add", "ms", delta, "section", section);
			}
			User.log.debug("just inserted section %s gets ID: %d: %s", section.getRemoteId(), section.getSectionIndex(), section.getFlags());
			return;
		}
	}
}
