package flipboard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import flipboard.activities.DetailActivity;
import flipboard.activities.LoginActivity;
import flipboard.activities.TOCActivity;
import flipboard.app.R;
import flipboard.data.Account;
import flipboard.data.DatabaseWriter;
import flipboard.data.FlipboardEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: signing in from the TOC's menu, with the server's answers and the switch flow. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    StubServer server;
    DatabaseWriter manager;

    @Before
    public void start() throws Exception {
        this.server = TestServer.start();
        this.manager = DatabaseWriter.instance;
        TestServer.await(() -> manager.getConfig() != null);
    }

    @After
    public void stop() throws InterruptedException {
        TestServer.stop(this.server);
    }

    /** Opens the sign-in screen from the TOC's menu and fills the fields: the buttons are on once both are filled. */
    static LoginActivity open(String username, String password) throws InterruptedException {
        TOCActivity toc = Robolectric.buildActivity(TOCActivity.class).setup().get();
        toc.onOptionsItemSelected(new RoboMenuItem(R.string.toc_menu_sign_in));
        Intent next = shadowOf(toc).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        TextView button = login.findViewById(R.id.login_button);
        ((EditText) login.findViewById(R.id.username)).setText(username);
        assertFalse(button.isEnabled() || login.findViewById(R.id.create_account_button).isEnabled());
        ((EditText) login.findViewById(R.id.password)).setText(password);
        assertTrue(button.isEnabled() && login.findViewById(R.id.create_account_button).isEnabled());
        // a tap while the manager is busy (the last sign-in's sync) is ignored
        TestServer.await(() -> !DatabaseWriter.instance.isBusy());
        return login;
    }

    /** Opens the sign-in screen and submits the fields. */
    static LoginActivity signIn(String username, String password) throws InterruptedException {
        LoginActivity login = open(username, password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /** the alert showing once the answer is in (the progress dialog is an AlertDialog too) */
    static AlertDialog alert() throws InterruptedException {
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void goodPasswordOpensTheTocWithTheUsersSections() throws Exception {
        LoginActivity login = signIn(" alice", "alice-pw");
        TestServer.await(() -> login.isFinishing());
        assertEquals(57, shadowOf(login).getResultCode());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(TOCActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", manager.getUser().uid);
        // the cover, Tech News, Twitter and Google Reader
        assertEquals(4, ServiceAccountTest.tiles(Robolectric.buildActivity(TOCActivity.class, next).setup().get()).size());
        assertTrue(manager.getUser().findSection("rss/technews") != null);
        assertTrue(manager.getUser().getAccountByService("twitter") != null);
    }

    @Test
    public void wrongPasswordShowsTheRejectedTextAndHelp() throws Exception {
        LoginActivity login = signIn("alice", "nope");
        assertEquals(login.getString(R.string.login_rejected), shadowOf(alert()).getMessage().toString());
        alert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent help = shadowOf(login).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(manager.getConfig().loginHelpItem.sourceURL, help.getStringExtra("detail_open_url"));
        assertEquals("0", manager.getUser().uid);
    }

    /** A server that can't be reached: "other code", with one text online and one offline. */
    @Test
    public void unreachableServerFailsWithTheOnlineOrOfflineText() throws Exception {
        manager.prefs.edit().putString("server_url", "http://127.0.0.1:1/").commit();
        LoginActivity login = signIn("alice", "alice-pw");
        assertEquals(login.getString(R.string.login_failed), shadowOf(alert()).getMessage().toString());
        alert().dismiss();
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TestServer.await(() -> !manager.isBusy());
        login.findViewById(R.id.login_button).performClick();
        assertEquals(login.getString(R.string.login_failed_offline), shadowOf(alert()).getMessage().toString());
        assertEquals("0", manager.getUser().uid);
    }

    /** Cancel in the progress dialog reports the request as failed and drops the server's answer. */
    @Test
    public void cancelDropsTheAnswer() throws Exception {
        LoginActivity login = signIn("alice", "alice-pw");
        ShadowDialog.getLatestDialog().cancel();
        assertEquals(login.getString(R.string.request_failed), shadowOf(alert()).getMessage().toString());
        TestServer.await(() -> !manager.isBusy());
        assertEquals("0", manager.getUser().uid);
        assertFalse(login.isFinishing());
    }

    /** 2100 while the device's user has sections: the confirm dialog, then the switch. */
    @Test
    public void anotherUsersAccountAsksBeforeSwitching() throws Exception {
        TestServer.await(signIn("alice", "alice-pw")::isFinishing);
        LoginActivity login = signIn("bob", "bob-pw");
        assertEquals(login.getString(R.string.switch_account_title), shadowOf(alert()).getTitle().toString());
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.await(login::isFinishing);
        assertEquals("1002", manager.getUser().uid);
        assertTrue(manager.getUser().findSection("photos/landscapes") != null);
        assertTrue(manager.getUser().findSection("rss/technews") == null);
    }

    /**
     * Job 5, create account from the sign-in screen: a taken name fails with the server's text, or
     * offline with the network text; a new one becomes the current user with the server's uid, and
     * signing in to another account then switches at once, the new user having only cover stories.
     */
    @Test
    public void createdAccountBecomesCurrentAndSwitchesAtOnce() throws Exception {
        List<Object> bus = new ArrayList<>();
        manager.eventBus.addObserver((sender, event, data) -> bus.add(event));
        LoginActivity create = open("alice", "zoe-pw");
        ((EditText) create.findViewById(R.id.email)).setText("zoe@example.com");
        ((EditText) create.findViewById(R.id.real_name)).setText("Zoe Zimmer");
        View button = create.findViewById(R.id.create_account_button);
        button.performClick();
        assertEquals("That username is taken.", shadowOf(alert()).getMessage().toString());
        alert().dismiss();
        ConnectivityManager network = (ConnectivityManager) create.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        TestServer.await(() -> !manager.isBusy());
        button.performClick();
        assertEquals(create.getString(R.string.network_unavailable), shadowOf(alert()).getMessage().toString());
        alert().dismiss();
        shadowOf(network).setActiveNetworkInfo(online);
        ((EditText) create.findViewById(R.id.username)).setText("zoe");
        TestServer.await(() -> !manager.isBusy());
        button.performClick();
        TestServer.await(create::isFinishing);
        assertEquals(TOCActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
        assertTrue(bus.contains(FlipboardEvent.FLIPBOARD_ACCOUNT_CREATED));
        String uid = manager.getUser().uid;
        Account account = manager.getUser().getAccountByService("flipboard");
        assertEquals("zoe Zoe Zimmer zoe@example.com " + uid, account.screenName + " " + account.name + " " + account.email + " " + account.serviceId);
        assertFalse(uid.equals("0"));
        // another device of zoe's has pushed a section; this one still has only cover stories
        UserSyncTest.call(server, "userState?uid=" + uid, "{\"data\":{\"contents\":{\"sections\":[{\"remoteId\":\"rss/technews\"}]}}}");
        assertEquals(1, manager.getUser().sections.size());

        LoginActivity login = signIn("alice", "alice-pw");
        TestServer.await(login::isFinishing);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals("1001", manager.getUser().uid);
    }
}
