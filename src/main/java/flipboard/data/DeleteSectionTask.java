/*
 * Deletes one section's database row, keyed by the section index of the FeedSection held in the
 * shared reference.
 */
package flipboard.data;

import java.util.concurrent.atomic.AtomicReference;

final class DeleteSectionTask extends DatabaseTask
{
	final AtomicReference sectionRef;
	final User store;

	
	DeleteSectionTask(User store, AtomicReference sectionRef)
	{
		this.store = store;
		this.sectionRef = sectionRef;
	}

	@Override
	public final void perform()
	{
		// The reference is read only when the task performs, so it must already hold a FeedSection
		// by then.
		delete("id = ?", new String[] { String.valueOf(((FeedSection) sectionRef.get()).getSectionIndex()) });
	}
}
