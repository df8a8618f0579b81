/*
 * Posted by FeedSection.processItems when items are not loaded: reloads them from the store, then
 * repeats processItems with the same callback.
 */
package flipboard.data;

final class ReloadSectionTask implements Runnable
{
    final FeedSection owner;
    final Runnable callback;
    
    ReloadSectionTask(final FeedSection owner, final Runnable callback) {
        this.owner = owner;
        this.callback = callback;
    }
    
    @Override
    public final void run() {
        this.owner.getStore().refreshSectionItems(this.owner);
        this.owner.processItems(this.callback);
    }
}
