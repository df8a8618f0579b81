package flipboard.data;

import flipboard.json.JsonMap;

final class LoginCallback implements ResponseCallback {

	final LoginTask callbacks;
	
	LoginCallback(LoginTask callbacks){
		this.callbacks = callbacks;
	}
	
    @Override
    public final void onSuccess(final Object reply) {
        final JsonMap response = (JsonMap) reply;
        final String key = response.getString("key");
        // The listener gets the key before the section sync thread starts with it.
        this.callbacks.listener.onKeyReceived(key);
        new SectionSyncTask(callbacks.service, key, this.callbacks.userName, this.callbacks.password, this.callbacks.extra, callbacks.listener).start();
    }

    @Override
    public final void onFailure(final String s) {
        this.callbacks.listener.onError(s);
    }

}
