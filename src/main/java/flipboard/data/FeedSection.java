/*
 * Represents one content section: its TocSection metadata, persistent flags, storage index and
 * position, an optional item list, and the cover item (tocItem) picked from those items.
 * Constructors build the metadata from many sources, including search results, Twitter users,
 * service entries, an Intent extra, and a stored row in either the descriptor-blob or the older
 * column format. Items are loaded from the user store on demand, remote updates run through a
 * SectionUpdater, and createUpdateListener supplies the SectionUpdateCallback that merges updated
 * items back in. processItems then picks the first visible item that has an image as the cover and
 * notifies observers. Two dirty markers decide whether saveIfDirty writes the section back to the
 * store.
 */
package flipboard.data;

import android.content.Context;
import android.content.Intent;

import flipboard.activities.SectionActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.app.R;
import flipboard.io.Decoder;
import flipboard.io.Serializer;
import flipboard.io.Token;
import flipboard.model.FeedItem;
import flipboard.model.SectionReference;
import flipboard.model.SectionResult;
import flipboard.model.ServiceSection;
import flipboard.model.SourceResult;
import flipboard.model.TocSection;
import flipboard.model.TwitterSource;
import flipboard.model.TwitterUser;
import flipboard.settings.Googlereader;
import flipboard.util.EventSource;
import flipboard.util.Log;
import flipboard.util.TextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FeedSection extends EventSource implements Persistable
{
    static final Log log;
    /**
     * Atomic, so setRefreshing can detect a real transition even when called from different
     * threads.
     */
    private AtomicBoolean refreshing;
    /**
     * Saved apart from meta; its transient dirty field marks changes that still need saving.
     */
    private SectionFlags flags;
    /**
     * Storage row id; zero means the section has not been stored yet, as hasId checks.
     */
    private int sectionIndex;
    private int position;
    /**
     * True only for sections built from a local item list; startUpdate and startUpdateAfterLast do
     * nothing for them.
     */
    private boolean offline;
    /**
     * Also reported by isTemplate; updates set it from the final item and clear it when they
     * truncate the list.
     */
    boolean eof;
    /**
     * Together with Googlereader.indicate_unread, makes processItems skip read items when choosing
     * the cover.
     */
    private boolean isGoogleReader;
    /**
     * Set when the cover item changes; passed to saveSection by saveIfDirty.
     */
    private boolean dirty;
    /**
     * The cover item chosen by processItems; null when no item qualifies.
     */
    private FeedItem tocItem;
    private FeedItem pendingItem;
    private FeedItem lastItem;
    private User store;
    TocSection meta;
    List items;
    
    /**
     * Null-tolerant Token-to-String conversion used throughout the constructors.
     */
    static String idString(final Token token) {
        return (token == null) ? null : token.toString();
    }
    
    /**
     * A null meta is replaced by an empty TocSection so the other constructors can fill its fields
     * directly.
     */
    public FeedSection(TocSection meta) {
        if (meta == null) {
            meta = new TocSection();
        }
        this.meta = meta;
        this.refreshing = new AtomicBoolean();
        this.flags = new SectionFlags();
    }
    
    public FeedSection(final String remoteId, final String title, String service, final String image) {
        this((TocSection) null);
        this.meta.remoteId = remoteId;
        this.meta.name = (this.meta.title = title);
        this.meta.service = service;
        this.meta.imageUrl = image;
        this.meta.isPrivate = false;
        // Only this constructor and the local-items one compute isGoogleReader; all other
        // constructors leave it false.
        this.isGoogleReader = (service != null && service.equals("googlereader"));
    }
    
    public FeedSection(final SectionReference reference) {
        this((TocSection) null);
        this.meta.remoteId = idString(reference.remoteId);
        final String title = idString(reference.title);
        this.meta.name = title;
        this.meta.title = title;
        this.meta.imageUrl = idString(reference.imageUrl);
        this.meta.isPrivate = reference.isPrivate;
    }
    
    public FeedSection(final TwitterSource source, final String title) {
        this((TocSection) null);
        this.meta.remoteId = source.remoteId;
        this.meta.title = title;
        this.meta.name = title;
        this.meta.service = "twitter";
        this.meta.imageUrl = source.imageUrl;
        this.meta.description = source.description;
        this.meta.screenName = source.screenName;
        this.meta.isPrivate = false;
    }
    
    /**
     * Service sections use the service name as their remote id, and fall back to a title built
     * from that name when the service has no display name.
     */
    public FeedSection(final ServiceSection serviceSection) {
        this((TocSection) null);
        final DatabaseWriter manager = DatabaseWriter.instance;
        final Token displayName = manager.lookupService(serviceSection.service).displayName;
        final String service = serviceSection.service.toString();
        this.meta.service = service;
        this.meta.remoteId = service;
        String title;
        if (displayName != null) {
            title = displayName.toString();
        }
        else {
            title = TextUtil.toTitle(serviceSection.service.toString());
        }
        this.meta.name = title;
        this.meta.title = title;
        this.meta.imageUrl = idString(serviceSection.imageUrl);
        this.meta.isPrivate = true;
    }
    
    public FeedSection(final TwitterUser user) {
        this((TocSection) null);
        this.meta.name = idString(user.name);
        this.meta.title = idString(user.name);
        this.meta.description = idString(user.description);
        this.meta.subtitle = idString(user.subtitle);
        this.meta.properties = user.properties;
        // The numeric user id becomes the remote id as a string.
        this.meta.remoteId = String.valueOf(user.id);
        this.meta.service = "twitter";
        this.meta.imageUrl = idString(user.imageUrl);
        this.meta.isPrivate = false;
        this.meta.screenName = idString(user.screenName);
    }
    
    public FeedSection(final SectionResult result) {
        this((TocSection) null);
        this.meta.name = idString(result.name);
        this.meta.title = idString(result.title);
        this.meta.description = idString(result.description);
        this.meta.subtitle = idString(result.subtitle);
        this.meta.properties = result.properties;
        this.meta.isPrivate = false;
        this.meta.service = idString(result.service);
        this.meta.remoteId = idString(result.remoteId);
        this.meta.service = idString(result.service);
        this.meta.imageUrl = idString(result.imageUrl);
        this.meta.unreadRemoteId = idString(result.unreadRemoteId);
        this.meta.contentType = result.contentType;
    }
    
    public FeedSection(final SourceResult source) {
        this((TocSection) null);
        this.meta.remoteId = idString(source.remoteId);
        this.meta.unreadRemoteId = idString(source.unreadRemoteId);
        this.meta.description = idString(source.description);
        this.meta.name = idString(source.name);
        this.meta.title = idString(source.title);
        this.meta.properties = source.properties;
        this.meta.subtitle = idString(source.subtitle);
        this.meta.service = idString(source.service);
        this.meta.imageUrl = idString(source.imageUrl);
        this.meta.isPrivate = false;
    }
    
    /**
     * Copies the given items and marks the section offline and at its end, so no remote update is
     * attempted; the remote id is the fixed "_local_".
     */
    public FeedSection(final Token title, final Token service, final Token image, final List items) {
        this("_local_", idString(title), idString(service), idString(image));
        this.items = new ArrayList(items);
        this.eof = true;
        this.offline = true;
        this.isGoogleReader = (service != null && service.equals("googlereader"));
    }
    
    /**
     * Counterpart of the last case in createIntent: decodes the "TOCSection" bytes, turning a
     * decoding error into an unchecked exception.
     */
    public FeedSection(final Intent intent) {
        this((TocSection) null);
        try {
            this.meta = new Decoder(intent.getByteArrayExtra("TOCSection")).readTocSection();
        }
        catch (IOException ex) {
            throw new RuntimeException("cannot restore section from intent", ex);
        }
    }
    
    /**
     * Restores a stored row; a descriptor blob selects the new format, otherwise metadata comes
     * from separate columns.
     */
    public FeedSection(final DatabaseTask row) {
        this((TocSection) null);
        try {
            this.sectionIndex = row.getInt("id");
            final byte[] descriptor = row.getBlob("descriptor");
            // rows with a descriptor blob use the new storage format
            final boolean isNewFormat = descriptor != null;
            if (isNewFormat) {
                this.meta = new Decoder(descriptor).readTocSection();
                // A descriptor without a title takes its name as the title, so getTitle and the
                // stored fields agree.
                if (this.meta.title == null) {
                    final String name = this.meta.name;
                    this.meta.title = name;
                    this.meta.name = name;
                }
            }
            else {
                this.meta.remoteId = row.getString("sectionId");
                final String title = row.getString("title");
                this.meta.title = title;
                this.meta.name = title;
                this.meta.service = row.getString("service");
                this.meta.imageUrl = row.getString("image");
                this.meta.isPrivate = row.getBoolean("private");
                this.meta.unreadRemoteId = row.getString("unreadRemoteId");
            }
            final byte[] tocData = row.getBlob("tocItem");
            if (tocData != null) {
                try {
                    this.tocItem = new Decoder(tocData).readFeedItem();
                }
                catch (IOException ex) {
                    // An unreadable cover item is only logged; the section still loads, without a
                    // tocItem.
                    Log.main.warning("Lost tocItem in section %s", this.meta.name);
                }
            }
            if (this.meta.remoteId == null) {
                // Sections stored without a remote id fall back to their service name.
                this.meta.remoteId = this.meta.service;
            }
            this.position = row.getInt("pos");
            final byte[] metaData = row.getBlob("metaData");
            // New-format rows carry encoded SectionFlags; old rows keep a legacy blob whose
            // "isPlaceHolder" entry is mapped onto the placeholder flag.
            if (isNewFormat) {
                if (metaData != null) {
                    this.flags = new Decoder(metaData).readSectionFlags();
                }
            }
            else {
                final LegacyMetaData legacy = new LegacyMetaData(this);
                legacy.parse(metaData);
                if (legacy.getBoolean("isPlaceHolder")) {
                    this.flags.dirty = true;
                    this.flags.placeholder = true;
                }
            }
            if (!isNewFormat) {
                // Old-format rows are always marked dirty, so the next saveIfDirty writes them
                // back to the store.
                this.flags.dirty = true;
            }
        }
        catch (IOException ex2) {
            // Any read error leaves a partly filled section instead of failing construction.
            Log.main.info("Failed to load a section: %-E", ex2);
        }
    }
    
    public final TocSection getMeta() {
        return this.meta;
    }
    
    public final SectionFlags getFlags() {
        return this.flags;
    }
    
    public final int getSectionIndex() {
        return this.sectionIndex;
    }
    
    public final void setSectionIndex(final int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }
    
    public final int getPosition() {
        return this.position;
    }
    
    public final void setPosition(final int position) {
        this.position = position;
    }
    
    public final String getService() {
        return this.meta.service;
    }
    
    public final String getTitle() {
        // Prefers title, then name; null when both are missing.
        return (this.meta.title != null) ? this.meta.title : ((this.meta.name != null) ? this.meta.name : null);
    }
    
    public final String getImage() {
        return this.meta.imageUrl;
    }
    
    public final boolean isPrivate() {
        return this.meta.isPrivate;
    }
    
    public final String getRemoteId() {
        // The effective id switches to the unread feed while unreadOnly is set; setUnreadOnly
        // refuses that mode when there is no unread id.
        return this.flags.unreadOnly ? this.meta.unreadRemoteId : this.meta.remoteId;
    }
    
    public final String getSectionId() {
        return this.meta.remoteId;
    }
    
    public final String getUnreadRemoteId() {
        return this.meta.unreadRemoteId;
    }
    
    public final FeedItem getTocItem() {
        return this.tocItem;
    }
    
    public final boolean isRefreshing() {
        return this.refreshing.get();
    }
    
    public final boolean isPlaceholder() {
        return this.flags.placeholder;
    }
    
    /**
     * Marks the flags dirty only on the first change, so repeated calls cause no extra save.
     */
    public final void markPlaceholder() {
        if (!this.flags.placeholder) {
            this.flags.dirty = true;
            this.flags.placeholder = true;
        }
    }
    
    public final List getItems() {
        return this.items;
    }
    
    public final boolean isEof() {
        return this.eof;
    }
    
    public final boolean hasItems() {
        return this.items != null && this.items.size() > 0;
    }
    
    public final void setItems(final List items) {
        // A copy-on-write copy lets processItems and findItem iterate while other code modifies
        // the list.
        this.items = new CopyOnWriteArrayList(items);
    }
    
    /**
     * Reloads from the store only when no list is held yet; the result can still be null if the
     * store supplies none.
     */
    public final List loadItems() {
        if (this.items == null) {
            this.getStore().refreshSectionItems(this);
        }
        return this.items;
    }
    
    public final FeedItem findItem(final String id) {
        this.loadItems();
        for (final Object element : this.items) {
            final FeedItem item = (FeedItem) element;
            if (item.id.equals(id)) {
                return item;
            }
        }
        return null;
    }
    
    /**
     * Switching the effective remote id needs a save and a fresh update; a request that changes
     * nothing does neither.
     */
    public final void setUnreadOnly(final boolean unreadOnly) {
        if (unreadOnly && this.meta.unreadRemoteId == null) {
            Log.main.warning("attempt to set unread only on feed with no unreadRemoteId: %s", this);
        }
        else if (this.flags.unreadOnly != unreadOnly) {
            this.flags.unreadOnly = unreadOnly;
            this.getStore().saveSection(this, true);
            this.startUpdate();
        }
    }
    
    /**
     * Empties the list in place, saves, then lets processItems clear the cover item, since nothing
     * is left to choose.
     */
    final void clearItems() {
        if (this.items != null) {
            this.items.clear();
        }
        this.getStore().saveSection(this, true);
        this.processItems(null);
    }
    
    @Override
    public final int getIndex() {
        return this.sectionIndex;
    }
    
    @Override
    public final String getCollectionName() {
        return "sections";
    }
    
    @Override
    public final void onClear() {
    }
    
    /**
     * Looks up the user once and caches it for later calls.
     */
    final User getStore() {
        if (this.store == null) {
            this.store = DatabaseWriter.instance.getUser();
        }
        return this.store;
    }
    
    public final boolean isOnline() {
        return !this.offline;
    }
    
    public final boolean hasId() {
        return this.sectionIndex != 0;
    }
    
    public final String getDisplayTitle(final Context context) {
        return this.isCoverStories() ? context.getString(R.string.coverStories) : this.getTitle();
    }
    
    public final boolean isCoverStories() {
        // identity check first; a match by value also normalises the stored id
        if ("auth/flipboard/coverstories" != this.meta.remoteId) {
            if (!"auth/flipboard/coverstories".equals(this.getRemoteId())) {
                return false;
            }
            this.meta.remoteId = "auth/flipboard/coverstories";
        }
        return true;
    }
    
    public final TocSection getSectionMeta() {
        return this.meta;
    }
    
    /**
     * Matches either the regular or the unread id; id must not be null.
     */
    public final boolean matchesId(final String id) {
        return id.equals(this.meta.remoteId) || id.equals(this.meta.unreadRemoteId);
    }
    
    public final String getRemoteKey() {
        return this.getRemoteId();
    }
    
    public final boolean isSameService() {
        return this.meta.service.equals(this.getRemoteId());
    }
    
    public final boolean isTemplate() {
        return this.eof;
    }
    
    /**
     * Returns true and sends IN_PROGRESS only on a real change. Example: from false,
     * setRefreshing(true) returns true and notifies; a second call returns false silently.
     */
    public final boolean setRefreshing(final boolean value) {
        if (this.refreshing.getAndSet(value) != value) {
            this.notifyObservers(SectionEvent.IN_PROGRESS, value);
            return true;
        }
        return false;
    }
    
    /**
     * A remote id naming a known service with no account opens the login screen; stored sections
     * travel by id as "sid"; unstored ones carry their serialized metadata, which the Intent
     * constructor decodes.
     */
    public final Intent createIntent(final Context context) {
        if (DatabaseWriter.instance.getServices().containsKey(Token.of(this.getRemoteId())) && this.getStore().getAccountByService(this.getRemoteId()) == null) {
            return new Intent(context, ServiceLoginActivity.class).putExtra("service", this.getRemoteId());
        }
        if (this.hasId()) {
            return new Intent(context, SectionActivity.class).putExtra("sid", this.getRemoteId());
        }
        try {
            return new Intent(context, SectionActivity.class).putExtra("TOCSection", Serializer.toBytes(this.meta));
        }
        catch (IOException ex) {
            throw new RuntimeException("error saving section in Intent", ex);
        }
    }
    
    public final UpdateListener createUpdateListener() {
        return new SectionUpdateCallback(this);
    }
    
    public final void startUpdate() {
        // Skipped in global offline mode and for local sections; a null position passed to prepare
        // starts from the top.
        if (!DatabaseWriter.instance.isOfflineMode() && !this.offline) {
            final SectionUpdater updater = DatabaseWriter.instance.getRemoteService().createUpdater(this.getStore());
            updater.prepare(this, null);
            updater.start();
        }
    }
    
    public final void startUpdateAfterLast() {
        if (!DatabaseWriter.instance.isOfflineMode() && !this.offline) {
            final SectionUpdater updater = DatabaseWriter.instance.getRemoteService().createUpdater(this.getStore());
            // Continues after the id of the current last item and starts only when prepare returns
            // true; items must already be loaded.
            if (updater.prepare(this, (this.items.size() > 0) ? ((FeedItem)this.items.get(this.items.size() - 1)).id.toString() : null)) {
                updater.start();
            }
        }
    }
    
    public final void flushPending() {
        this.processItems(null);
    }
    
    /**
     * Picks the first item that is not muted, not a read item hidden by the Google Reader setting,
     * and that has something to show as a cover. Example: with items [A muted, B without images, C
     * with an image] and no previous cover, C becomes the cover, the runnable runs, NEW_TOC_ITEM
     * is sent and dirty is set. The runnable runs only when the cover changes, before observers
     * hear of it. When the items are not loaded yet, a ReloadSectionTask loads them and repeats
     * the call.
     */
    public final void processItems(final Runnable runnable) {
        if (this.items != null) {
            final Iterator iterator = this.items.iterator();
            while (iterator.hasNext()) {
                final FeedItem item = (FeedItem) iterator.next();
                if (this.isItemMuted(item) || (item.canMarkRead && item.isRead && this.isGoogleReader && Googlereader.indicate_unread) || this.tocItemFilter(item)) {
                    continue;
                }
                final FeedItem previous = this.tocItem;
                // A cover with the same id as before is still replaced by the newer object,
                // without notifying anyone.
                this.tocItem = item;
                if (previous == null || !previous.id.equals(item.id)) {
                    if (runnable != null) {
                        runnable.run();
                    }
                    this.notifyObservers(SectionEvent.NEW_TOC_ITEM, this.tocItem);
                    this.dirty = true;
                }
                return;
            }
            if (this.tocItem != null) {
                this.tocItem = null;
                this.dirty = true;
                if (runnable != null) {
                    runnable.run();
                }
                this.notifyObservers(SectionEvent.NEW_TOC_ITEM, this.tocItem);
            }
            return;
        }
        DatabaseWriter.instance.postTask(new ReloadSectionTask(this, runnable));
    }
    
    // true when the item has nothing to show as the section's cover
    private boolean tocItemFilter(final FeedItem item) {
        // A video item counts as having a cover only when it has a video URL.
        return item == null || (item.getImage() == null && item.inlineImage == null && item.posterImage == null && item.thumbnailImage == null && item.albumImage == null && item.previewImage == null && item.coverImage == null && (!item.type.equals("video") || item.videoUrl == null));
    }
    
    public final boolean isSameSection(final FeedSection feedSection) {
        // Compares effective and stored ids crosswise, so a section in unread-only mode still
        // matches its regular counterpart.
        return this.getRemoteId().equals(feedSection.getRemoteId()) || this.getRemoteId().equals(feedSection.meta.remoteId) || (this.meta.remoteId != null && (this.meta.remoteId.equals(feedSection.getRemoteId()) || this.meta.remoteId.equals(feedSection.meta.remoteId)));
    }
    
    public final void setPendingItem(final FeedItem pendingItem) {
        this.pendingItem = pendingItem;
    }
    
    public final FeedItem getPendingItem() {
        return this.pendingItem;
    }
    
    public final void setLastItem(final FeedItem lastItem) {
        this.lastItem = lastItem;
    }
    
    public final FeedItem getLastItem() {
        return this.lastItem;
    }
    
    public final boolean isItemMuted(final FeedItem item) {
        // Mute rules are looked up under the effective remote id.
        return this.getStore().isItemMuted(item, Token.of(this.getRemoteId()));
    }
    
    public final void setDirty(final boolean dirty) {
        this.dirty = dirty;
    }
    
    public final void saveIfDirty() {
        // Either marker triggers a save; only the cover-change marker is passed on to saveSection.
        if (this.dirty || this.flags.dirty) {
            this.getStore().saveSection(this, this.dirty);
        }
    }
    
    @Override
    public final String toString() {
        final String format = "Section[id=%d, pos=%d: service=%s, sectionId=%s, remoteId=%s, unreadRemoteId=%s, title=%s, nitems=%d, meta=%s]";
        final Object[] args = new Object[9];
        args[0] = this.sectionIndex;
        args[1] = this.position;
        args[2] = this.meta.service;
        args[3] = this.getRemoteId();
        args[4] = this.meta.remoteId;
        args[5] = this.meta.unreadRemoteId;
        args[6] = this.getTitle();
        int size;
        if (this.items != null) {
            size = this.items.size();
        }
        else {
            size = 0;
        }
        args[7] = size;
        args[8] = this.flags;
        return TextUtil.format(format, args);
    }
    
    static {
        // Shares DatabaseWriter's logger.
        log = DatabaseWriter.log;
    }
}
