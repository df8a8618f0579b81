/*
 * Tests of User's persistence in the database. Sections added, moved and removed, and their items,
 * are written through DatabaseWriter and read back by a new User with the same uid. Databases
 * built by hand at schema 4 and 5 are opened by a new DatabaseWriter and upgraded to 6. start
 * installs a fresh User in DatabaseWriter; it serves both to set up a test and to simulate a
 * restart. titles renders sections as position:title pairs, so order and stored positions are
 * checked in one string.
 */
package flipboard;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import flipboard.data.DatabaseWriter;
import flipboard.data.FeedSection;
import flipboard.data.User;
import flipboard.model.FeedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's sections and their items in the database, through User as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public class UserDataTest {
    /**
     * A User created for a uid and installed here comes back with that uid's stored sections,
     * which is what makes it usable as a restart.
     */
    static User start(String uid) {
        User user = new User(uid);
        DatabaseWriter.instance.setUser(user);
        return user;
    }

    static String titles(User user) {
        StringBuilder b = new StringBuilder();
        // sections is iterated as plain objects, so each is cast to FeedSection.
        for (Object o : user.sections) {
            FeedSection s = (FeedSection) o;
            // Uses each section's stored position, not its list index, so a wrong saved position
            // shows in the string.
            b.append(s.getPosition()).append(':').append(s.getTitle()).append(' ');
        }
        // trim drops the trailing space, for example giving "0:Cover Stories 1:C 2:A".
        return b.toString().trim();
    }

    static FeedItem item(String id) {
        FeedItem item = new FeedItem();
        item.id = id;
        item.type = "post";
        item.title = "Item " + id;
        item.image = "http://img/" + id;
        return item;
    }

    /** Job 1: add, move, remove, items and a new uid survive a restart; cover stories stay first and undeletable. */
    @Test
    public void sectionsPersistAcrossRestart() throws Exception {
        User user = start("0");
        FeedSection a = new FeedSection("feed/a", "A", "rss", null);
        user.addSection(a, false);
        user.addSection(new FeedSection("feed/b", "B", "rss", null), false);
        user.addSection(new FeedSection("feed/c", "C", "rss", null), false);
        // Indexes count from the first section after the cover: A, B, C at 0 to 2 become C, A, B.
        assertTrue(user.moveSection(2, 0));
        assertTrue(user.removeSection(user.findSection("feed/b")));
        // Cover stories cannot be removed: removeSection returns false.
        assertFalse(user.removeSection(user.getCoverStories()));
        List<FeedItem> items = new ArrayList<>();
        for (int i = 0; i < 250; i++) {
            items.add(item("i" + i));
        }
        // 250 items are saved, but only the first 200 come back on load, i199 being the last.
        a.setItems(items);
        user.saveSection(a, true);
        // Changing the uid carries the saved data over: the restart under "42" finds it.
        user.setUid("42");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // positions are written 1 s after a move,
        Thread.sleep(300); // on the manager thread

        User again = start("42");
        assertEquals("0:Cover Stories 1:C 2:A", titles(again));
        List loaded = again.findSection("feed/a").loadItems();
        assertEquals(200, loaded.size());
        assertEquals("i199", ((FeedItem) loaded.get(199)).id);
        // Afterwards a fresh start under the same uid holds only the cover.
        again.removeAllSections();
        assertEquals("0:Cover Stories", titles(start("42")));
    }

    /** A database of schema 4 or 5 is upgraded; its old-format rows load, a version-5 placeholder flag too. */
    @Test
    public void upgradesSchema4And5() {
        Context app = RuntimeEnvironment.getApplication();
        for (int version = 4; version <= 5; version++) {
            File file = app.getDatabasePath("flipboard.db");
            // Deleting first makes each version start from an empty file.
            SQLiteDatabase.deleteDatabase(file);
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            // Only the version-5 schema has metaData columns.
            String meta = version == 5 ? ", metaData BLOB" : "";
            db.execSQL("CREATE TABLE accounts(id INTEGER PRIMARY KEY, uid TEXT, service TEXT, serviceId TEXT, name TEXT, screenName TEXT, email TEXT, image TEXT, profile TEXT" + meta + ")");
            db.execSQL("CREATE TABLE sections(id INTEGER PRIMARY KEY, uid TEXT, service TEXT, sectionId TEXT, remoteId TEXT, title TEXT, image TEXT, private BOOL, unreadRemoteId TEXT, items BLOB, tocItem BLOB, pos INTEGER DEFAULT 0" + meta + ")");
            db.execSQL("CREATE TABLE userstate(id INTEGER PRIMARY KEY, uid TEXT, state BLOB, syncNeeded INTEGER DEFAULT 0, lastRefresh INTEGER DEFAULT 0)");
            // One section row in the old format at position 1, under uid "0".
            db.execSQL("INSERT INTO sections(uid, service, sectionId, title, private, pos) VALUES ('0', 'rss', 'feed/old', 'Old', 0, 1)");
            if (version == 5) {
                // The JSON flag is stored as bytes in the BLOB column; it should load as
                // placeholder true.
                db.execSQL("UPDATE sections SET metaData = ?", new Object[]{"{\"isPlaceHolder\":true}".getBytes()});
            }
            // The upgrade reads this version to decide which steps to run.
            db.setVersion(version);
            db.close();

            new DatabaseWriter(app); // the app starting again on the old file
            // Constructing DatabaseWriter replaces DatabaseWriter.instance, which is read here.
            User user = DatabaseWriter.instance.getUser();
            assertEquals("0:Cover Stories 1:Old", titles(user));
            // Only the version-5 row carried the placeholder flag.
            assertEquals(version == 5, user.findSection("feed/old").isPlaceholder());
            assertEquals(6, SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY).getVersion());
        }
    }
}
