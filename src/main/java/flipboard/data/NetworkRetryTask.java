/*
 * TimerTask that calls DatabaseWriter.refreshAll on the timer's thread each time it fires.
 */
package flipboard.data;

import java.util.TimerTask;

final class NetworkRetryTask extends TimerTask {
	
	final DatabaseWriter manager;
	
	NetworkRetryTask(DatabaseWriter manager){
		super();
		this.manager = manager;
	}
	
    @Override
    public final void run() {
        DatabaseWriter.refreshAll(this.manager);
    }
}
