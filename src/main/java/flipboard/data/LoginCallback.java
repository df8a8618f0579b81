/*
 * Handles the reply to a login request. The returned key goes to the task's listener first, then a
 * SectionSyncTask starts with that key and the task's credentials; a failure goes straight to the
 * listener's onError.
 */
package flipboard.data;

import flipboard.json.JsonMap;

final class LoginCallback implements ResponseCallback {

	final LoginTask task;
	
	LoginCallback(LoginTask task){
		this.task = task;
	}
	
    @Override
    public final void onSuccess(final Object reply) {
        final JsonMap response = (JsonMap) reply;
        final String key = response.getString("key");
        this.task.listener.onKeyReceived(key);
        new SectionSyncTask(task.service, key, this.task.userName, this.task.password, this.task.extra, task.listener).start();
    }

    @Override
    public final void onFailure(final String s) {
        this.task.listener.onError(s);
    }

}
