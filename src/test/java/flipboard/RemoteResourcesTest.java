/*
 * Tests how the app's config comes from a stub HTTP server: which keys win when the phone idiom
 * and the China variant are merged, and when the cached copy of config.json is reused, checked
 * again, replaced or fetched anew, judged by its file time. Each test starts its own stub server
 * and stops it in a finally block, while tearDown puts back the static China flag and the
 * "stubs.data" property that the tests change.
 */
package flipboard;

import flipboard.data.CachedResource;
import flipboard.data.DatabaseWriter;
import flipboard.model.Config;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class RemoteResourcesTest {
    @After
    public void tearDown() {
        // chinaBuild is static on DatabaseWriter, so it must be reset here or later tests in the
        // same JVM would still merge the China variant.
        DatabaseWriter.chinaBuild = false;
        System.clearProperty("stubs.data");
    }

    /**
     * Reads the singleton's config on each call, so an await sees a config that was loaded after
     * it started.
     */
    private static Config config() {
        return DatabaseWriter.instance.getConfig();
    }

    /** Keys of idioms.aphone override the top-level ones; variants.china applies only to a China build. */
    @Test
    public void configMergesThePhoneIdiomAndTheChinaVariantOnlyInAChinaBuild() throws Exception {
        StubServer server = TestServer.start();
        String base = "http://127.0.0.1:" + server.getPort();
        try {
            // The singleton may still hold a config from an earlier server, so the wait also
            // requires URLs that point at this server's port.
            TestServer.await(() -> config() != null && config().rssHtmlUrl.startsWith(base));
            assertEquals(base + "/rss.css", config().rssCssUrl);
            assertEquals("market://details?id=flipboard.app", config().appStoreUrl.toString());
            assertEquals("Help", config().helpItem.title);

            DatabaseWriter.chinaBuild = true;
            // After the flag is flipped, the watched files are cleared and the await below waits
            // for a config whose app store URL carries the China store.
            DatabaseWriter.instance.clearWatchedFiles();
            TestServer.await(() -> config().appStoreUrl.toString().endsWith("store=china"));
            assertEquals("Help (China)", config().helpItem.title);
            // rssCssUrl keeps its earlier value, so keys the variant leaves out keep their merged
            // values.
            assertEquals(base + "/rss.css", config().rssCssUrl);
            assertEquals("Sign-in help", config().loginHelpItem.title);
        } finally {
            TestServer.stop(server);
        }
    }

    /**
     * A fresh copy is reused without a request; a stale one is checked: not modified keeps it (and
     * renews its time), a newer server file replaces it; a failed fetch is retried.
     */
    @Test
    public void cacheReusesFreshCopiesChecksStaleOnesAndRetriesFailures() throws Exception {
        Path data = Files.createTempDirectory("stubdata");
        // Copies the stub data to a temp folder that the server is then pointed at, so the edits
        // and file times below leave stubs/data unchanged.
        try (Stream<Path> files = Files.walk(Path.of("stubs/data"))) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Files.copy(p, data.resolve(Path.of("stubs/data").relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        File serverConfig = data.resolve("config.json").toFile();
        // Rounded down to a whole second before going back one hour, so a file system that stores
        // whole seconds keeps the value exactly; for example, 1000123456 ms becomes 1000123000 and
        // then 996523000.
        long hourAgo = System.currentTimeMillis() / 1000 * 1000 - 3600_000;
        serverConfig.setLastModified(hourAgo);
        System.setProperty("stubs.data", data.toString());
        StubServer server = TestServer.start();
        String base = "http://127.0.0.1:" + server.getPort();
        CachedResource resource = DatabaseWriter.instance.getConfigResource();
        try {
            TestServer.await(() -> resource.isReady() && config() != null && config().rssHtmlUrl.equals(base + "/rss.html"));
            File copy = DatabaseWriter.instance.getCacheDir().listFiles((dir, name) -> name.contains("config.json"))[0];
            long timeout = DatabaseWriter.instance.getCacheTimeout();

            // The copy is one minute old, well inside the cache timeout, so reload must not touch
            // it; its time staying equal to fresh after 500 ms shows that no fetch rewrote it.
            long fresh = System.currentTimeMillis() / 1000 * 1000 - 60_000;
            copy.setLastModified(fresh);
            resource.reload();
            Thread.sleep(500);
            assertEquals(fresh, copy.lastModified());

            String edited = new String(Files.readAllBytes(serverConfig.toPath()), StandardCharsets.UTF_8).replace("/rss.html", "/rss2.html");
            Files.write(serverConfig.toPath(), edited.getBytes(StandardCharsets.UTF_8));
            // Files.write has just set the time to now, so it is set back to an hour ago; the
            // server then answers not modified even though the content changed.
            serverConfig.setLastModified(hourAgo);
            long stale = System.currentTimeMillis() - timeout - 60_000;
            copy.setLastModified(stale);
            resource.reload();
            // The renewed copy time together with the unchanged rss.html shows that the stale copy
            // was kept.
            TestServer.await(() -> copy.lastModified() > stale + 60_000);
            assertEquals(base + "/rss.html", config().rssHtmlUrl);

            // Now the server's file is newer than the copy, so the stale copy is replaced and the
            // edited rss2.html URL comes in.
            serverConfig.setLastModified(System.currentTimeMillis());
            copy.setLastModified(stale);
            resource.reload();
            TestServer.await(() -> config().rssHtmlUrl.equals(base + "/rss2.html"));

            int port = server.getPort();
            server.stop();
            DatabaseWriter.instance.clearWatchedFiles();
            // With the server down and the watched files cleared, the fetch fails and the resource
            // stays not ready; the same port is reused so the retry reaches the restarted server.
            Thread.sleep(1000);
            assertFalse(resource.isReady());
            server = StubServer.start(port);
            TestServer.await(resource::isReady);
        } finally {
            TestServer.stop(server);
        }
    }
}
