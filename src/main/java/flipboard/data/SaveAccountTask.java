/*
 * Writes one account to the database only when it differs from the copy the store holds under the
 * same key. An unchanged account returns with no write or event. A changed one updates the old
 * row, and an unknown one inserts a new row. Either write puts the account in the store's map and
 * fires ACCOUNT_ADDED.
 */
package flipboard.data;

import android.content.ContentValues;

import flipboard.util.ObjectUtil;

final class SaveAccountTask extends DatabaseTask
{
	final User store;
	final Account account;

	
	SaveAccountTask(User store, Account account)
	{
		this.store = store;
		this.account = account;
	}

	@Override
	public final void perform()
	{				
		ContentValues vals = new ContentValues();
		vals.put("uid", store.uid);
		vals.put("service", account.service);
		vals.put("serviceId", account.serviceId);
		vals.put("name", account.name);
		vals.put("screenName", account.screenName);
		vals.put("email", account.email);
		vals.put("image", account.image);
		vals.put("profile", account.profile);
		vals.put("metaData", account.metaData.toBytes());

		// The lookup is by key, so the check below compares every saved field, metadata included.
		Account old = (Account) store.accounts.get(account.getKey());
		if (old != null) {
			boolean same = ObjectUtil.equal(old.service, account.service) && ObjectUtil.equal(old.serviceId, account.serviceId) && ObjectUtil.equal(old.name, account.name) && ObjectUtil.equal(old.screenName, account.screenName) && ObjectUtil.equal(old.email, account.email) && ObjectUtil.equal(old.image, account.image) && ObjectUtil.equal(old.profile, account.profile) && ObjectUtil.equal(old.metaData, account.metaData);

			if (same) {
				return;
			} 

			// Updates by the old row id. The new object replaces the map entry and takes old.id.
			update(vals, "id = ?", new String[] { String.valueOf(old.id) });
			User.log.debug("Updated account: %s:%s", account.service, old.id);
			account.id = old.id;
			store.accounts.put(account.getKey(), account);
		} else {
			// The new row id becomes the account id, which RemoveAccountsTask later deletes by.
			account.id = insert(vals);
			store.accounts.put(account.getKey(), account);
		}
		store.notifyObservers(SyncEvent.ACCOUNT_ADDED, account);
	}
}
