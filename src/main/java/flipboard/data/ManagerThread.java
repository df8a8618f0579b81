/*
 * Runs a looper at background priority and creates the manager's handler on this thread after
 * Looper.prepare. manager.handler therefore stays unset until this thread is running.
 */
package flipboard.data;

import android.os.Looper;

final class ManagerThread extends Thread {
	
	final DatabaseWriter manager;
	
	ManagerThread(DatabaseWriter manager, String name){
		super(name);
		this.manager = manager;
	}
	
	@Override
	public final void run(){
		Looper.prepare();
		manager.handler = new ManagerHandler(this);
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		Looper.loop();
	}

}
