/*
 * Removes a section whose id matches from the store's list. It detaches the store's listener and
 * publishes the removed section through the shared reference for a later step to read.
 */
package flipboard.data;

import flipboard.io.UsageTracker;

import java.util.concurrent.atomic.AtomicReference;

final class RemoveSectionAction implements SectionAction {
	final boolean logTiming;
	final AtomicReference<FeedSection> removed;
	
	final String sectionId;	
	
	final User store;
	
	
	
	RemoveSectionAction(User store, String sectionId, AtomicReference<FeedSection> removed, boolean logTiming)
	{
		this.store = store;
		this.sectionId = sectionId;
		this.removed = removed;
		this.logTiming = logTiming;
	}

	@Override
	public final boolean execute()
	{		
		// Scanning from the end lets removal by index happen without skipping entries, and only
		// the match nearest the end is removed; with no match nothing changes and false is
		// returned.
		for (int i = store.sections.size();--i >= 0;) {
			FeedSection section = (FeedSection) store.sections.get(i);
			if (!section.matchesId(sectionId)) {

				continue;
			}
			// Timing starts after the match, so it covers only detaching and removing.
			long startTime = System.currentTimeMillis();
			section.removeObserver(store.sectionListener);
			store.sections.remove(i);
			User.log.debug("removed section: %s", section);
			removed.set(section);
			if (logTiming) {
				long elapsed = System.currentTimeMillis() - startTime;
				UsageTracker.logEvent("remove", "ms", elapsed, "section", section);
			}
			return true;
		}
		
		return false;
	}
}
