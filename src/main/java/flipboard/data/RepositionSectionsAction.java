/*
 * Renumbers the given sections consecutively and collects every section whose stored position
 * changed into the caller's list. It asks the store to sort only when something changed.
 */
package flipboard.data;

import java.util.List;

final class RepositionSectionsAction implements SectionAction {
	final List<FeedSection> changed;
	final List<FeedSection> sections;
	final User store;

	
	RepositionSectionsAction(User store, List<FeedSection> sections, List<FeedSection> changed)
	{
		this.store = store;
		this.sections = sections;
		this.changed = changed;
	}

	
	@Override
	public final boolean execute()
	{
		// Needs a non-empty list. Without cover stories first, numbering starts at 1: [X,Y] at
		// positions 1 and 3 become 1 and 2, and only Y is added to changed.
		boolean startWithOne = !sections.get(0).isCoverStories();
		int newpos = startWithOne ? 1 : 0;
		for (FeedSection section : sections) {
			if (section.getPosition() != newpos) {
				section.setPosition(newpos);
				changed.add(section);
			}
			newpos++;
		}

		boolean needsSorting = changed.size() > 0;
		if (needsSorting) {
			store.sortSections();
		}
		return needsSorting;
	}
}
