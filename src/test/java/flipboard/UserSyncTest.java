/*
 * Tests of syncing User state with the in-process server for uid 1001. A user is started and
 * synced until a known section arrives, then changed locally while AppState.syncAllowed either
 * lets pushes go out or holds them. call and serverState read the server's copy over HTTP, as
 * another device would. In these tests each accepted write raises the server's revision by one,
 * and the tests await the expected revision. stop resets syncAllowed and stops the server after
 * every test, since AppState.instance is shared between tests.
 */
package flipboard;

import flipboard.app.AppState;
import flipboard.data.DatabaseWriter;
import flipboard.data.FeedSection;
import flipboard.data.User;
import flipboard.io.Token;
import flipboard.model.FeedItem;
import flipboard.model.MuteRule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubs.StubServer;

import static flipboard.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user state synced with the in-process server, through User as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public class UserSyncTest {
    /**
     * null if a test fails before starting the server, hence the check in stop.
     */
    StubServer server;

    @After
    public void stop() {
        AppState.instance.syncAllowed = true;
        if (this.server != null) {
            this.server.stop();
        }
    }

    /** A request to the server as another device of the user would make it. */
    static JSONObject call(StubServer server, String path, String body) throws Exception {
        // With a body, setDoOutput(true) makes HttpURLConnection send a POST; without one it sends
        // a GET.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/" + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole reply as UTF-8 JSON; a non-2xx status makes getInputStream throw,
        // failing the test.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The server's state of user 1001: its revision, then its sections' remote ids. */
    static String serverState(StubServer server) throws Exception {
        JSONObject state = call(server, "userState?uid=1001&revision=-1", null);
        // The result starts with the revision, for example "1 auth/flipboard/coverstories
        // rss/technews twitter googlereader".
        StringBuilder b = new StringBuilder().append(state.getJSONObject("meta").getInt("revision"));
        JSONArray sections = state.getJSONObject("data").getJSONObject("contents").getJSONArray("sections");
        for (int i = 0; i < sections.length(); i++) {
            b.append(' ').append(sections.getJSONObject(i).getString("remoteId"));
        }
        return b.toString();
    }

    static User synced(String uid) throws Exception {
        return synced(uid, "rss/technews");
    }

    static User synced(String uid, String section) throws Exception {
        User user = UserDataTest.start(uid);
        // The pull is asynchronous, so the wanted section appearing is taken as the sign it has
        // been applied.
        user.sync();
        await(() -> user.findSection(section) != null);
        return user;
    }

    /** Job 2: pull and apply; a held push survives a restart and goes out on reconnect; changes are pushed once. */
    @Test
    public void syncPullsAndPushesOnceAfterRestart() throws Exception {
        this.server = TestServer.start();
        User user = synced("1001");
        // The pull brings four sections at revision 1.
        assertEquals(4, user.sections.size());
        assertEquals(1, user.getUserStateCopy().getRevision());

        // Holding sync lets local changes pile up without being pushed.
        AppState.instance.syncAllowed = false;
        user.addSection(new FeedSection("feed/a", "A", "rss", null), false);
        user.removeSection(user.findSection("twitter"));
        User again = UserDataTest.start("1001"); // restart with the push pending
        Thread.sleep(7000); // both runs' timers find pushes held
        // Still revision 1 with the original list, so neither the first run nor the restarted one
        // pushed.
        assertEquals("1 auth/flipboard/coverstories rss/technews twitter googlereader", serverState(this.server));
        AppState.instance.syncAllowed = true;
        again.scheduleSyncSoon(); // what a reconnect does
        await(() -> again.getUserStateCopy().getRevision() == 2);
        // One push carries both changes: twitter gone and feed/a added, at revision 2.
        assertEquals("2 rss/technews googlereader feed/a", serverState(this.server));

        again.addSection(new FeedSection("feed/b", "B", "rss", null), false);
        // Moves feed/b, the fourth listed, to the front.
        again.moveSection(3, 0);
        // Revision 3, not 4: the add and the move go out in a single push.
        await(() -> again.getUserStateCopy().getRevision() == 3);
        // Gives any extra push time to land, so a second push would show in the check below.
        Thread.sleep(300);
        assertEquals("3 feed/b rss/technews googlereader feed/a", serverState(this.server));
        // A restart reads revision 3 from the database.
        assertEquals(3, UserDataTest.start("1001").getUserStateCopy().getRevision());
    }

    /** PutStateCallback: on a revision conflict the side changed later wins, both ways. */
    @Test
    public void conflictGoesToTheLaterChange() throws Exception {
        this.server = TestServer.start();
        User user = synced("1001");
        // Template of another device's state: %d is the revision it writes on, %s the remote id of
        // its second section.
        String other = "{\"meta\":{\"revision\":%d},\"data\":{\"contents\":{\"sections\":[{\"remoteId\":\"rss/technews\",\"title\":\"Tech News\",\"service\":\"rss\"},{\"remoteId\":\"%s\",\"title\":\"Other\",\"service\":\"rss\"}]}}}";

        AppState.instance.syncAllowed = false;
        user.addSection(new FeedSection("feed/mine", "Mine", "rss", null), false);
        // Puts over a second between the local change and the server's, so their times are
        // ordered.
        Thread.sleep(1100);
        // Written on revision 1, the server's current one, so it is accepted and the server moves
        // to 2.
        call(this.server, "userState?uid=1001", String.format(other, 1, "feed/other")); // the server changes later: it wins
        AppState.instance.syncAllowed = true;
        user.scheduleSyncSoon();
        await(() -> user.findSection("feed/other") != null);
        // The later server state replaces the local list, dropping feed/mine.
        assertNull(user.findSection("feed/mine"));
        assertEquals(2, user.getUserStateCopy().getRevision());

        // The server moves to 3 before the local change, so the local side is behind yet changed
        // later.
        call(this.server, "userState?uid=1001", String.format(other, 2, "feed/third"));
        Thread.sleep(1100);
        user.addSection(new FeedSection("feed/mine", "Mine", "rss", null), false); // the local change is later: it wins
        user.scheduleSyncSoon();
        // The local state wins and is pushed on top of 3, giving 4.
        await(() -> user.getUserStateCopy().getRevision() == 4);
        assertEquals("4 rss/technews feed/other feed/mine", serverState(this.server));
    }

    /** Job 3: a mute rule hides matching items (and skips them as TOC item), a blocked author too; both sync and persist. */
    @Test
    public void muteRulesAndBlockedAuthorsHideItems() throws Exception {
        this.server = TestServer.start();
        User user = synced("1001");
        FeedSection tech = user.findSection("rss/technews");
        Token here = Token.of("rss/technews"), there = Token.of("googlereader");
        FeedItem a = UserDataTest.item("a"), b = UserDataTest.item("b"), status = UserDataTest.item("s");
        a.sourceDomain = b.sourceDomain = "example.com";
        a.authorUsername = "ann";
        b.authorId = Token.of("u-bob");
        status.type = "status";
        tech.setItems(List.of(a, b, status));
        // After flushing, the TOC item is the first item, a.
        tech.flushPending();
        assertEquals("a", tech.getTocItem().id);

        user.muteItem(a, tech); // all of a's fields, in this section only
        assertTrue(user.isItemMuted(a, here));
        assertFalse(user.isItemMuted(a, there));
        assertFalse(user.isItemMuted(b, here)); // same domain, other author
        // With a muted, the TOC item moves on to b.
        assertEquals("b", tech.getTocItem().id);
        MuteRule domain = new MuteRule();
        domain.sourceDomain = "example.com";
        user.addMuteRule(domain, null); // one field, every section
        assertTrue(user.isItemMuted(b, there));
        user.removeMuteRule(domain, null);
        // Removing the domain rule unmutes b everywhere again.
        assertFalse(user.isItemMuted(b, there));
        // b is blocked through its authorId, with no domain rule in place.
        user.blockAuthor(b);
        assertTrue(user.isItemMuted(b, there));

        assertFalse(user.isItemMuted(status, here));
        DatabaseWriter.instance.prefs.edit().putBoolean("show_status_updates", false).commit();
        // Status items are hidden only once show_status_updates is false; commit writes the
        // preference synchronously.
        assertTrue(user.isItemMuted(status, here));

        user.scheduleSyncSoon();
        await(() -> user.getUserStateCopy().getRevision() == 2);
        JSONObject contents = call(this.server, "userState?uid=1001&revision=-1", null).getJSONObject("data").getJSONObject("contents");
        // One mute rule, the section-scoped one for a, since the domain rule was removed before
        // the push.
        assertEquals(1, contents.getJSONArray("mutes").length());
        assertEquals(1, contents.getJSONArray("blockedAuthors").length());
        User again = UserDataTest.start("1001");
        // Both the mute and the block survive a restart from the database.
        assertTrue(again.isItemMuted(a, here) && again.isItemMuted(b, there));
    }
}
