/*
 * Robolectric tests of the app's launch path: each test resolves the activity named by the
 * package's launch intent, drives it through setup, and checks what follows. The first checks the
 * database created with three tables at version 6. The others check that TOCActivity starts once
 * the config loads, or, with the server stopped, that a loading dialog and then an error alert
 * appear. The server-backed tests bracket their work with TestServer.start and TestServer.stop and
 * poll the main looper through TestServer.await, because the config arrives asynchronously.
 * showing picks one activity's dialogs out of Robolectric's list of every dialog shown.
 */
package flipboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import flipboard.activities.TOCActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.data.DatabaseWriter;
import flipboard.gui.CancelableDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** The manifest's launcher starts with the real application, which creates the database. */
    @Test
    public void launcherStartsAndCreatesTheDatabase() throws Exception {
        // The launcher class is read from the manifest rather than named, so the test follows
        // whichever activity the manifest declares as the entry point.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("flipboard.app");
        // asSubclass throws ClassCastException if the launcher component is not an Activity,
        // failing the test early.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the activity through create, start, resume and visible in one call.
        Robolectric.buildActivity(type, launch).setup();

        // Robolectric instantiates the application class the manifest names, so this checks that
        // the manifest points at FlipboardApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof FlipboardApplication);
        // Opening read-only at the path getDatabasePath gives fails if launching did not create
        // the file.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("flipboard.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<String> tables = new ArrayList<>();
        // The IN filter leaves out any other tables in the file, and ORDER BY name gives the
        // alphabetical order the expected list uses.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name IN ('sections', 'accounts', 'userstate') ORDER BY name", null)) {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        }
        assertEquals(List.of("accounts", "sections", "userstate"), tables);
        // The user_version the app writes; UserDataTest checks that schemas 4 and 5 are upgraded
        // to this same 6.
        assertEquals(6, db.getVersion());
        db.close();
    }

    /**
     * Same launch as the first test, returning the built activity so tests can inspect its dialogs
     * and started intents.
     */
    private static Activity launch() throws ClassNotFoundException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("flipboard.app");
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, launch).setup().get();
    }

    /** the loading dialog or the alert the activity shows (threads of earlier tests' launchers may still show theirs) */
    private static Dialog showing(Activity activity, boolean loading) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            // Dialogs usually hold a wrapper around the activity, so the chain of base contexts is
            // unwrapped until the activity or a non-wrapper is reached.
            while (c != activity && c instanceof ContextWrapper) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            // instanceof binds tighter than ==, so the type test is compared with the flag:
            // loading true matches only a CancelableDialog, false matches any other dialog, such
            // as the alert.
            if (c == activity && d instanceof CancelableDialog == loading && d.isShowing()) {
                return d;
            }
        }
        // null when nothing matches; callers poll with await until a result appears.
        return null;
    }

    /** With the server up, the launcher waits for the config and opens the TOC. */
    @Test
    public void launcherOpensTheTocWhenTheConfigIsLoaded() throws Exception {
        StubServer server = TestServer.start();
        try {
            Activity launcher = launch();
            // A one-element array lets the lambda store the intent, since lambdas capture only
            // effectively final locals.
            Intent[] next = new Intent[1];
            // getNextStartedActivity removes the intent from the queue, so it must be kept at the
            // moment it is first seen.
            TestServer.await(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
            assertEquals(TOCActivity.class.getName(), next[0].getComponent().getClassName());
            // Checks that the launcher finished itself after starting the TOC.
            assertTrue(launcher.isFinishing());
        } finally {
            TestServer.stop(server);
        }
    }

    /** Server down: the loading dialog, after 20 s the error alert; cancelling it loads again, and with the server back the TOC opens. */
    @Test
    public void withoutTheServerTheAlertShowsAndCancelRetries() throws Exception {
        StubServer server = TestServer.start();
        // The port is kept so the server can be restarted where the app's server_url still points.
        int port = server.getPort();
        // The config is loaded once while the server answers, before the server is stopped.
        TestServer.await(DatabaseWriter.instance.getConfigResource()::isReady);
        server.stop();
        DatabaseWriter.instance.clearWatchedFiles();
        Activity launcher = launch();
        // The loading dialog must appear first; the alert follows only after the load fails,
        // within the 30 s await allows.
        TestServer.await(() -> showing(launcher, true) != null);
        TestServer.await(() -> showing(launcher, false) != null);
        AlertDialog alert = (AlertDialog) showing(launcher, false);
        assertEquals(launcher.getString(R.string.config_load_error), shadowOf(alert).getMessage().toString());
        // While the alert shows, the loading dialog is gone and no activity has been started.
        assertTrue(showing(launcher, true) == null && shadowOf(launcher).getNextStartedActivity() == null);
        server = StubServer.start(port);
        try {
            // Cancelling the alert, not a button, is what triggers the new load, which now reaches
            // the restarted server.
            alert.cancel();
            assertFalse(alert.isShowing());
            Intent[] next = new Intent[1];
            TestServer.await(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
            assertEquals(TOCActivity.class.getName(), next[0].getComponent().getClassName());
        } finally {
            TestServer.stop(server);
        }
    }
}
