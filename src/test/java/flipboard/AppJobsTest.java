/*
 * Robolectric tests that drive the app's startup checks and background jobs through TOCActivity
 * and CacheConfigActivity: startup warnings, the rate and update prompts, the TOC's debug menu,
 * stored crash reports, the cache settings rows, the quit broadcast and location fixes. Static
 * helpers run the main looper (idle, await), reset the once-per-run startup flag by reflection,
 * build screens and read dialog messages, visible texts and logs. Tests that need the server start
 * one through TestServer and stop it at their end. The shared DatabaseWriter.instance and its
 * prefs carry state from one step to the next, so the order of steps inside a test matters.
 */
package flipboard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import flipboard.activities.CacheConfigActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.TOCActivity;
import flipboard.app.R;
import flipboard.data.DatabaseWriter;
import flipboard.data.FeedSection;
import flipboard.data.User;
import flipboard.io.BitmapCache;
import flipboard.io.DownloadCache;
import flipboard.io.UsageTracker;
import flipboard.model.FeedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubs.StubServer;

import static flipboard.DetailScreenTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * The singleton whose prefs, config, user and checks the tests read and set directly.
     */
    private final DatabaseWriter manager = DatabaseWriter.instance;

    /**
     * Runs only the tasks already due on the main looper and does not advance its clock, so work
     * posted later from other threads needs await.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** idles the main looper until the condition holds (at most 30 s) */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before anything else, so one that already holds returns at once.
        // Otherwise each round fails once the 30 s are past, then advances the looper's clock by
        // 50 ms and sleeps 50 ms of real time so other threads can progress.
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    static Field field(Class<?> type, String name) throws Exception {
        // setAccessible lets private and static fields such as startupChecked and lastLocation be
        // read and written.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** a new run of the app: the startup checks have not run yet */
    static void newRun() throws Exception {
        // The field is static, so the target object is null.
        field(FlipboardActivity.class, "startupChecked").setBoolean(null, false);
    }

    static TOCActivity toc() {
        // setup() runs create, start and resume; idle() then runs what those steps posted to the
        // main looper.
        TOCActivity a = Robolectric.buildActivity(TOCActivity.class).setup().get();
        idle();
        return a;
    }

    static String message(Dialog d) {
        // Works only on AlertDialogs, because of the cast; String.valueOf turns a null message
        // into "null", so the equals and contains checks never throw.
        return String.valueOf(shadowOf((AlertDialog) d).getMessage());
    }

    /** the texts of the visible views */
    static String texts(View v) {
        StringBuilder s = new StringBuilder();
        // A view that is not VISIBLE contributes nothing, not even its children. Each TextView
        // adds its text and a '|' in depth-first order, so a title "A" above a body "B" gives
        // "A|B|".
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) s.append(((TextView) v).getText()).append('|');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    static boolean logged(String tag, String text) {
        // Matches a substring against every message logged under the tag so far.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    /** the stand-in server on a copy of its data, with a newer app version and a section found by "cars" */
    static StubServer changedServer() throws Exception {
        // Files.walk lists each directory before what it contains, so directories exist before
        // their files are copied in; the root maps onto the new temp directory, which
        // REPLACE_EXISTING allows because it is still empty.
        Path from = Path.of("stubs/data"), to = Files.createTempDirectory("data");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) Files.copy(p, to.resolve(from.relativize(p).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        // The text must match exactly, spacing included, or replace leaves config.json unchanged.
        Files.writeString(to.resolve("config.json"), Files.readString(to.resolve("config.json")).replace("\"latestVersionCode\": \"0\"", "\"latestVersionCode\": \"99\""));
        // replaceFirst on "[" puts the Cars section first in the first array of sections.json.
        Files.writeString(to.resolve("sections.json"), Files.readString(to.resolve("sections.json")).replaceFirst("\\[", "[{\"remoteId\": \"rss/cars\", \"title\": \"Cars\", \"service\": \"rss\"},"));
        // The property points the server started below at the copy; clearing it in finally means
        // later starts use the default data even if start throws.
        System.setProperty("stubs.data", to.toString());
        try {
            return TestServer.start();
        } finally {
            System.clearProperty("stubs.data");
        }
    }

    /** picks the entry of the TOC's debug menu */
    static void debug(TOCActivity a, String label) {
        // clickMenuItem returns true only if the menu handled the item; the debug entries then
        // show as the latest alert dialog, and the label must match one of its items exactly.
        assertTrue(shadowOf(a).clickMenuItem(R.string.toc_menu_debug));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(Arrays.asList(shadowOf(menu).getItems()).indexOf(label));
        idle();
    }

    /** At most one warning a run, each key once (remembered), then setChecksDone lets the rate prompt follow. */
    @Test
    public void startupWarningsOncePerRunAndKeyThenRatePrompt() throws Exception {
        StubServer server = TestServer.start();
        // Set before any run, so the launch count is already in place when the checks finish.
        manager.prefs.edit().putInt("launch_count", 5).commit();
        List<String> warnings = new ArrayList<>();
        for (String key : new String[] {"china", "screen", "compat", "gpu", "date"}) {
            // Maps each key to its warning's string name: "screen" gives screen_size_warning,
            // "compat" gives compatibility_warning, and the rest add "_warning", so "gpu" gives
            // gpu_warning.
            warnings.add(RuntimeEnvironment.getApplication().getString(RuntimeEnvironment.getApplication().getResources().getIdentifier(key.equals("screen") ? "screen_size_warning" : key.equals("compat") ? "compatibility_warning" : key + "_warning", "string", "flipboard.app")));
        }
        List<String> shown = new ArrayList<>();
        // Each of the three runs resets startupChecked and opens the TOC twice, so a second screen
        // in the same run must not bring a second warning; a message already collected in an
        // earlier run is not counted again.
        for (int run = 0; run < 3; run++) {
            newRun();
            toc();
            toc();
            int before = shown.size();
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (warnings.contains(message(d)) && !shown.contains(message(d))) shown.add(message(d));
            }
            assertTrue(shown.size() - before <= 1);
        }
        // under Robolectric the device reports neither OpenGL ES 2 nor 3: compat, then gpu, then none
        assertEquals(Arrays.asList(warnings.get(2), warnings.get(3)), shown);
        // The rate prompt comes after the checks on its own schedule, so it is awaited rather than
        // read at once.
        await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> message(d).equals(RuntimeEnvironment.getApplication().getString(R.string.rate_message))));
        TestServer.stop(server);
    }

    /** Rate prompt: later, no and yes are stored; yes opens the store link; asked only while unset or later. */
    @Test
    public void ratePromptStoresTheAnswer() throws Exception {
        StubServer server = TestServer.start();
        TOCActivity a = toc();
        // The rounds below start only once the config has loaded.
        await(() -> manager.getConfig() != null);
        String[] answers = {"later", "no", "yes"};
        // Paired by index with answers: neutral stores "later", negative "no", positive "yes".
        int[] buttons = {DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE};
        for (int i = 0; i < 3; i++) {
            // After "no" the prompt is not asked again, as the i == 1 branch checks, so the stored
            // answer is removed before the "yes" round.
            if (i == 2) manager.prefs.edit().remove("rate_state").commit();
            manager.prefs.edit().putInt("launch_count", 5).commit();
            // setChecksDone is what brings the prompt; idle() then shows it. Round 0's "later" is
            // followed by a prompt in round 1, which shows that "later" keeps asking.
            manager.setChecksDone();
            idle();
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(a.getString(R.string.rate_message), message(prompt));
            prompt.getButton(buttons[i]).performClick();
            idle();
            assertEquals(answers[i], manager.prefs.getString("rate_state", null));
            if (i == 1) {
                manager.prefs.edit().putInt("launch_count", 5).commit();
                manager.setChecksDone();
                idle();
                // After "no", a further setChecksDone adds no dialog: the latest alert dialog is
                // still the one just answered.
                assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
            }
        }
        // Of the three answers, only "yes" starts an activity, so this is the one intent on the
        // stack.
        assertEquals("market://details?id=flipboard.app", shadowOf(a).getNextStartedActivity().getDataString());
        TestServer.stop(server);
    }

    /** A config naming a newer version brings the update prompt instead; its button opens the store link. */
    @Test
    public void updatePromptOpensStoreLink() throws Exception {
        // changedServer raises latestVersionCode to 99, so the loaded config names a newer version
        // than the app.
        StubServer server = changedServer();
        TOCActivity a = toc();
        await(() -> manager.getConfig() != null);
        manager.setChecksDone();
        idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.update_message), message(prompt));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=flipboard.app", shadowOf(a).getNextStartedActivity().getDataString());
        TestServer.stop(server);
    }

    /** The debug menu's entries that work on the device: dumps log, purges empty, fake items flip a tile, memory dump, gl rebuilds the TOC. */
    @Test
    public void debugMenuLocalEntries() throws Exception {
        manager.prefs.edit().putBoolean("offline_mode", true).commit();
        FeedSection section = new FeedSection("rss/news", "News", "flipboard", null);
        List<Object> items = new ArrayList<>();
        for (String title : new String[] {"One", "Two", "Three"}) {
            FeedItem item = new FeedItem();
            item.id = title;
            item.type = "post";
            item.title = title;
            item.inlineImage = "inline";
            items.add(item);
        }
        section.setItems(items);
        // Items are processed before the section joins the user, so the TOC can build from them
        // straight away.
        section.processItems(null);
        manager.getUser().addSection(section, true);
        TOCActivity a = toc();
        // Both bitmaps go into the cache, but only "x" is recycled afterwards; "y" stays valid
        // until the purge.
        Bitmap recycled = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        BitmapCache.instance.put("x", recycled);
        BitmapCache.instance.put("y", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        recycled.recycle();
        // An empty file that "Dump Downloads" should log and "Purge Downloads" should delete.
        File download = new File(DownloadCache.instance.getDownloadDir(), "a.jpg");
        download.createNewFile();
        // This event should appear under the "usage" tag after "Dump Usage", and usage.log should
        // be gone after "Purge Usage".
        UsageTracker.logEvent("debug-test");

        // Every dump entry is run in turn; only the usage, activity and downloads logs are checked
        // below.
        for (String label : new String[] {"Dump Views", "Dump SharedPrefs", "Dump Bitmaps", "Garbage Collect", "Dump Downloads", "Dump Network", "Dump Sections", "Dump Usage"}) {
            debug(a, label);
        }
        assertTrue(logged("usage", "debug-test"));
        assertTrue(logged("activity", "uid = 0"));
        assertTrue(logged("downloads", "a.jpg"));
        debug(a, "Purge Bitmaps");
        debug(a, "Purge Downloads");
        debug(a, "Purge Usage");
        // garbage collect dropped the recycled bitmap, the purge the rest
        assertTrue(BitmapCache.instance.get("x") == null && BitmapCache.instance.get("y") == null);
        assertFalse(download.exists());
        assertFalse(new File(a.getFilesDir(), "usage.log").exists());

        // The fake items change the section's TOC item, which the awaits below see as the id "Two"
        // and as page 1 of the flip view showing "Two|".
        debug(a, "Fake New TOC Items");
        debug(a, "Dump memory to sd");
        // The memory dump keeps a dialog showing while it runs, and a toast reports when it is
        // done.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await(() -> "Dump successful, use adb pull to get it".equals(ShadowToast.getTextOfLatestToast()));
        // the refresh is delayed 2 to 4 s on the manager thread's looper, whose clock is Robolectric's
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        await(() -> section.getTocItem().id.equals("Two"));
        flipboard.gui.flipping.FlipView flip = find(a.getWindow().getDecorView(), flipboard.gui.flipping.FlipView.class);
        flip.setCurrentPage(1);
        await(() -> texts(flip).contains("Two|"));
        // Holds the current page view, so the rebuild after "Dump gl" shows as a different child
        // at index 1.
        View page = flip.getChildAt(1);
        debug(a, "Dump gl");
        await(() -> flip.getChildAt(1) != page);
    }

    /** The entries that need the server: search results, usage upload, user state sync, and the remote resources fetched again. */
    @Test
    public void debugMenuServerEntries() throws Exception {
        StubServer server = changedServer();
        File cache = manager.getCacheDir();
        // the copies fetched from this server; a server answering on the default port may have left others
        java.io.FilenameFilter fetched = (dir, name) -> name.contains("_" + server.getPort() + "_") && name.endsWith("_1");
        // Waits for exactly three fetched copies before the menu is used, and keeps their names so
        // the refetch can be checked by name.
        await(() -> cache.list(fetched).length == 3);
        List<String> resources = Arrays.asList(cache.list(fetched));
        // "old" is a file the server never produced; "Clear Watched Files" must delete it, and the
        // await also requires the same three copies to be back.
        File marker = new File(cache, "old");
        marker.createNewFile();
        TOCActivity a = toc();
        debug(a, "Clear Watched Files");
        await(() -> !marker.exists() && Arrays.asList(cache.list(fetched)).containsAll(resources));

        debug(a, "Test Search");
        // The search logs "complete" when it ends; its results include the Cars section that
        // changedServer added.
        await(() -> logged("activity", "complete"));
        assertTrue(logged("activity", "received: ") && logged("activity", "Cars"));

        UsageTracker.logEvent("upload-test");
        debug(a, "Upload Usage");
        // The server records uploaded usage events, so the logged event appears among them.
        await(() -> server.getUsageEvents().toString().contains("upload-test"));

        // A new user with id "1001" starts with at most one section; the sync must bring it more
        // than one.
        User alice = new User("1001");
        manager.setUser(alice);
        debug(a, "Sync Down User State");
        await(() -> alice.sections.size() > 1);
        TestServer.stop(server);
    }

    /** A crash is stored with the user id and the device and user text, and sent to the server by the next screen's registration. */
    @Test
    public void storedCrashIsSentToTheServer() throws Exception {
        StubServer server = TestServer.start();
        toc();
        // The uncaught exception ends this thread only; the report is stored rather than sent, as
        // the empty list after join shows, and the next TOC's registration sends it.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash-test");
        });
        crashing.start();
        crashing.join();
        assertTrue(server.getCrashReports().isEmpty());
        toc();
        await(() -> !server.getCrashReports().isEmpty());
        String report = server.getCrashReports().get(0);
        // The report starts with the user id line, then holds the system info, the user's text and
        // the exception message.
        assertTrue(report, report.startsWith("user: 0\n") && report.contains("system: " + flipboard.app.FlipboardApplication.getSystemInfo())
                && report.contains("user: User[uid=0") && report.contains("crash-test"));
        TestServer.stop(server);
    }

    /** Cache settings: summary with sizes and count, location, directory, action; taps switch location and clear. */
    @Test
    public void cacheSettingsRows() throws Exception {
        // An empty file, so the summary reads "0 B in 1 files (".
        new File(DownloadCache.instance.getDownloadDir(), "a.jpg").createNewFile();
        CacheConfigActivity a = Robolectric.buildActivity(CacheConfigActivity.class).setup().get();
        ListView list = find(a.getWindow().getDecorView(), ListView.class);
        assertEquals(4, list.getAdapter().getCount());
        String internal = rows(list);
        assertTrue(internal, internal.startsWith("0 B in 1 files (") && internal.contains("|Cache location|Internal storage|Cache directory|" + a.getCacheDir() + "/downloads|Clear cache|"));
        // Position 1 switches the cache location to external storage; position 3 is "Clear cache".
        // The file b.jpg is created in the new directory and is cleared along with it, giving 0
        // files.
        list.performItemClick(null, 1, 1);
        assertTrue(rows(list).contains("External storage|Cache directory|" + a.getExternalCacheDir() + "/downloads|"));
        new File(DownloadCache.instance.getDownloadDir(), "b.jpg").createNewFile();
        list.performItemClick(null, 3, 3);
        assertTrue(rows(list).startsWith("0 B in 0 files"));
    }

    static String rows(ListView list) {
        StringBuilder s = new StringBuilder();
        // Asks the adapter for a fresh view of each of the four rows and joins their visible
        // texts.
        for (int i = 0; i < 4; i++) s.append(texts(list.getAdapter().getView(i, null, list)));
        return s.toString();
    }

    /** A QUIT broadcast from inside the app finishes every open screen; the receiver is not exported. */
    @Test
    public void quitBroadcastFinishesEveryScreen() {
        TOCActivity a = toc();
        CacheConfigActivity b = Robolectric.buildActivity(CacheConfigActivity.class).setup().get();
        // Every receiver for ACTION_QUIT must carry RECEIVER_NOT_EXPORTED; the two open screens
        // should account for exactly two of them.
        int receivers = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(FlipboardActivity.ACTION_QUIT)) {
                assertEquals(Context.RECEIVER_NOT_EXPORTED, w.flags & Context.RECEIVER_NOT_EXPORTED);
                receivers++;
            }
        }
        assertEquals(2, receivers);
        // setPackage limits the broadcast to the app's own package.
        a.sendBroadcast(new Intent(FlipboardActivity.ACTION_QUIT).setPackage(a.getPackageName()));
        idle();
        assertTrue(a.isFinishing());
        assertTrue(b.isFinishing());
    }

    /**
     * Builds a network-provider fix with the given accuracy in metres and time in milliseconds.
     */
    static Location fix(float accuracy, long time) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setAccuracy(accuracy);
        l.setTime(time);
        return l;
    }

    /** Location: the manager listens from its start, keeps the best fix and stops after the third. */
    @Test
    public void locationKeepsBestOfThreeFixes() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(lm);
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Before the test does anything, exactly one listener is already registered.
        assertEquals(1, shadow.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        Field last = field(DatabaseWriter.class, "lastLocation");
        long now = System.currentTimeMillis();
        Location good = fix(20, now);
        // Accuracies of 500, 20, 800 and 5 m: the best of the first three is 20 m. The listener is
        // removed after the third fix, so the 5 m fix reaches no one and 20 m is what remains
        // stored.
        for (Location l : new Location[] {fix(500, now - 1000), good, fix(800, now + 1000), fix(5, now + 2000)}) {
            shadow.simulateLocation(l);
            idle();
        }
        assertEquals(20, ((Location) last.get(manager)).getAccuracy(), 0);
        assertTrue(shadow.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
    }
}
