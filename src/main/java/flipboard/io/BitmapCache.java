/*
 * Keeps decoded bitmaps by URL in an LruCache whose capacity is an eighth of the maximum heap, in
 * bytes. Each entry weighs its bitmap's byte count as read when it was put. dumpBitmaps logs the
 * contents, garbageCollect removes entries whose bitmaps were recycled and runs System.gc, and
 * purgeBitmaps empties the cache. Each newly constructed cache replaces the static instance.
 */
package flipboard.io;

import android.graphics.Bitmap;
import android.util.LruCache;

import flipboard.util.Log;

import java.util.Map;

/**
 * Decoded images by URL, up to an eighth of the heap.
 */
public final class BitmapCache {
    public static BitmapCache instance = new BitmapCache();
    static final Log log = Log.forTag("bitmaps");
    /**
     * For example, a 256 MB max heap gives 32 MB of bitmaps; a put that goes past that evicts the
     * least recently used entries.
     */
    private final LruCache<String, Entry> cache = new LruCache<String, Entry>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Entry value) {
            return value.bytes;
        }
    };

    /** a bitmap with its size when put (a recycled bitmap reports 0 bytes) */
    private static final class Entry {
        final Bitmap bitmap;
        final int bytes;

        Entry(Bitmap bitmap) {
            this.bitmap = bitmap;
            // The size is stored, not recomputed, so the cache's running total stays consistent
            // even after a bitmap is recycled.
            this.bytes = bitmap.getByteCount();
        }
    }

    public BitmapCache() {
        instance = this;
    }

    public Bitmap get(String url) {
        Entry e = this.cache.get(url);
        return e == null ? null : e.bitmap;
    }

    public void put(String url, Bitmap bitmap) {
        this.cache.put(url, new Entry(bitmap));
    }

    public void dumpBitmaps() {
        for (Map.Entry<String, Entry> e : this.cache.snapshot().entrySet()) {
            log.info("%s: %dx%d, %,d bytes", e.getKey(), e.getValue().bitmap.getWidth(), e.getValue().bitmap.getHeight(), e.getValue().bytes);
        }
        log.info("%d bitmaps, %,d of %,d bytes", this.cache.snapshot().size(), this.cache.size(), this.cache.maxSize());
    }

    /** drops recycled bitmaps, then asks the VM to collect */
    public void garbageCollect() {
        for (Map.Entry<String, Entry> e : this.cache.snapshot().entrySet()) {
            if (e.getValue().bitmap.isRecycled()) {
                this.cache.remove(e.getKey());
            }
        }
        System.gc();
        log.info("heap: %,d of %,d bytes used", Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory(), Runtime.getRuntime().maxMemory());
    }

    public void purgeBitmaps() {
        this.cache.evictAll();
    }
}
