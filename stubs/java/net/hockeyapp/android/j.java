// Stand-in for the crash-report SDK's listener base class (net.hockeyapp.android.j), which no registry serves.
package net.hockeyapp.android;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The listener the app hands to register: a() the user id, b() the description sent with a crash,
 * c() whether found crashes are sent, d() sent, e() not sent. register stores uncaught crashes in
 * a folder and sends the stored ones to the given URL (a POST of the report text).
 */
public abstract class j {
    public String a() {
        return null;
    }

    public String b() {
        return null;
    }

    public Boolean c() {
        return false;
    }

    public void d() {
    }

    public void e() {
    }

    private static j current;
    private static File folder;

    public static synchronized void register(final File dir, final String url, j listener) {
        boolean first = current == null;
        current = listener;
        folder = dir;
        if (first) {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                public void uncaughtException(Thread t, Throwable ex) {
                    store(folder, ex);
                    if (previous != null) {
                        previous.uncaughtException(t, ex);
                    }
                }
            });
        }
        final File[] crashes = dir.listFiles();
        if (crashes != null && crashes.length > 0 && Boolean.TRUE.equals(listener.c())) {
            new Thread("crash-upload") {
                public void run() {
                    send(crashes, url);
                }
            }.start();
        }
    }

    static synchronized void store(File dir, Throwable ex) {
        StringWriter text = new StringWriter();
        ex.printStackTrace(new PrintWriter(text));
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, System.currentTimeMillis() + ".crash"))) {
            out.write(("user: " + current.a() + "\n" + current.b() + "\n\n" + text).getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // nothing more can be done while the process dies
        }
    }

    static void send(File[] crashes, String url) {
        j listener = current;
        try {
            for (File f : crashes) {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(Files.readAllBytes(f.toPath()));
                }
                if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + c.getResponseCode());
                }
                c.disconnect();
                f.delete();
            }
            listener.d();
        } catch (IOException ex) {
            listener.e();
        }
    }
}
