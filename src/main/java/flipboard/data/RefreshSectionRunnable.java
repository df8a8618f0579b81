/*
 * Runs flushPending on one section, so the flush can be handed off as a Runnable.
 */
package flipboard.data;

final class RefreshSectionRunnable implements Runnable
{
	final User store;
	final FeedSection section;

	
	RefreshSectionRunnable(User store, FeedSection section)
	{
		this.store = store;
		this.section = section;
	}

	
	@Override
	public final void run()
	{
		section.flushPending();
	}
}
