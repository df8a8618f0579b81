package flipboard.io;

/**
 * receives the status changes of a download: onUpdate(url, LoadStatus, LoadResult or null);
 * downloads with higher priority callbacks run first
 */
public abstract class LoadCallback {
	public final int priority;

	protected LoadCallback(int priority) {
		this.priority = priority;
	}

	public abstract void onUpdate(Object key, Object status, Object value);
}
