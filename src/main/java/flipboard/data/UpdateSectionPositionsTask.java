/*
 * Writes each section's position into its row, matched by section index, for the list held by the
 * owning runnable; rows the update does not match are skipped without a log line.
 */
package flipboard.data;

import android.content.ContentValues;

final class UpdateSectionPositionsTask extends DatabaseTask {
	final UpdateSectionPositionsRunnable owner;
	

	UpdateSectionPositionsTask(UpdateSectionPositionsRunnable owner)
	{
		this.owner = owner;
	}

	@Override
	public final void perform()
	{						
		for (FeedSection section : owner.sections) {
			// A new value set per section keeps each update to the single pos column.
			ContentValues vals = new ContentValues();
			vals.put("pos", section.getPosition());
			if (update(vals, "id = ?", new String[] { String.valueOf(section.getSectionIndex()) })) {
				User.log.debug("set db section pos: %s: %d ", section.getTitle(), section.getPosition());
			}
		}
	}
}
