/*
 * When run, hands DatabaseWriter a task under the name "sections" that writes the position of
 * every section in the held list. The positions are read when that task performs, not when this
 * runnable is built.
 */
package flipboard.data;

import java.util.List;

final class UpdateSectionPositionsRunnable implements Runnable
{
	final User store;
	final List<FeedSection> sections;

	
	UpdateSectionPositionsRunnable(User store, List<FeedSection> sections)
	{
		this.store = store;
		this.sections = sections;
	}

	
	@Override
	public final void run()
	{
		DatabaseWriter.instance.execute("sections", new UpdateSectionPositionsTask(this));
	}
}
