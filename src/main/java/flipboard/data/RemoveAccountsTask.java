/*
 * Deletes each listed account's database row by id and drops it from the store's account map by
 * key. It then notifies store observers with ACCOUNT_REMOVED for each account.
 */
package flipboard.data;

import java.util.Iterator;
import java.util.List;

final class RemoveAccountsTask extends DatabaseTask
{
	final List accounts;
	final User store;
	
	
	RemoveAccountsTask(User store, List accounts)
	{
		this.store = store;
		this.accounts = accounts;
	}

	@Override
	public final void perform()
	{				
		for (Iterator i = accounts.iterator(); i.hasNext();) {
			Account account = (Account) i.next();
			User.log.debug("removing account: %s", account);
			// Per account the order is row, then map, then event, so observers see the account
			// already gone.
			delete("id = ?", new String[] { String.valueOf(account.id) });			
			store.accounts.remove(account.getKey());
			store.notifyObservers(SyncEvent.ACCOUNT_REMOVED, account);
		}
	}
}
