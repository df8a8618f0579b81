/*
 * Writes only the store's sync-needed time, in whole seconds, to the user-state row for its uid.
 */
package flipboard.data;

import android.content.ContentValues;

final class UpdateSyncNeededTask extends DatabaseTask
{
	final User store;
	
	
	UpdateSyncNeededTask(User store)
	{
		this.store = store;
	}

	@Override
	public final void perform()
	{		
		ContentValues vals = new ContentValues();
		vals.put("syncNeeded", store.syncNeededTime / 1000L);
		// No insert follows, so nothing is stored if that row does not exist yet.
		update(vals, "uid = ?", new String[] { store.uid });
	}
}
