/*
 * Appends usage events as JSON lines to usage.log in the app's files directory, and later sends
 * them to the server as one JSON array. logEvent writes through the static instance, so a
 * UsageTracker must be constructed first. append, events, purgeUsage and the upload task all lock
 * the tracker, so no line is written while an upload reads, sends or deletes the file.
 */
package flipboard.io;

import android.content.Context;

import flipboard.data.DatabaseWriter;
import flipboard.data.FeedSection;
import flipboard.json.JsonMap;
import flipboard.model.FeedItem;
import flipboard.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Records usage events (one JSON object a line in the usage file) until they are uploaded to the
 * server.
 */
public final class UsageTracker {
    public static UsageTracker instance;
    static final Log log = Log.forTag("usage");
    private final File file;

    public UsageTracker(Context context) {
        instance = this;
        this.file = new File(context.getFilesDir(), "usage.log");
    }

    /**
     * Records an event with its details, given as key, value pairs or as one JsonMap; a section is
     * recorded by its remote id, an item by its id.
     */
    public static void logEvent(String event, Object... keyValues) {
        // Each event carries its name and the current time in milliseconds. A single JsonMap
        // argument is merged whole, and the pair loop then finds nothing, because it needs two
        // values.
        JsonMap e = new JsonMap().put("event", event).put("time", System.currentTimeMillis());
        if (keyValues.length == 1 && keyValues[0] instanceof JsonMap) {
            e.putAll((JsonMap) keyValues[0]);
        }
        // Values are read in key, value pairs, and an odd last value is ignored. For example,
        // logEvent("open", "section", s, "count", 3, "x") stores the section's remote id and the
        // number 3, and drops "x".
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            if (v instanceof FeedSection) {
                v = ((FeedSection) v).getRemoteId();
            } else if (v instanceof FeedItem) {
                v = ((FeedItem) v).id;
            } else if (v != null && !(v instanceof Number) && !(v instanceof Boolean)) {
                v = v.toString();
            }
            if (v != null) {
                e.put(String.valueOf(keyValues[i]), v);
            }
        }
        instance.append(e.toString() + "\n");
    }

    private synchronized void append(String line) {
        try (OutputStream out = new FileOutputStream(this.file, true)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            log.warning("cannot record usage: %-E", ex);
        }
    }

    private synchronized String[] events() throws IOException {
        // A missing file means no events; split drops the empty string after the final newline.
        return this.file.exists() ? new String(Files.readAllBytes(this.file.toPath()), StandardCharsets.UTF_8).split("\n") : new String[0];
    }

    public void dumpUsage() {
        try {
            for (String line : this.events()) {
                log.info("%s", line);
            }
        } catch (IOException ex) {
            log.warning("cannot read usage: %-E", ex);
        }
    }

    public synchronized void purgeUsage() {
        this.file.delete();
    }

    /** sends the recorded events to the server and drops them when it took them */
    public void uploadUsage() {
        // The upload runs as a task posted to DatabaseWriter, not on the caller's thread.
        DatabaseWriter.instance.postTask(new Runnable() {
            @Override
            public void run() {
                synchronized (UsageTracker.this) {
                    try {
                        JSONArray events = new JSONArray();
                        for (String line : events()) {
                            if (!line.isEmpty()) {
                                events.put(new org.json.JSONObject(line));
                            }
                        }
                        // The file is deleted only after upload returns normally; an IOException
                        // or an unparseable line keeps every event for the next attempt.
                        DatabaseWriter.instance.getRemoteService().upload("usage", events.toString());
                        log.info("uploaded %d usage events", events.length());
                        file.delete();
                    } catch (IOException | JSONException ex) {
                        log.warning("usage upload failed: %-E", ex);
                    }
                }
            }
        });
    }
}
