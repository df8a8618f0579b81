package flipboard.io;

import android.content.Context;

import flipboard.data.DatabaseWriter;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;

import java.io.File;

/**
 * Where downloaded files are kept: the downloads folder, internal or external storage by the
 * "cache_location" setting. getCacheDir is the folder of the app's other cached files (the
 * remote resources); size and count are those of the downloads.
 */
public final class DownloadCache {
    public static DownloadCache instance;
    static final Log log = Log.forTag("downloads");
    private final Context context;

    public DownloadCache(Context context) {
        instance = this;
        this.context = context;
    }

    public File getDownloadDir() {
        File root = "external".equals(DatabaseWriter.instance.prefs.getString("cache_location", "internal")) ? this.context.getExternalCacheDir() : null;
        File dir = new File(root != null ? root : this.context.getCacheDir(), "downloads");
        dir.mkdirs();
        return dir;
    }

    public File getCacheDir() {
        return DatabaseWriter.instance.getCacheDir();
    }

    public long getCacheSize() {
        return AndroidUtil.getFolderSize(this.getDownloadDir());
    }

    public int getCacheCount() {
        return this.files().length;
    }

    public void dumpDownloads() {
        for (File f : this.files()) {
            log.info("%s: %,d bytes", f.getName(), f.length());
        }
    }

    public void purgeDownloads() {
        for (File f : this.files()) {
            f.delete();
        }
    }

    private File[] files() {
        File[] files = this.getDownloadDir().listFiles();
        return files == null ? new File[0] : files;
    }
}
