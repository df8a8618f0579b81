/*
 * Keeps one remote resource, identified by a key, mirrored in a file in the cache directory, and
 * hands its bytes to registered listeners. Construction and refresh derive the file path from the
 * remote service's URL for the key and mark the resource ready when that file exists. They ask the
 * remote service to fetch the file when the copy is missing or older than the cache timeout and
 * the network is connected, passing this resource as the observer of the result. A modified result
 * re-reads the file and delivers it to the listeners, while errors or unreadable data schedule at
 * most one timer-driven reload. The ready flag changes under the object's monitor, so other
 * threads can block in awaitReady until it becomes true.
 */
package flipboard.data;

import flipboard.app.NetworkManager;
import flipboard.util.Log;
import flipboard.util.TextUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public final class CachedResource implements FetchObserver
{
    static final Log log = DatabaseWriter.log;
    /**
     * Recomputed by initFile on each refresh, so a changed URL for the key moves the cache to a
     * new file.
     */
    private File localFile;
    final String key;
    /**
     * Changed only through setReady, which wakes threads blocked in awaitReady.
     */
    boolean ready;
    /**
     * Non-null while a retry is scheduled; ResetTimerTask clears it under this object's lock after
     * reloading, which keeps retries from stacking.
     */
    TimerTask pendingTask;
    /**
     * Holds ResourceListener objects in registration order; addListener keeps duplicates out.
     */
    final List listeners = new ArrayList();
    
    CachedResource(String key) {
        this.key = key;
        // initFile must run first because checkAndLoad reads localFile and ready; passing false
        // skips delivery, since no listener is registered yet.
        this.initFile();
        this.checkAndLoad(false);
    }
    
    private void initFile() {
        final DatabaseWriter manager = DatabaseWriter.instance;
        final String url = manager.getRemoteService().getUrl(this.key);
        // The file name is derived from the URL, not the key, with "_1" appended.
        this.localFile = new File(manager.getCacheDir(), TextUtil.toFileName(url) + "_1");
        this.setReady(this.localFile.exists());
    }
    
    /**
     * Registers the listener once and, if a local copy exists, immediately delivers it to this
     * listener alone; an IOException thrown by the listener discards the copy and schedules a
     * retry.
     */
    final void addListener(final ResourceListener resourceListener) {
        if (!this.listeners.contains(resourceListener)) {
            this.listeners.add(resourceListener);
        }
        if (this.ready) {
            try {
                final byte[] data = this.readLocalFile();
                if (data != null) {
                    resourceListener.onLoaded(this.key, data);
                    if (data != null) {
                        this.setReady(true);
                    }
                }
                else {
                    resourceListener.onFailure("missing local file for: " + this.key);
                }
            }
            catch (IOException ex) {
                this.discardLocalCopy(ex);
            }
        }
    }
    
    /**
     * Unlike reload, recomputes the file path and, when the local copy is still fresh, redelivers
     * it to every listener.
     */
    public final void refresh() {
        this.initFile();
        this.checkAndLoad(true);
    }
    
    /**
     * Used by the retry timer; keeps the current path and never pushes a fresh cached copy to
     * listeners.
     */
    public final void reload() {
        this.checkAndLoad(false);
    }
    
    /**
     * The deadline is an absolute wall-clock time in milliseconds; the method returns when ready
     * or when the deadline passes, without saying which. Example: with the deadline 3000 ms ahead
     * and a wakeup after 1000 ms while still not ready, it waits again for about 2000 ms. The loop
     * condition keeps the wait time above zero, so wait(0) is never reached.
     */
    public final synchronized void awaitReady(final long deadline) throws InterruptedException {
        long currentTimeMillis;
        for (long now = System.currentTimeMillis(); now < deadline && !this.ready; now = currentTimeMillis) {
            this.wait(deadline - now);
            currentTimeMillis = System.currentTimeMillis();
        }
    }
    
    public final boolean isReady() {
        return this.ready;
    }
    
    private synchronized void setReady(final boolean value) {
        // Notifies only on an actual change of the flag.
        if (this.ready != value) {
            this.ready = value;
            this.notifyAll();
        }
    }
    
    private void checkAndLoad(final boolean deliverCached) {
        final DatabaseWriter manager = DatabaseWriter.instance;
        final RemoteService remote = manager.getRemoteService();
        final User user = manager.getUser();
        // The copy counts as fresh when it exists and was modified within the cache timeout, e.g.
        // a 60000 ms timeout and a file written 30000 ms ago means no fetch. Offline with no fresh
        // copy does nothing, and no retry is scheduled.
        if (this.ready && System.currentTimeMillis() - this.localFile.lastModified() < manager.getCacheTimeout()) {
            if (deliverCached) {
                this.deliverToListeners();
            }
        }
        else if (NetworkManager.instance.isConnected()) {
            remote.fetch(user, this.key, this.localFile, this);
        }
    }
    
    private byte[] readLocalFile() {
        // The buffer is sized from the file length; a missing file makes the FileInputStream
        // constructor throw, which ends in a null result.
        byte[] array = new byte[(int)this.localFile.length()];
        try {
            final InputStream inputStream = new FileInputStream(this.localFile);
            try {
                // readFully demands exactly the buffer length, so a file that shrank after sizing
                // also fails with an IOException.
                new DataInputStream(inputStream).readFully(array);
            }
            finally {
                inputStream.close();
            }
        }
        catch (IOException ex) {
            CachedResource.log.error("failed to load %s", this.key);
            // Every read failure collapses into a null result, which callers report as a listener
            // failure.
            array = null;
        }
        return array;
    }
    
    @Override
    public final void onLoadResult(final boolean modified) {
        // An unmodified result notifies no listener and leaves the ready flag as it was.
        if (!modified) {
            CachedResource.log.info("not modified: %s", this.key);
        }
        else {
            CachedResource.log.info("%s: ready", this.key);
            this.deliverToListeners();
        }
    }
    
    @Override
    public final void onError(final String message) {
        // Retries after 60 s while a usable copy exists, but after 5 s when there is none.
        this.scheduleRetry(this.ready ? 60000L : 5000L);
    }
    
    private void deliverToListeners() {
        // The file is read once for all listeners; a failed read sends the same error message to
        // each.
        final byte[] data = this.readLocalFile();
        String error;
        if (data == null) {
            error = "failed to load file: " + this.key;
        }
        else {
            error = null;
        }
        try {
            // Walks from the most recently added listener down to the first, so the original
            // buffer is handed out only after all copies have been made from it.
            for (int i = this.listeners.size(); i > 0; --i) {
                final ResourceListener listener = (ResourceListener) this.listeners.get(i - 1);
                if (error != null) {
                    listener.onFailure(error);
                }
                else if (i - 1 == 0) {
                    // the first listener receives the original buffer, all others get their own copy
                    listener.onLoaded(this.key, data);
                }
                else {
                    final byte[] copy = new byte[data.length];
                    System.arraycopy(data, 0, copy, 0, data.length);
                    listener.onLoaded(this.key, copy);
                }
            }
            // Ready is set only after every listener accepted the data; an IOException from any
            // listener skips the rest and discards the copy.
            if (data != null) {
                this.setReady(true);
            }
        }
        catch (IOException ex) {
            this.discardLocalCopy(ex);
        }
    }
    
    /**
     * Synchronized against ResetTimerTask clearing pendingTask; while a retry is pending, further
     * requests are dropped even if they ask for a shorter delay.
     */
    private synchronized void scheduleRetry(final long delay) {
        if (this.pendingTask == null) {
            this.pendingTask = new ResetTimerTask(this);
            DatabaseWriter.instance.timer.schedule(this.pendingTask, delay);
        }
    }
    
    /**
     * Deleting the file and clearing ready makes the retry two seconds later fetch the resource
     * again instead of trusting the broken copy.
     */
    private void discardLocalCopy(final IOException ex) {
        Log.main.error("Removing local copy of remote %s: exception=%E", this.key, ex);
        this.setReady(false);
        this.localFile.delete();
        this.scheduleRetry(2000L);
    }
}
