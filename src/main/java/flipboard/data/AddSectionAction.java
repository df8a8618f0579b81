/*
 * Inserts a feed section into the store's section list as a deferred SectionAction, then records
 * the chosen slot on the section itself.
 */
package flipboard.data;

final class AddSectionAction implements SectionAction
{
	
	final FeedSection section;
	
	final int index;
	
	final User store;
	
	
	AddSectionAction(User store, FeedSection section, int index)
	{
		this.store = store;
		this.section = section;
		this.index = index;
	}

	@Override
	public final boolean execute()
	{
		// Cover stories always go to slot 0, a positive index is kept as given, and zero or
		// negative appends: index 0 with 5 sections gives slot 5.
		int newpos = index;
		if (section == store.coverStories)
		{
			newpos = 0;
		}
		else
		if (index > 0)
		{			
		}
		else
		{
			newpos = store.sections.size();
		}
            
		store.sections.add(newpos, section);
		section.setPosition(newpos);
		return true;
	}
}
