package flipboard;

import flipboard.data.DatabaseWriter;
import flipboard.data.FeedSection;
import flipboard.data.SectionEvent;
import flipboard.data.SectionManager;
import flipboard.data.SectionsEvent;
import flipboard.data.User;
import flipboard.model.FeedItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.StubServer;

import static flipboard.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sections updated from the server's feeds, and the section manager joined to the user. */
@RunWith(RobolectricTestRunner.class)
public class SectionUpdateTest {
    StubServer server;

    @After
    public void stop() throws InterruptedException {
        TestServer.stop(this.server);
    }

    /** The section's events: IN_PROGRESS with its value, END_UPDATE with its info, the others by name. */
    static List<String> events(FeedSection section) {
        List<String> log = new CopyOnWriteArrayList<>();
        section.addObserver((sender, event, data) -> log.add(event == SectionEvent.END_UPDATE || event == SectionEvent.IN_PROGRESS ? event + "=" + data : String.valueOf(event)));
        return log;
    }

    static String ids(List items) {
        StringBuilder b = new StringBuilder();
        for (Object o : items) {
            b.append(((FeedItem) o).id).append(' ');
        }
        return b.toString().trim();
    }

    static void update(FeedSection section, Runnable start) throws InterruptedException {
        List<String> log = events(section);
        start.run();
        await(() -> log.contains("IN_PROGRESS=false"));
    }

    /** Job 4: feeds streamed in and merged, TOC item, load more, failure, relogin, refresh rules; saved when changed. */
    @Test
    public void sectionsUpdateFromTheirFeeds() throws Exception {
        this.server = TestServer.start();
        User user = UserSyncTest.synced("1001"); // new sections: all are refreshed
        FeedSection tech = user.findSection("rss/technews");
        await(() -> !tech.isRefreshing());
        assertEquals("tech-1 tech-2 tech-3 tech-4 tech-5 tech-6 tech-7 tech-8", ids(tech.getItems()));
        assertEquals("tech-1", tech.getTocItem().id);
        List<String> log = events(tech);
        update(tech, tech::startUpdateAfterLast);
        assertEquals("tech-9 tech-10", ids(tech.getItems().subList(8, 10)));
        assertEquals("[IN_PROGRESS=true, END_UPDATE={\"changes\":true,\"refresh\":false,\"EOF\":true,\"relogin\":false}, IN_PROGRESS=false]", log.toString());

        log.clear();
        tech.setItems(List.of(UserDataTest.item("x1"), UserDataTest.item("x2"))); // matches nothing on the server
        update(tech, tech::startUpdate);
        assertEquals(8, tech.getItems().size());
        assertTrue(log.get(1), log.get(1).contains("\"refreshWasShort\":true"));
        assertEquals(8, UserDataTest.start("1001").findSection("rss/technews").loadItems().size()); // saved

        user = DatabaseWriter.instance.getUser();

        FeedSection gone = new FeedSection("rss/gone", "Gone", "rss", null);
        log = events(gone);
        update(gone, gone::startUpdate);
        assertEquals("[IN_PROGRESS=true, EXCEPTION, END_UPDATE={\"changes\":false,\"refresh\":true,\"EOF\":false,\"relogin\":false}, IN_PROGRESS=false]", log.toString());

        log = events(user.findSection("rss/technews"));
        user.refreshAllSections(false); // refreshed less than 10 minutes ago
        FeedSection science = user.addSection(new FeedSection("rss/science", "Science", "rss", null), false);
        update(science, user::updateNewSections); // only the section without items
        assertEquals("sci-1 sci-2 sci-3 sci-4", ids(science.getItems()));
        assertEquals("[]", log.toString());

        User bob = UserSyncTest.synced("1002", "twitter"); // its twitter key has expired
        FeedSection twitter = bob.findSection("twitter");
        await(() -> !twitter.isRefreshing());
        log = events(twitter);
        update(twitter, twitter::startUpdate);
        assertEquals("[IN_PROGRESS=true, RELOGIN, END_UPDATE={\"changes\":false,\"refresh\":true,\"EOF\":false,\"relogin\":true}, IN_PROGRESS=false]", log.toString());
    }

    /** Job 5: the first sync runs once the user and the config are loaded; section and account events reach the manager's observers. */
    @Test
    public void managerSyncsOnceLoadedAndRelaysEvents() throws Exception {
        User user = UserDataTest.start("1001");
        SectionManager manager = DatabaseWriter.instance.getSectionManager();
        List<Object> heard = new CopyOnWriteArrayList<>();
        manager.observers.addObserver((sender, event, data) -> heard.add(event));
        this.server = TestServer.start(); // the config arrives
        await(() -> manager.sections.size() == 4);
        assertTrue(heard.toString(), heard.contains(SectionsEvent.SECTIONS_INVALIDATED));
        user.refreshIfStale(); // never refreshed: every section
        user.refreshIfStale(); // then the user sync, which brings the accounts
        await(() -> user.accounts.size() == 3 && heard.contains(SectionsEvent.SERVICES_INVALIDATED)); // flipboard, twitter, googlereader
    }
}
