/*
 * Timer callback that pushes the store's pending state. Under the store lock it takes and clears
 * the pending state and sync-needed time, then calls pushState with retry enabled.
 */
package flipboard.data;

import flipboard.app.AppState;
import flipboard.model.UserState;

import java.util.TimerTask;

final class SyncTimerTask extends TimerTask
{
	final User store;

	SyncTimerTask(User store)
	{
		this.store = store;
	}

	
	@Override
	public final void run()
	{
		// A disallowed run leaves the pending task, state and time untouched.
		if (!AppState.instance.syncAllowed)
		{
			return;			
		}
		
		synchronized (store.lock)
		{
			// only the most recently scheduled task may push the state
			if (this != store.pendingSyncTask)
			{
				return;
			}
			
			// All three fields are cleared inside the lock, so the state taken here is pushed
			// once.
			store.pendingSyncTask = null;
			UserState state = store.pendingState;
			long syncNeeded = store.syncNeededTime;
			store.pendingState = null;
			store.syncNeededTime = 0L;
			store.pushState(state, syncNeeded, true);
		}
	}
}
