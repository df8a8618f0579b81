/*
 * Persists the store's serialized user state and sync-needed time for its uid, updating the
 * existing row or inserting one when the update matched nothing.
 */
package flipboard.data;

import android.content.ContentValues;

import flipboard.io.Serializer;

import java.io.IOException;

final class SaveUserStateTask extends DatabaseTask {
	final User store;

	
	SaveUserStateTask(User store)
	{
		this.store = store;
	}

	
	@Override
	public final void perform()
	{
		ContentValues vals = new ContentValues();
		try {
			vals.put("state", Serializer.toBytes(store.userState));
			// Stored in whole seconds: syncNeededTime 1,700,500 ms becomes 1,700.
			vals.put("syncNeeded", store.syncNeededTime / 1000L);
			if (update(vals, "uid = ?", new String[] { store.uid })) {
				return;
			}
			// uid is added only for the insert, since the update already matched on it.
			vals.put("uid", store.uid);
			insert(vals);
		} catch (IOException e) {
			User.log.warning("failed to save user state: %E", e);
		}
	}
}
