/*
 * Reassigns the row of every section in the store's in-memory list to a new uid, one update per
 * section index, logging each success and warning on each miss.
 */
package flipboard.data;

import android.content.ContentValues;

import java.util.List;

final class UpdateSectionsUidTask extends DatabaseTask
{
	final String uid;
	final User store;
	
	
	UpdateSectionsUidTask (User store, String uid)
	{
		this.store = store;
		this.uid = uid;
	}

	@Override
	public final void perform()
	{				
		ContentValues vals = new ContentValues();
		// One value set is reused, since every row gets the same uid.
		vals.put("uid", uid);

		for (FeedSection section : (List<FeedSection>) store.sections)
		{
			if (update(vals, "id = ?", new String[] { String.valueOf(section.getSectionIndex()) })) {
				User.log.debug("update user for section %s", section.getTitle());
				continue;
			}
			// A failed row is logged and the loop goes on, so the updates can end only partly
			// done.
			User.log.warning("failed to update section uid: %s", uid);
		}
	}
}
