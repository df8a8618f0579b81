/*
 * Runs the manager's sync over its current sections, then marks the initial sync as done.
 */
package flipboard.data;

final class InitialSyncRunnable implements Runnable
{
	final SectionManager manager;

	InitialSyncRunnable(SectionManager manager)
	{
		this.manager = manager;
	}

	
	@Override
	public final void run()
	{
		manager.syncSections(manager.sections);
		manager.initialSyncDone = true;
	}
}
