/*
 * Rebuilds the store's in-memory accounts from the ACCOUNTS rows for its uid, copying each column
 * onto a new Account and filing it under its key.
 */
package flipboard.data;

final class LoadAccountsTask extends DatabaseTask {
	final User store;

	
	LoadAccountsTask(User store)
	{
		this.store = store;
	}

	
	@Override
	public final void perform()
	{
		query("SELECT * FROM ACCOUNTS where uid = ?", store.uid);

		while (cursor.moveToNext()) {
			Account account = new Account(getInt("id"));
			account.service = getString("service");
			account.serviceId = getString("serviceId");
			account.name = getString("name");
			account.screenName = getString("screenName");
			account.email = getString("email");
			account.image = getString("image");
			account.profile = getString("profile");
			account.metaData.load(getBlob("metaData"));
			// readLater is derived from the metadata, so the blob must be loaded first.
			account.readLater = account.metaData.getBoolean("readLater");
			// Rows sharing a key overwrite earlier ones; entries already in the map under other
			// keys stay, since the map is not cleared here.
			store.accounts.put(account.getKey(), account);
		}
	}
}
