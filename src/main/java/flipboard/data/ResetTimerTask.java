/*
 * Retry timer task for CachedResource: reloads it, then clears pendingTask under the resource's
 * lock so another retry can be scheduled.
 */
package flipboard.data;

import java.util.TimerTask;

final class ResetTimerTask extends TimerTask
{
    final CachedResource owner;
    
    ResetTimerTask(final CachedResource owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        this.owner.reload();
        synchronized (this.owner) {
            this.owner.pendingTask = null;
        }
    }
}
