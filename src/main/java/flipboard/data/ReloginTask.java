/*
 * Tells DatabaseWriter the cover stories changed; processItems runs it only when the cover item
 * changes.
 */
package flipboard.data;

final class ReloginTask implements Runnable
{
    final SectionUpdateCallback owner;
    
    ReloginTask(final SectionUpdateCallback owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        DatabaseWriter.instance.onCoverStoriesChanged();
    }
}
