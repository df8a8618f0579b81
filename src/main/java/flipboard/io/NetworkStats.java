package flipboard.io;

import flipboard.util.Log;

import java.net.URI;
import java.util.Map;
import java.util.TreeMap;

/**
 * Counts the requests and bytes the app moves, per host.
 */
public final class NetworkStats {
    public static NetworkStats instance = new NetworkStats();
    static final Log log = Log.forTag("network");
    private final Map<String, long[]> hosts = new TreeMap<String, long[]>();

    public NetworkStats() {
        instance = this;
    }

    /** one request (or one transfer of it) of the given size */
    public synchronized void record(String url, long bytes) {
        String host = URI.create(url).getHost();
        long[] counts = this.hosts.get(host);
        if (counts == null) {
            this.hosts.put(host, counts = new long[2]);
        }
        counts[0]++;
        counts[1] += bytes;
    }

    public synchronized void dumpNetwork() {
        for (Map.Entry<String, long[]> e : this.hosts.entrySet()) {
            log.info("%s: %,d transfers, %,d bytes", e.getKey(), e.getValue()[0], e.getValue()[1]);
        }
    }
}
