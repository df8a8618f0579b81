/*
 * Merges one remote update into a FeedSection's item list. beginUpdate must come first: it adopts
 * section info from the leading item, copies the current items and sets the shared position and
 * seenIds state used by appendItem. When refreshing, incoming items are matched by position
 * against the old list: a matching id updates in place, while a known id in the wrong place
 * truncates the old tail. endUpdate installs the merged list, picks a new cover when refreshing
 * and sends END_UPDATE with a summary map, unless the final item requests relogin, which clears
 * the items and raises RELOGIN first. onFailure sends EXCEPTION followed by END_UPDATE.
 */
package flipboard.data;

import flipboard.json.JsonMap;
import flipboard.model.FeedItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class SectionUpdateCallback implements UpdateListener
{
    final FeedSection section;
    private boolean appending;
    /**
     * Index where the next incoming item goes; starts at the end when appending and at zero when
     * refreshing.
     */
    private int position;
    private boolean finished;
    private int newCount;
    /**
     * Counts items passed with isNew false; the summary treats any of them as a change.
     */
    private int droppedCount;
    /**
     * Counts incoming items whose id matched the old item at the same position.
     */
    private int sameCount;
    private boolean refreshShort;
    private boolean changed;
    /**
     * Working copy, so the section's own list stays untouched until endUpdate installs this one.
     */
    private List items;
    /**
     * Ids present before a refresh; empty when appending and null once endUpdate finishes.
     */
    private Set seenIds;
    /**
     * True for refreshes; only then does endUpdate recompute the cover item.
     */
    private boolean replacing;
    private boolean relogin;
    private boolean loadMeta;
    
    SectionUpdateCallback(final FeedSection section) {
        this.section = section;
        // Captured once at construction; it decides whether a cover-stories refresh runs
        // ReloginTask.
        this.loadMeta = DatabaseWriter.instance.isLoadingMeta();
    }
    
    @Override
    public final void beginUpdate(final FeedItem item, final boolean appending) {
        // When appending is true, incoming items go after the current ones. Otherwise they are
        // matched against the current list from index 0 by id.
        this.appending = appending;
        FeedSection.log.info("begin meta: %s", item);
        // When the section already has an unread id and the update carries none, both ids are
        // kept; otherwise both are taken from the update.
        if (this.section.getUnreadRemoteId() != null && item.sectionInfo.unreadRemoteId == null) {
        }
        else {
            this.section.meta.remoteId = item.sectionInfo.remoteId.toString();
            this.section.meta.unreadRemoteId = FeedSection.idString(item.sectionInfo.unreadRemoteId);
        }
        this.section.meta.isPrivate = item.sectionInfo.isPrivate;
        this.section.meta.service = FeedSection.idString(item.sectionInfo.service);
        List items;
        if (this.section.getItems() == null) {
            items = new ArrayList();
        }
        else {
            items = new ArrayList(this.section.getItems());
        }
        this.items = items;
        int size;
        if (appending) {
            size = this.items.size();
        }
        else {
            size = 0;
        }
        this.position = size;
        this.replacing = !appending;
        this.seenIds = new HashSet();
        if (!appending) {
            for (final Object element : this.items) {
                this.seenIds.add(((FeedItem) element).id);
            }
        }
        this.finished = (appending || this.seenIds.size() == 0);
    }
    
    @Override
    public final void appendItem(final FeedItem item, final boolean isNew) {
        final int position = this.position++;
        if (isNew) {
            ++this.newCount;
        }
        else {
            ++this.droppedCount;
        }
        // Example: old list [A,B,C], refresh sends A then C. A at 0 matches and counts as same; C
        // is known but position 1 holds B, so the tail from 1 is cut to [A], C is inserted giving
        // [A,C], and eof is cleared. An unknown id is simply inserted at its position.
        if (this.seenIds.contains(item.id) && position < this.items.size()) {
            if (((FeedItem) this.items.get(position)).id.equals(item.id)) {
                // Only items passed with isNew false replace the stored object; for new ones the
                // existing object stays.
                if (!isNew) {
                    this.items.set(position, item);
                }
                ++this.sameCount;
                return;
            }
            if (position < this.items.size()) {
                FeedSection.log.info("nuking from %d to %d", position, this.items.size());
                this.items.subList(position, this.items.size()).clear();
                this.section.eof = false;
            }
        }
        this.items.add(position, item);
        this.changed = true;
    }
    
    @Override
    public final void endUpdate(final FeedItem item) {
        // A relogin request empties both the working list and the section and skips the normal
        // merge.
        if (item.action != null && item.action.equals("relogin")) {
            this.relogin = true;
            if (this.items != null) {
                this.items.clear();
            }
            this.section.clearItems();
            this.section.notifyObservers(SectionEvent.RELOGIN, item.reloginService);
        }
        else {
            // A refresh over existing items that matched none of them keeps only the incoming
            // items. Example: old [A,B], refresh sends X,Y, so the list is [X,Y,A,B] with position
            // 2; cutting from 2 leaves [X,Y] and flags the refresh as short.
            if (this.seenIds != null && this.seenIds.size() > 0 && this.sameCount == 0) {
                if (!this.appending) {
                    this.items.subList(this.position, this.items.size()).clear();
                    this.section.eof = false;
                    this.refreshShort = true;
                }
            }
            this.seenIds = null;
            this.section.items = this.items;
            ReloginTask coverChangedTask = null;
            if (this.replacing) {
                // Cover-stories refreshes outside meta loading pass a ReloginTask, which runs only
                // if the cover actually changes.
                if (this.section.isCoverStories() && !this.loadMeta) {
                    coverChangedTask = new ReloginTask(this);
                }
                this.section.processItems(coverChangedTask);
            }
            FeedSection.log.info("END UPDATE: %s", item);
            // item.eof sets the section's eof flag, which is reported as "EOF".
            if (item.eof) {
                this.section.eof = true;
            }
        }
        // Sent on both paths, so observers always see an update end.
        this.section.notifyObservers(SectionEvent.END_UPDATE, this.createUpdateInfo());
    }
    
    private JsonMap createUpdateInfo() {
        final JsonMap info = new JsonMap();
        // Any insertion or any item passed with isNew false is reported as a change.
        info.put("changes", this.changed || this.droppedCount > 0);
        info.put("refresh", !this.appending);
        info.put("EOF", this.section.isEof());
        if (this.refreshShort) {
            info.put("refreshWasShort", true);
        }
        info.put("relogin", this.relogin);
        return info;
    }
    
    @Override
    public final void onFailure(final Exception ex) {
        // Logs the storage index, not the remote id, of the failing section.
        FeedSection.log.warning("exception in section %s: %E", this.section.getSectionIndex(), ex);
        this.section.notifyObservers(SectionEvent.EXCEPTION, ex);
        this.section.notifyObservers(SectionEvent.END_UPDATE, this.createUpdateInfo());
    }
}
