package flipboard;

import android.os.Looper;

import flipboard.data.DatabaseWriter;
import flipboard.data.RemoteService;

import stubs.StubServer;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stand-in server for tests: on a free loopback port, with the app pointed at it. */
public final class TestServer {
    /**
     * Starts the server, sets the app's "server_url" to it and fetches the remote resources from it.
     * The start's own fetches read the URL when they run, so they end first.
     */
    static StubServer start() throws Exception {
        ThreadPoolExecutor remote = (ThreadPoolExecutor) SectionScreenTest.field(DatabaseWriter.instance.getRemoteService(), RemoteService.class, "executor");
        await(() -> remote.getActiveCount() == 0);
        StubServer server = StubServer.start(0);
        DatabaseWriter.instance.prefs.edit().putString("server_url", "http://127.0.0.1:" + server.getPort() + "/").commit();
        DatabaseWriter.instance.clearWatchedFiles();
        return server;
    }

    /**
     * Stops the server, then runs the main looper a little, so that answers already on their way
     * are handled in this test and not by the next test's manager.
     */
    static void stop(StubServer server) throws InterruptedException {
        server.stop();
        for (int i = 0; i < 6; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until the condition holds; fails after 30 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
