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
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public BitmapCache() {
        instance = this;
    }

    public Bitmap get(String url) {
        return this.cache.get(url);
    }

    public void put(String url, Bitmap bitmap) {
        this.cache.put(url, bitmap);
    }

    public void dumpBitmaps() {
        for (Map.Entry<String, Bitmap> e : this.cache.snapshot().entrySet()) {
            log.info("%s: %dx%d, %,d bytes", e.getKey(), e.getValue().getWidth(), e.getValue().getHeight(), e.getValue().getByteCount());
        }
        log.info("%d bitmaps, %,d of %,d bytes", this.cache.snapshot().size(), this.cache.size(), this.cache.maxSize());
    }

    /** drops recycled bitmaps, then asks the VM to collect */
    public void garbageCollect() {
        for (Map.Entry<String, Bitmap> e : this.cache.snapshot().entrySet()) {
            if (e.getValue().isRecycled()) {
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
