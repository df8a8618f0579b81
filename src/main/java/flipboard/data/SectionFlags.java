/*
 * Per-section flags decoded from the stored metaData blob; dirty is a transient field that marks a
 * pending save.
 */
package flipboard.data;

import flipboard.model.DataObject;

public final class SectionFlags extends DataObject
{
    public boolean unreadOnly;
    public boolean placeholder;
    transient boolean dirty;
}
