/*
 * Orders sections by ascending position using the difference of the two positions: position 2
 * against 5 gives -3, so the first sorts earlier.
 */
package flipboard.data;

import java.util.Comparator;

final class SectionPositionComparator implements Comparator
{
	final User store;
	
	SectionPositionComparator (User store)
	{
		this.store = store;
	}

	@Override
	public final int compare(Object lhs, Object rhs)
	{
		FeedSection l = (FeedSection) lhs;
		FeedSection r = (FeedSection) rhs;
		return (l.getPosition() - r.getPosition());
	}
}
