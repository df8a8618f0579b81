/*
 * Moves one section within the store's list, then lets the store react through onSectionsMoved.
 */
package flipboard.data;

final class MoveSectionAction implements SectionAction {
	
	final User store;
	
	final int from;
	
	final int to;
	
	MoveSectionAction(User store, int from, int to)
	{
		this.store = store;
		this.from = from;
		this.to = to;
	}

	
	@Override
	public final boolean execute()
	{
		FeedSection section = (FeedSection) store.sections.remove(from);
		// to indexes the list after removal, so moving 0 to 2 in [A,B,C,D] gives [B,C,A,D].
		store.sections.add(to, section);
		
		store.onSectionsMoved(store.sections, true);

		return true;
	}
}
