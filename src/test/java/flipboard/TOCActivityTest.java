/*
 * Robolectric tests of the TOC screen against the in-process server. Before each test the server
 * is started and the test waits until the twitter service is known; after it the server is stopped
 * and pending answers are drained. Each test builds TOCActivity and drives it by clicks,
 * long-presses, raw touch events and menu items, then checks tiles, dialogs, started intents and
 * the sections of DatabaseWriter's user. find walks the window's view tree depth-first, so tile
 * indexes follow layout order with the cover tile at index 0. idle runs due main-looper work,
 * while the imported await waits on conditions that depend on server answers.
 */
package flipboard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import flipboard.activities.CacheConfigActivity;
import flipboard.activities.ContentDrawerActivity;
import flipboard.activities.LoginActivity;
import flipboard.activities.SectionActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.activities.TOCActivity;
import flipboard.app.R;
import flipboard.data.DatabaseWriter;
import flipboard.data.FeedSection;
import flipboard.gui.CoverTileContainer;
import flipboard.gui.TileContainer;
import flipboard.gui.User;
import flipboard.gui.flipping.FlipView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static flipboard.AppJobsTest.await;
import static flipboard.AppJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TOCActivityTest {

    /**
     * Set by startServer before each test and stopped by stopServer after it.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
        // Waiting for the twitter service ensures the server's service list has arrived before any
        // tile of that service is tapped.
        await(() -> DatabaseWriter.instance.lookupService("twitter") != null);
    }

    @After
    public void stopServer() throws InterruptedException {
        TestServer.stop(server);
    }

    /**
     * idleFor advances the paused main looper's clock by ms and runs every task due by then;
     * idle(0) runs only what is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Looked up on each call rather than stored, so helpers act on whichever user DatabaseWriter
     * holds at that moment.
     */
    private static flipboard.data.User user() {
        return DatabaseWriter.instance.getUser();
    }

    /**
     * Pre-order walk: a view is added before its children, so a tile always precedes the views
     * inside it. The instanceof check in the loop condition gives plain views no children to
     * visit, and out serves as both accumulator and result.
     */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) out.add(type.cast(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, out);
        return out;
    }

    /**
     * Starting from the decor view covers every view in the activity's window.
     */
    private static <T extends View> List<T> find(android.app.Activity activity, Class<T> type) {
        return find(activity.getWindow().getDecorView(), type, new ArrayList<T>());
    }

    /**
     * Sections are added before the activity is built, so the TOC has tiles for them from
     * creation; idle(0) then runs work posted during setup.
     */
    private static TOCActivity start(FeedSection... sections) {
        for (FeedSection s : sections) user().addSection(s, true);
        TOCActivity activity = Robolectric.buildActivity(TOCActivity.class).setup().get();
        idle(0);
        return activity;
    }

    /**
     * The listener ignores login events; completion is detected instead by the user gaining
     * visible sections.
     */
    private static void signIn(String name, String password) throws InterruptedException {
        DatabaseWriter.instance.login(name, password, false, (sender, event, data) -> { });
        await(() -> user().getVisibleSections().size() > 0);
    }

    /** The signed-in user's cover (with the server's cover stories) and a tile per section. */
    @Test
    public void showsCoverAndATilePerSection() throws Exception {
        TOCActivity activity = start();
        // Before sign-in only the cover tile exists.
        assertEquals(1, find(activity, TileContainer.class).size());
        signIn("alice", "alice-pw");
        // Four tiles: the cover plus the three sections the server's account for alice brings,
        // Tech News at index 1 and Google Reader at index 3.
        await(() -> find(activity, TileContainer.class).size() == 4);
        List<TileContainer> tiles = find(activity, TileContainer.class);
        assertTrue(tiles.get(0) instanceof CoverTileContainer);
        assertTrue(texts(tiles.get(1)).contains("Tech News|"));
        assertTrue(texts(tiles.get(3)).contains("Google Reader|"));
        CoverTileContainer cover = (CoverTileContainer) tiles.get(0);
        // The cover's story text arrives after the tiles, so it needs its own wait.
        await(() -> cover.getStoryText().getText().length() > 0);
    }

    /** A tap opens the section, or the sign-in of a service the user has no account for. */
    @Test
    public void tapOpensSectionOrServiceSignIn() {
        // Without sign-in the user has no Twitter account, so tile 1 is the rss section and tile 2
        // the Twitter section that lacks an account.
        TOCActivity activity = start(new FeedSection("rss/technews", "Tech News", "rss", null),
                new FeedSection("twitter", "Twitter", "twitter", null));
        List<TileContainer> tiles = find(activity, TileContainer.class);
        tiles.get(1).performClick();
        // Each getNextStartedActivity call pops one intent, so each check sees only the intent of
        // the click just made.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SectionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("rss/technews", started.getStringExtra("sid"));
        tiles.get(2).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceLoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("twitter", started.getStringExtra("service"));
    }

    /**
     * Long-press: every section tile shows its edit icon (not the cover); a tap elsewhere ends editing;
     * the icon removes the section and, with an account for its service (also the app's own), asks to keep or remove it.
     */
    @Test
    public void longPressEditsAndEditIconRemovesSectionAndAccount() throws Exception {
        // After sign-in the tiles are the cover, the three server sections (Tech News, Twitter,
        // Google Reader) and Landscapes last at index 4, with service flipboard.
        signIn("alice", "alice-pw");
        TOCActivity activity = start(new FeedSection("photos/landscapes", "Landscapes", "flipboard", null));
        User root = find(activity, User.class).get(0);
        List<TileContainer> tiles = find(activity, TileContainer.class);
        // A long-press on any one section tile puts the whole User root into editing.
        tiles.get(1).performLongClick();
        assertTrue(root.isEditing());
        // The cover tile has no edit icon at all, whereas section tiles keep theirs and only
        // change visibility.
        assertNull(tiles.get(0).getEditIcon());
        assertEquals(View.VISIBLE, tiles.get(3).getEditIcon().getVisibility());
        // While editing, a plain tap on a tile ends editing; the icons become INVISIBLE rather
        // than being removed.
        tiles.get(3).performClick();
        assertFalse(root.isEditing());
        assertEquals(View.INVISIBLE, tiles.get(3).getEditIcon().getVisibility());

        tiles.get(1).performLongClick();
        tiles.get(4).getEditIcon().performClick(); // the app's own service: its account is kept
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("News reader"));
        // Dismisses the keep-or-remove question; the section itself is removed either way, as the
        // tile count below shows.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tiles.get(2).getEditIcon().performClick();
        idle(0);
        // Five tiles minus the two removed sections leaves three.
        assertEquals(3, find(activity, TileContainer.class).size());
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Twitter"));
        // The negative answer leads to the Twitter account being removed, which happens
        // asynchronously, hence the await below.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
        await(() -> user().getAccountByService("twitter") == null);
        // Answering the dialogs does not end edit mode.
        assertTrue(root.isEditing());
    }

    /**
     * Progress while the section updates; a new TOC item flips in once its page is shown and editing is off,
     * also when the cover changed meanwhile.
     */
    @Test
    public void newTocItemFlipsTheTileWhenItsPageIsShown() throws Exception {
        FeedSection section = new FeedSection("rss/technews", "Tech News", "rss", null);
        DatabaseWriter.instance.finishLoading(); // as the launcher does: from now on the cover tells of its changes
        TOCActivity activity = start(section); // and its update begins
        TileContainer tile = find(activity, TileContainer.class).get(1);
        // The first ProgressBar in the tile's subtree follows the section's refreshing flag.
        section.setRefreshing(true);
        assertEquals(View.VISIBLE, find(tile, ProgressBar.class, new ArrayList<ProgressBar>()).get(0).getVisibility());
        section.setRefreshing(false);

        section.startUpdate();
        // Both the section and the cover must have a TOC item, since the tile must update even
        // when the cover changed meanwhile.
        await(() -> section.getTocItem() != null && user().getCoverStories().getTocItem() != null);
        idle(1000);
        // After a second of looper time the tile is the same view object and still lacks the new
        // title, as its page is not the one shown.
        assertSame(tile, find(activity, TileContainer.class).get(1));
        String title = section.getTocItem().title;
        assertFalse(texts(tile).contains(title));
        // Editing is turned on before page 1 is shown, so showing the page alone must not yet flip
        // the tile.
        tile.performLongClick();
        find(activity, FlipView.class).get(0).setCurrentPage(1);
        idle(1000);
        assertFalse(texts(tile).contains(title));
        find(activity, User.class).get(0).endEditing();
        // Once editing ends, the held-back flip brings the new title into the same tile.
        await(() -> texts(tile).contains(title));
    }

    /**
     * The cover handle opens the drawer: it lists the services and opens the one tapped; a popular search
     * term lists the server's results, and a result tapped joins the TOC (once) with its items.
     */
    @Test
    public void coverHandleOpensDrawerListingServicesAndSearches() throws Exception {
        // The drawer lists a popular search term only once the server's popular searches are
        // loaded.
        await(() -> DatabaseWriter.instance.popularSearches != null);
        // The controller is kept so the TOC can be paused and resumed around the drawer's work.
        ActivityController<TOCActivity> toc = Robolectric.buildActivity(TOCActivity.class).setup();
        TOCActivity activity = toc.get();
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN on the cover handle is enough to start the drawer.
        activity.findViewById(R.id.cover_handle).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Intent drawer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentDrawerActivity.class.getName(), drawer.getComponent().getClassName());

        // The drawer is built from the captured intent, so it receives whatever extras the TOC put
        // there.
        ContentDrawerActivity drawerActivity = Robolectric.buildActivity(ContentDrawerActivity.class, drawer).setup().get();
        ListView list = find(drawerActivity, ListView.class).get(0);
        assertEquals("Google Reader", list.getAdapter().getItem(0));
        assertEquals("Twitter", list.getAdapter().getItem(2));
        // Item 2, Twitter, starts the service sign-in for twitter.
        shadowOf(list).performItemClick(2);
        assertEquals("twitter", shadowOf(drawerActivity).getNextStartedActivity().getStringExtra("service"));

        toc.pause();
        // Item 3 is the popular search term, listed after the services.
        assertEquals("Search: tech", list.getAdapter().getItem(3));
        shadowOf(list).performItemClick(3);
        // Eight entries once results are appended; the last, index 7, is the server's Tech News
        // rss section.
        await(() -> list.getAdapter().getCount() == 8);
        assertEquals("Tech News (rss)", list.getAdapter().getItem(7));
        shadowOf(list).performItemClick(7);
        // The result is tapped twice; the single visible section after resume shows that the
        // second tap added no duplicate.
        shadowOf(list).performItemClick(7);
        assertTrue(drawerActivity.isFinishing());
        // Resuming the TOC lets it pick up the section added while it was paused.
        toc.resume();
        assertEquals(1, user().getVisibleSections().size());
        // Two tiles: the cover and the joined Tech News section, whose items must also have
        // loaded.
        await(() -> find(activity, TileContainer.class).size() == 2 && !user().findSection("rss/technews").getItems().isEmpty());
        assertTrue(texts(find(activity, TileContainer.class).get(1)).contains("Tech News|"));
    }

    /** Edit mode: a section tile dragged to another cell moves its section there (the order then saved and pushed). */
    @Test
    public void dragInEditModeMovesTheSection() {
        TOCActivity activity = start(new FeedSection("rss/technews", "Tech News", "rss", null),
                new FeedSection("rss/science", "Science", "rss", null), new FeedSection("twitter", "Twitter", "twitter", null));
        // Page 1 is shown before the drag.
        find(activity, FlipView.class).get(0).setCurrentPage(1);
        List<TileContainer> tiles = find(activity, TileContainer.class);
        tiles.get(1).performLongClick();
        // Runs work the long-press posted within half a second.
        idle(500);
        // Events go to the User root, which handles drags in edit mode; x and y are the tiles'
        // centres, added to getX/getY, which are positions within each tile's parent.
        View root = find(activity, User.class).get(0), from = tiles.get(1), to = tiles.get(3);
        float x = from.getWidth() / 2f, y = from.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from.getX() + x, from.getY() + y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to.getX() + x, to.getY() + y, 0));
        // Down on Tech News, then move and up over the Twitter tile, all with one timestamp.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to.getX() + x, to.getY() + y, 0));
        idle(0);
        // Tech News goes from position 1 to 3, and Science and Twitter each move up one.
        assertEquals("0:Cover Stories 1:Science 2:Twitter 3:Tech News", UserDataTest.titles(user()));
        assertTrue(texts(find(activity, TileContainer.class).get(3)).contains("Tech News|"));
        // A finished drag does not end edit mode.
        assertTrue(find(activity, User.class).get(0).isEditing());
    }

    /** The options menu reaches sign in, cache settings and the debug menu. */
    @Test
    public void optionsMenuReachesSignInCacheSettingsAndDebug() {
        TOCActivity activity = start();
        // clickMenuItem takes a menu item id, so the TOC's menu items use these string resource
        // ids as their ids.
        shadowOf(activity).clickMenuItem(R.string.toc_menu_sign_in);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.string.toc_menu_cache_settings);
        assertEquals(CacheConfigActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.string.toc_menu_debug);
        // The debug item opens a dialog rather than an activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
