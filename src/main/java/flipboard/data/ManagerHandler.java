/*
 * Handler that logs every message it receives as an error; Runnables posted to it run without
 * reaching handleMessage.
 */
package flipboard.data;

import android.os.Handler;
import android.os.Message;

import flipboard.util.Log;

final class ManagerHandler extends Handler {

	final ManagerThread thread;
	
	ManagerHandler(ManagerThread thread){
		super();
		this.thread = thread;
	}
	@Override
	public final void handleMessage(Message message) {
		Log.main.error("Message: %s entirely unexpected!", message);
	}
}
