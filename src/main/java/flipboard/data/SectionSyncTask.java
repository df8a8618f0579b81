package flipboard.data;

/**
 * After a service sign-in: attaches the service account (its key) to the current user on the
 * server; AccountUpdateCallback then replaces the accounts, syncs and tells the listener.
 */
final class SectionSyncTask extends Thread {
    final String service;
    final String key;
    final String userName;
    final String extra;
    final LoginTask.Listener listener;

    SectionSyncTask(String service, String key, String userName, String password, String extra, LoginTask.Listener listener) {
        super("section-sync");
        this.service = service;
        this.key = key;
        this.userName = userName;
        this.extra = extra;
        this.listener = listener;
    }

    @Override
    public final void run() {
        DatabaseWriter.instance.updateAccount(this.service, this.key, this.userName, this.extra, this.listener);
    }
}
