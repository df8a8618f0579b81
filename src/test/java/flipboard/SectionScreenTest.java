/*
 * Tests the section screen under Robolectric against the stub server: the list built from the
 * section's update, the actions in each item's popup, the unread-only menu entry and the TOC's
 * status updates switch. open adds the section to the singleton user before it builds the
 * activity, then waits until the rows show and the progress view is gone. signIn logs in through
 * DatabaseWriter and waits for the user state. field reads private fields by reflection, which is
 * how the tests reach the item popup and DatabaseWriter's busy counter.
 */
package flipboard;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import flipboard.activities.DetailActivity;
import flipboard.activities.SectionActivity;
import flipboard.activities.TOCActivity;
import flipboard.app.R;
import flipboard.data.DatabaseWriter;
import flipboard.data.FeedSection;
import flipboard.gui.FLToggleImageButton;
import flipboard.gui.item.BaseItemView;
import flipboard.gui.item.ImageItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The section screen (job 11): its items from the section's update, the item actions, unread only and status items. */
@RunWith(RobolectricTestRunner.class)
public class SectionScreenTest {
    StubServer server;

    @Before
    public void startServer() throws Exception {
        // A new server for each test, stopped in stopServer, so every test gets the stub's
        // starting data.
        server = TestServer.start();
    }

    @After
    public void stopServer() throws InterruptedException {
        TestServer.stop(server);
    }

    /** Opens the section by its "sid" and waits until its update has shown the items. */
    static SectionActivity open(String remoteId, String title, String service) throws Exception {
        // The section must already be in the user's list, since the activity finds it only by the
        // "sid" extra.
        DatabaseWriter.instance.getUser().addSection(new FeedSection(remoteId, title, service, null), true);
        SectionActivity activity = Robolectric.buildActivity(SectionActivity.class, new Intent().putExtra("sid", remoteId)).setup().get();
        ListView list = activity.findViewById(R.id.section_items);
        // Waiting for rows alone is not enough: a hidden progress view shows that the update has
        // finished and the item count is final.
        TestServer.await(() -> list.getChildCount() > 0 && activity.findViewById(R.id.section_progress).getVisibility() == View.GONE);
        return activity;
    }

    static void signIn() throws InterruptedException {
        // The login callback is ignored; having a user state is what the item menu and unread feed
        // need.
        DatabaseWriter.instance.login("alice", "alice-pw", false, (sender, event, data) -> { });
        TestServer.await(() -> DatabaseWriter.instance.getUser().hasUserState());
    }

    /** the screen's options menu, or the TOC's */
    static RoboMenu menu(android.app.Activity activity) {
        // A fresh menu on each call, so checked states show what the activity holds now.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    static int count(SectionActivity activity) {
        // Counts the adapter's items rather than the child views, which cover only the rows laid
        // out.
        return ((ListView) activity.findViewById(R.id.section_items)).getAdapter().getCount();
    }

    static Object field(Object target, Class<?> type, String name) throws Exception {
        // Looks the field up on the given class rather than the target's runtime class, so a
        // private field declared in a superclass such as BaseItemView can be reached.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    @Test
    public void showsTheItemsOfTheSectionsUpdate() throws Exception {
        SectionActivity activity = open("rss/technews", "Tech News", "rss");
        ListView list = activity.findViewById(R.id.section_items);
        assertEquals(8, list.getAdapter().getCount());
        ImageItemView first = (ImageItemView) list.getChildAt(0);
        assertEquals("Phones get thinner again", first.item.title);
        assertEquals("The new models are a millimetre thinner and last a day longer.",
                first.<TextView>findViewById(R.id.item_text).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.section_empty).getVisibility());
        assertEquals(0, menu(activity).size()); // no unread feed
        // a new user has no user state to keep mute and block rules in: no menu
        assertEquals(View.GONE, ((PopupWindow) field(first, BaseItemView.class, "actionPopup")).getContentView().findViewById(R.id.action_menu).getVisibility());
    }

    @Test
    public void itemActionsDoTheirJobsUnlessBusy() throws Exception {
        signIn();
        SectionActivity activity = open("rss/technews", "Tech News", "rss");
        ImageItemView view = (ImageItemView) ((ListView) activity.findViewById(R.id.section_items)).getChildAt(0);
        View popup = ((PopupWindow) field(view, BaseItemView.class, "actionPopup")).getContentView();

        // The busy counter is shared with every DatabaseWriter action; while it is raised, open
        // starts nothing, and it has to be lowered again before the next click or that click would
        // be ignored too.
        AtomicInteger busy = (AtomicInteger) field(DatabaseWriter.instance, DatabaseWriter.class, "busy");
        busy.incrementAndGet();
        popup.findViewById(R.id.action_open).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        busy.decrementAndGet();

        popup.findViewById(R.id.action_open).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("rss/technews", detail.getStringExtra("sid"));
        // Opening an item stores it as the section's pending item, which the detail screen can
        // then take.
        assertEquals(view.item, DatabaseWriter.instance.getUser().findSection("rss/technews").getPendingItem());

        popup.findViewById(R.id.action_source).performClick();
        Intent source = shadowOf(activity).getNextStartedActivity();
        assertEquals(SectionActivity.class.getName(), source.getComponent().getClassName());
        SectionActivity other = Robolectric.buildActivity(SectionActivity.class, source).setup().get();
        assertEquals("Tech News", ((TextView) other.findViewById(R.id.section_title)).getText().toString());

        popup.findViewById(R.id.action_share).performClick();
        // Share starts a chooser, and the SEND intent sits inside it as EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Phones get thinner again") && text.endsWith(view.item.sourceURL));

        FLToggleImageButton favorite = view.findViewById(R.id.item_favorite);
        // Two clicks: the first favorites the item, the second clears both the favorite and the
        // button's checked state.
        favorite.performClick();
        assertTrue(activity.isFavorite(view.item));
        favorite.performClick();
        assertTrue(!activity.isFavorite(view.item) && !favorite.isChecked());

        popup.findViewById(R.id.action_comments).performClick();
        assertEquals("Sam Ruiz: Mine still lasts only a day.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        popup.findViewById(R.id.action_menu).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing the first entry of the item menu leaves fewer than eight rows, and the loop
        // checks that the tapped item is not among them.
        shadowOf(menu).clickOnItem(0);
        ListView list = activity.findViewById(R.id.section_items);
        TestServer.await(() -> list.getAdapter().getCount() < 8);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertTrue(list.getAdapter().getItem(i) != view.item);
        }
    }

    /** Job 8: "Unread only", with the section's unread feed: checked, the unread feed's items; unchecked, all again. */
    @Test
    public void unreadOnlyShowsTheUnreadFeedsItems() throws Exception {
        signIn();
        SectionActivity activity = open("googlereader", "Google Reader", "googlereader");
        ListView list = activity.findViewById(R.id.section_items);
        MenuItem unread = menu(activity).findItem(R.string.section_menu_unread_only);
        // The MenuItem from the first menu is reused for both selections, while the checked state
        // is read from a fresh menu.
        activity.onOptionsItemSelected(unread);
        // Out of the section's four items, the unread feed gives two, gr-1 and gr-4; selecting the
        // entry again brings back all four.
        TestServer.await(() -> count(activity) == 2);
        assertEquals("gr-1 gr-4", SectionUpdateTest.ids(List.of(list.getAdapter().getItem(0), list.getAdapter().getItem(1))));
        assertTrue(menu(activity).findItem(R.string.section_menu_unread_only).isChecked());
        activity.onOptionsItemSelected(unread);
        TestServer.await(() -> count(activity) == 4);
    }

    /** Job 9: the TOC's status updates entry, off, hides the status items on section screens; on, shows them. */
    @Test
    public void statusUpdatesOffHidesStatusItems() throws Exception {
        signIn();
        open("twitter", "Twitter", "twitter");
        TOCActivity toc = Robolectric.buildActivity(TOCActivity.class).setup().get();
        MenuItem entry = menu(toc).findItem(R.string.toc_menu_status_updates);
        // Each pass toggles the entry: the first turns status updates off (unchecked, 0 Twitter
        // items), the second turns them back on (checked, 4 items); a new section screen is built
        // each time so it reads the current setting.
        for (int shown : new int[] {0, 4}) {
            toc.onOptionsItemSelected(entry);
            assertEquals(shown > 0, entry.isChecked());
            assertEquals(shown, count(Robolectric.buildActivity(SectionActivity.class, new Intent().putExtra("sid", "twitter")).setup().get()));
        }
    }
}
