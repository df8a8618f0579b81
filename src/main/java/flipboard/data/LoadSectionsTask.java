/*
 * Reads every section row for the store's uid and builds a FeedSection from the task for each row.
 * Each section is appended to the store's list and subscribed to the store's section listener.
 */
package flipboard.data;

final class LoadSectionsTask extends DatabaseTask {
	final User store;

	
	LoadSectionsTask(User store)
	{
		this.store = store;
	}

	@Override
	public final void perform()
	{
		query("SELECT descriptor,sectionId,title,service,image,tocItem,id,pos,remoteId,private,unreadRemoteId,metaData FROM sections WHERE uid = ?", store.uid);

		while (cursor.moveToNext()) {
			FeedSection sec = new FeedSection(this);
			// Only the first cover-stories row is kept; later duplicates are skipped and never get
			// the listener.
			if (sec.getRemoteId().equals("auth/flipboard/coverstories")) {
				if (store.coverStories != null) {
					continue;
				}
				store.coverStories = sec;
			}
			store.sections.add(sec);

			sec.addObserver(store.sectionListener);
		}
	}
}
