/*
 * Tests connecting, re-authenticating and removing service accounts against the stub server's
 * answers, driving the drawer, the TOC tiles and the service sign-in screen under Robolectric.
 * start waits until twitter is among the loaded services, since the screens below need it. tiles
 * walks the TOC's view tree to collect its tiles in order, and tile maps a section to its tile.
 * signIn logs in through DatabaseWriter directly, and signInToService fills in the service sign-in
 * screen and waits until the service's section has items.
 */
package flipboard;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import flipboard.activities.ContentDrawerActivity;
import flipboard.activities.SectionActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.activities.TOCActivity;
import flipboard.app.R;
import flipboard.data.DatabaseWriter;
import flipboard.data.FeedSection;
import flipboard.gui.TileContainer;
import flipboard.io.Token;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: connecting a service account, signing in to it again, removing it. */
@RunWith(RobolectricTestRunner.class)
public class ServiceAccountTest {
    StubServer server;
    DatabaseWriter manager;

    @Before
    public void start() throws Exception {
        this.server = TestServer.start();
        this.manager = DatabaseWriter.instance;
        // Until the services list holds twitter, the drawer and the service sign-in screen have no
        // Twitter entry to work with.
        TestServer.await(() -> manager.getServices().containsKey(Token.of("twitter")));
    }

    @After
    public void stop() throws InterruptedException {
        TestServer.stop(this.server);
    }

    static TOCActivity toc() {
        return Robolectric.buildActivity(TOCActivity.class).setup().get();
    }

    static void tiles(View view, List<TileContainer> out) {
        // Depth-first and pre-order, so tiles come out in layout order; children of a
        // TileContainer are also searched.
        if (view instanceof TileContainer) out.add((TileContainer) view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) tiles(((ViewGroup) view).getChildAt(i), out);
    }

    /** the TOC's tiles: the cover's first, then the visible sections' */
    static List<TileContainer> tiles(TOCActivity toc) {
        List<TileContainer> tiles = new ArrayList<>();
        tiles(toc.getWindow().getDecorView(), tiles);
        return tiles;
    }

    static TileContainer tile(TOCActivity toc, String remoteId) {
        flipboard.data.User user = DatabaseWriter.instance.getUser();
        // The +1 skips the cover's tile; a section that is not visible gives indexOf -1, which
        // lands on index 0, the cover's tile.
        return tiles(toc).get(1 + user.getVisibleSections().indexOf(user.findSection(remoteId)));
    }

    void signIn(String username, String password) throws Exception {
        List<Object> result = new ArrayList<>();
        // The callback receives a result code; the test waits for the first one and compares its
        // string form with SUCCEEDED.
        manager.login(username, password, false, (sender, code, message) -> result.add(code));
        TestServer.await(() -> !result.isEmpty());
        assertEquals("SUCCEEDED", String.valueOf(result.get(0)));
    }

    /** The service's sign-in screen attaches the account, then the service's section opens with its items. */
    static void signInToService(Intent intent, String username, String password) throws Exception {
        assertEquals(ServiceLoginActivity.class.getName(), intent.getComponent().getClassName());
        ServiceLoginActivity login = Robolectric.buildActivity(ServiceLoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        TestServer.await(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SectionActivity.class.getName(), next.getComponent().getClassName());
        // Building the section screen starts its update; the await then uses the "service" extra
        // as the section's remote id to check that items have arrived.
        Robolectric.buildActivity(SectionActivity.class, next).setup();
        TestServer.await(() -> {
            FeedSection section = DatabaseWriter.instance.getUser().findSection(intent.getStringExtra("service"));
            return section != null && section.getItems() != null && !section.getItems().isEmpty();
        });
    }

    /** A new user connects Twitter from the drawer: the account is attached, its section opens and its tile joins the TOC. */
    @Test
    public void connectingAServiceFromTheDrawerAddsItsSection() throws Exception {
        TOCActivity toc = toc();
        ContentDrawerActivity drawer = Robolectric.buildActivity(ContentDrawerActivity.class).setup().get();
        // Position 2 in the drawer's list leads here to Twitter's sign-in screen, as the twitter
        // account checked below shows.
        shadowOf(DetailScreenTest.find(drawer.getWindow().getDecorView(), ListView.class)).performItemClick(2);
        signInToService(shadowOf(drawer).getNextStartedActivity(), "dave_t", "tweet-d");
        assertEquals("7004", manager.getUser().getAccountByService("twitter").serviceId);
        // A new user starts with uid "0"; connecting the service gives the device a real user.
        assertFalse(manager.getUser().uid.equals("0"));
        // Two tiles: the cover's and the new Twitter section's.
        TestServer.await(() -> tiles(toc).size() == 2);
        assertTrue(AppJobsTest.texts(tiles(toc).get(1)).contains("Twitter|"));
    }

    /** A wrong service password shows the server's message and attaches nothing. */
    @Test
    public void wrongServicePasswordShowsTheMessage() throws Exception {
        ServiceLoginActivity login = Robolectric.buildActivity(ServiceLoginActivity.class,
                new Intent().putExtra("service", "twitter")).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("dave_t");
        ((EditText) login.findViewById(R.id.password)).setText("nope");
        login.findViewById(R.id.login_button).performClick();
        TestServer.await(() -> !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        assertEquals("The username or password is not right.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertNull(manager.getUser().getAccountByService("twitter"));
    }

    /** Bob's twitter key has expired: the feed answers "relogin", the tile opens the service's sign-in again. */
    @Test
    public void expiredKeyOpensTheServiceSignInAgain() throws Exception {
        signIn("bob", "bob-pw");
        TOCActivity toc = toc();
        FeedSection twitter = manager.getUser().findSection("twitter");
        twitter.startUpdate();
        // The "relogin" answer makes the TOC start the service sign-in; peek leaves the intent in
        // place so getNextStartedActivity can take it next.
        TestServer.await(() -> shadowOf(toc).peekNextStartedActivity() != null);
        signInToService(shadowOf(toc).getNextStartedActivity(), "bob_t", "tweet-b");
    }

    /** Removing a tile offers to remove its account: the account (its row too, after a sign-in saved it changed) and the service's private sections go. */
    @Test
    public void removingAnAccountDropsItsSections() throws Exception {
        signIn("alice", "alice-pw");
        // Renames every service account held by the stub server, reached by reflection, so the
        // second sign-in brings changed accounts and the local account rows get saved again.
        for (Map<String, Object> s : (List<Map<String, Object>>) SectionScreenTest.field(SectionScreenTest.field(server, StubServer.class, "accounts"), Class.forName("stubs.Accounts"), "serviceAccounts")) s.put("name", "Renamed");
        signIn("alice", "alice-pw");
        TOCActivity toc = toc();
        TileContainer tile = tile(toc, "twitter");
        // The long click shows the tile's controls; each ImageView child with a click listener is
        // clicked, which opens the removal dialog.
        tile.performLongClick();
        for (int i = 0; i < tile.getChildCount(); i++) {
            if (tile.getChildAt(i) instanceof ImageView && tile.getChildAt(i).hasOnClickListeners()) tile.getChildAt(i).performClick();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // This button removes the account, and the asserts check that its section goes too.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work posted to the main looper by the click before the await below starts.
        shadowOf(Looper.getMainLooper()).idle();
        TestServer.await(() -> manager.getUser().getAccountByService("twitter") == null);
        assertNull(manager.getUser().findSection("twitter"));
        assertTrue(manager.getUser().getAccountByService("googlereader") != null);
        // the server keeps alice's flipboard and googlereader accounts
        assertEquals(2, UserSyncTest.call(server, "userInfo?uid=1001", null).getJSONArray("accounts").length());
        // Reads the app's SQLite database directly to check that the saved twitter row was
        // deleted, not just dropped from memory.
        assertEquals(0, SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("flipboard.db").getPath(), null, SQLiteDatabase.OPEN_READONLY)
                .rawQuery("SELECT id FROM accounts WHERE service = ?", new String[] {"twitter"}).getCount());
    }
}
