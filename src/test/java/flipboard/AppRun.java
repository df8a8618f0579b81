/*
 * Launches the app from its manifest launcher intent under Robolectric, advances the main looper
 * in step with real time, and prints the visible texts of the current screen and its dialogs each
 * time they change. startServer runs first and checks run.port with a short connect; only if
 * nothing answers does it start a StubServer on that port. run follows each newly started activity
 * that names a component, and stops after run.seconds (40 by default).
 */
package flipboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's run command: starts the app from the manifest's launcher under Robolectric, runs the
 * main looper in real time and prints what each screen and dialog shows. Not part of the test run.
 * The stand-in server runs in-process on port run.port (default 8080) unless one answers there.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @BeforeClass
    public static void startServer() throws IOException {
        int port = Integer.getInteger("run.port", 8080);
        try (Socket probe = new Socket()) {
            // Any IOException, a timeout after 500 ms included, counts as nothing answering and
            // leads to starting the server.
            probe.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 500);
            System.out.println("server already answers at port " + port);
        } catch (IOException none) {
            StubServer.start(port);
            System.out.println("stand-in server started at port " + port);
        }
    }

    @Test
    public void run() throws Exception {
        // The manifest's launcher activity for package flipboard.app.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("flipboard.app");
        Activity activity = start(intent);
        String shown = "";
        // run.seconds is read in seconds and turned into a wall-clock deadline in milliseconds.
        long end = System.currentTimeMillis() + Long.getLong("run.seconds", 40) * 1000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            // Sleeping 100 ms and then advancing the looper by 100 ms keeps its clock roughly in
            // step with real time, so delayed posts fire when they would on a device.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Starts made through the application are checked first, then those of the current
            // activity; only one intent is followed per round.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            // Intents without a component, such as a plain view URL, are not followed.
            if (next != null && next.getComponent() != null) {
                activity = start(next);
            }
            String now = screen(activity);
            // Printing only on a change keeps the output to one block per change of screen.
            if (!now.equals(shown)) {
                System.out.println(now);
                shown = now;
            }
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // Loads the named class; asSubclass throws if it is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The visible texts of the activity's view tree and of each dialog showing over it. */
    private static String screen(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + ": " + texts);
        // getShownDialogs still lists dismissed dialogs, so only those still showing are printed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                List<String> dialogTexts = new ArrayList<>();
                collect(dialog.getWindow().getDecorView(), dialogTexts);
                out.append("\n   dialog: ").append(dialogTexts);
            }
        }
        return out.toString();
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so layouts with blank labels add nothing to the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
