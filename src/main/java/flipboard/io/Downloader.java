/*
 * Fetches URLs into files in dir on a pool of two threads whose queue orders downloads by
 * priority. load hands out one shared Download per url. The first addCallback while it is loading
 * submits it to the pool, and finish passes the outcome to every callback registered meanwhile. A
 * file already on disk counts as downloaded, with no request made.
 */
package flipboard.io;

import flipboard.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * downloads URLs with HttpURLConnection into files of a cache directory; a URL already in the
 * directory is not fetched again. Callbacks are called on the download thread.
 */
public final class Downloader {
	static final Log log = Log.forTag("download");
	final File dir;
	private final Map<String, Download> loads = new HashMap<String, Download>();
	/**
	 * Waiting downloads are ordered by compareTo; core threads time out after 30 idle seconds, so
	 * an idle pool holds no thread.
	 */
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());

	public Downloader(File dir) {
		this.dir = dir;
		executor.allowCoreThreadTimeOut(true);
	}

	/**
	 * the download of the url (a failed one is tried again); it starts with its first callback
	 */
	public synchronized Download load(String url) {
		Download load = loads.get(url);
		// A failed download is replaced, so its next callback starts a fresh attempt; a loading or
		// ready one is reused.
		if (load == null || load.status == LoadStatus.Failed) {
			load = new Download(url);
			loads.put(url, load);
		}
		return load;
	}

	/**
	 * the file a url is stored in
	 */
	public File getFile(String url) {
		// Two urls with the same hash code and length map to the same file.
		return new File(dir, Integer.toHexString(url.hashCode()) + "-" + url.length());
	}

	/**
	 * one download; a callback added after it finished is told the outcome at once
	 */
	public final class Download implements Runnable, Comparable<Download> {
		public final String url;
		private final List<LoadCallback> callbacks = new ArrayList<LoadCallback>();
		/**
		 * This is the highest priority of any callback added so far; starting at the minimum lets
		 * the first callback set it.
		 */
		private volatile int priority = Integer.MIN_VALUE;
		private boolean started;
		volatile LoadStatus status = LoadStatus.Loading;
		private LoadResult result;

		Download(String url) {
			this.url = url;
		}

		public Download addCallback(LoadCallback callback) {
			final LoadStatus now;
			final LoadResult done;
			synchronized (this) {
				priority = Math.max(priority, callback.priority);
				now = status;
				done = result;
				if (now == LoadStatus.Loading) {
					callbacks.add(callback);
				}
			}
			// The callback is told the current status outside the lock: Loading with a null result
			// while pending, or the final status and result, in which case it was not kept.
			callback.onUpdate(url, now, done);
			synchronized (this) {
				// started lets only the first callback submit the download, so later ones don't
				// queue it twice.
				if (now == LoadStatus.Loading && !started) {
					started = true;
					executor.execute(this);
				}
			}
			return this;
		}

		@Override
		public int compareTo(Download other) {
			// The comparison is reversed so that higher priorities sort first.
			return Integer.compare(other.priority, priority);
		}

		@Override
		public void run() {
			File file = getFile(url);
			try {
				if (!file.exists()) {
					fetch(file);
				}
				finish(LoadStatus.Ready, new LoadResult(url, file));
			} catch (IOException e) {
				finish(LoadStatus.Failed, null);
				log.warning("download of %s failed: %-E", url, e);
			}
		}

		private void fetch(File file) throws IOException {
			dir.mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + conn.getResponseCode());
				}
				// Writing to a .tmp file and then renaming it means the final file exists only
				// when complete, which run relies on when it skips existing files.
				File tmp = new File(dir, file.getName() + ".tmp");
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0; ) {
						out.write(buf, 0, n);
					}
				}
				if (!tmp.renameTo(file)) {
					throw new IOException("cannot store " + file);
				}
			} finally {
				conn.disconnect();
			}
		}

		private void finish(LoadStatus status, LoadResult result) {
			List<LoadCallback> list;
			synchronized (this) {
				this.status = status;
				this.result = result;
				// Callbacks are copied and cleared under the lock but called outside it.
				list = new ArrayList<LoadCallback>(callbacks);
				callbacks.clear();
			}
			for (LoadCallback callback : list) {
				callback.onUpdate(url, status, result);
			}
		}
	}
}
