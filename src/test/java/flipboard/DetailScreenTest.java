/*
 * Robolectric tests of DetailActivity: a URL page in a wide web view, an RSS item rendered from
 * the HTML template and the fallbacks when offline or without a template, the template filling
 * rule, and an image item's scale transition into a zoomable view. Each test gets its own server,
 * started before it and stopped after it, and startServer waits until the loaded config's template
 * URL points at that server. Items are opened either from a section screen's click, replaying the
 * intent it started, or through detail(), which makes the item the pending item of a section added
 * to the user. find, texts and renderedHtml walk the view tree and the web view's loaded data.
 */
package flipboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import flipboard.activities.DetailActivity;
import flipboard.activities.SectionActivity;
import flipboard.app.R;
import flipboard.data.DatabaseWriter;
import flipboard.data.FeedSection;
import flipboard.gui.DownloadImageView;
import flipboard.gui.FLWebView;
import flipboard.gui.item.ImageItemView;
import flipboard.gui.item.RssDetailView;
import flipboard.gui.item.ZoomImageView;
import flipboard.io.BitmapCache;
import flipboard.model.FeedItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The detail screen (job 12): a URL page, an RSS item from the template, an image item's transition and zoom. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {
    StubServer server;
    String base;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
        base = "http://127.0.0.1:" + server.getPort();
        // Waiting for rssHtmlUrl to start with this server's base ensures the template comes from
        // this run's server, not from a config left by an earlier test.
        TestServer.await(() -> DatabaseWriter.instance.config != null && DatabaseWriter.instance.config.rssHtmlUrl.startsWith(base));
    }

    @After
    public void stopServer() throws InterruptedException {
        TestServer.stop(server);
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search that checks the view itself before its children and returns the first
        // match, or null if there is none.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    static List<String> texts(View view, List<String> out) {
        // Unlike the visibility-aware helper in AppJobsTest, this collects the text of every
        // TextView, hidden or not, adding to out and returning it.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    /** Opens the detail of the item as the pending item of a section of the user. */
    static DetailActivity detail(FeedItem item) {
        FeedSection section = new FeedSection("rss/detail", "Detail", "rss", null);
        // The "sid" extra names this section, and the activity takes the pending item from it.
        DatabaseWriter.instance.getUser().addSection(section, true);
        section.setPendingItem(item);
        return Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("sid", "rss/detail")).setup().get();
    }

    static String renderedHtml(DetailActivity activity) throws Exception {
        WebView web = find(activity.getWindow().getDecorView(), FLWebView.class);
        // Waits until the web view has been given HTML through loadDataWithBaseURL and returns
        // that HTML.
        TestServer.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void urlPageOpensInAWideWebView() {
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, new Intent()
                .putExtra("detail_open_url", base + "/loginhelp.html").putExtra("use_wide_viewport", true)).setup().get();
        WebView web = find(activity.getWindow().getDecorView(), FLWebView.class);
        assertEquals(base + "/loginhelp.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getUseWideViewPort());
    }

    @Test
    public void rssItemShowsTheTemplateFilledWithItsFields() throws Exception {
        SectionActivity section = SectionScreenTest.open("rss/technews", "Tech News", "rss");
        ImageItemView view = (ImageItemView) ((ListView) section.findViewById(R.id.section_items)).getChildAt(0);
        view.findViewById(R.id.item_title).performClick();
        // Replays the intent the title click started, so the detail gets the same extras the
        // section screen sent.
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, shadowOf(section).getNextStartedActivity()).setup().get();
        assertTrue(find(activity.getWindow().getDecorView(), RssDetailView.class) != null);
        String html = renderedHtml(activity);
        // Each part must be found: the linked title, the byline with author and date, the feed
        // title, the server's stylesheet and the start of the item text.
        for (String part : new String[] {"<h1><a href=\"" + base + "/items/tech-1.html\">Phones get thinner again</a></h1>", "Ann Lee · May 22, 2011",
                "<div class=\"feed\">Tech News</div>", "href=\"" + base + "/rss.css\"", "<p>The new models are a millimetre thinner"}) {
            assertTrue(part, html.contains(part));
        }
    }

    @Test
    public void rssItemOfflineOrWithoutTemplateShowsTheBannerOrItsPage() throws Exception {
        FeedItem item = new FeedItem();
        item.id = "x"; item.type = "rss"; item.title = "X"; item.sourceURL = "http://127.0.0.1:1/x.html";
        ConnectivityManager cm = (ConnectivityManager) DatabaseWriter.instance.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the detail shows the network_unavailable banner instead of
        // loading.
        shadowOf(cm).setActiveNetworkInfo(null);
        DetailActivity offline = detail(item);
        assertTrue(texts(offline.getWindow().getDecorView(), new ArrayList<>()).contains(offline.getString(R.string.network_unavailable)));

        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back and a template URL the test expects to fail, the screen shows
        // rss_load_failed and hides the loading view.
        DatabaseWriter.instance.config.rssHtmlUrl = base + "/missing.html";
        DetailActivity failed = detail(item);
        TestServer.await(() -> texts(failed.getWindow().getDecorView(), new ArrayList<>()).contains(failed.getString(R.string.rss_load_failed)));
        assertEquals(View.GONE, failed.findViewById(R.id.loading_view).getVisibility());

        // With no template at all, the detail passes the item's sourceURL on to a new screen as
        // detail_open_url.
        DatabaseWriter.instance.config.rssHtmlUrl = null;
        DetailActivity noTemplate = detail(item);
        Intent page = shadowOf(noTemplate).getNextStartedActivity();
        assertEquals(item.sourceURL, page.getStringExtra("detail_open_url"));
    }

    /** Values go in once, HTML-escaped where they are text; a value holding a placeholder stays as it is. */
    @Test
    public void templateFillingRule() throws Exception {
        FeedItem item = new FeedItem();
        // The title holds &, < and >, which must be escaped; the text holds placeholders, which
        // must stay literal because values are substituted once and not scanned again; custom is
        // passed through as HTML.
        item.id = "t"; item.type = "rss"; item.title = "Cats & <dogs>"; item.text = "<b>{title}</b> and {text}"; item.custom = "<i>c</i>";
        item.dateCreated = 0;
        // The override_rss_css setting replaces the template's stylesheet link.
        DatabaseWriter.instance.appContext.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE).edit()
                .putString("override_rss_css", "http://css.example/x.css").commit();
        String html = renderedHtml(detail(item));
        // The item has no sourceURL, so the title link's href is empty.
        assertTrue(html, html.contains("<a href=\"\">Cats &amp; &lt;dogs&gt;</a>"));
        assertTrue(html, html.contains("<div class=\"text\"><b>{title}</b> and {text}</div>"));
        // With no author, the byline starts directly with " · ".
        assertTrue(html, html.contains("<div class=\"custom\"><i>c</i></div>") && html.contains("<div class=\"byline\"> · "));
        assertTrue(html, html.contains("href=\"http://css.example/x.css\"") && !html.contains("{"+"feedTitle}"));
    }

    @Test
    public void imageItemRunsTheTransitionIntoTheZoomableDetail() throws Exception {
        SectionActivity section = SectionScreenTest.open("photos/landscapes", "Landscapes", "flipboard");
        ImageItemView view = (ImageItemView) ((ListView) section.findViewById(R.id.section_items)).getChildAt(0);
        DownloadImageView image = view.findViewById(R.id.item_image);
        // The image must finish loading before the click; it is then cached under its URL.
        TestServer.await(() -> image.isLoaded());
        assertTrue(BitmapCache.instance.get(base + "/img/blue.png") != null);
        image.performClick();
        TestServer.await(() -> shadowOf(section).peekNextStartedActivity() != null);
        Intent intent = shadowOf(section).getNextStartedActivity();
        // While the detail is pending, the tile is shown at 1.15× and the intent asks the detail
        // to skip its own transition; a canceled result returns the tile to 1×.
        assertTrue(intent.getBooleanExtra("noTransition", false));
        assertEquals(1.15f, image.getScaleX(), 0.01f);
        shadowOf(section).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals(1f, image.getScaleX(), 0f);

        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        ZoomImageView zoom = find(detail.getWindow().getDecorView(), ZoomImageView.class);
        ImageView target = find(zoom, DownloadImageView.class);
        // the same image, shown at once from the bitmap cache
        assertTrue(((DownloadImageView) target).isLoaded());
        // The scale at which the image first fits the view; a double tap must double it, so a fit
        // of 0.5 ends at 1.0.
        float fit = scale(target.getImageMatrix());
        long t = SystemClock.uptimeMillis();
        // Two down/up pairs at (10, 10), sent 0, 50, 150 and 200 ms after t, form the double tap.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_UP, 50}, {MotionEvent.ACTION_DOWN, 150}, {MotionEvent.ACTION_UP, 200}}) {
            zoom.dispatchTouchEvent(MotionEvent.obtain(t, t + e[1], e[0], 10, 10, 0));
        }
        TestServer.await(() -> Math.abs(scale(target.getImageMatrix()) - 2 * fit) < 0.001f);

        FeedItem broken = new FeedItem();
        broken.id = "b"; broken.type = "image"; broken.image = base + "/img/none.png";
        // The test expects this image to fail to load and the detail to show image_load_failed.
        DetailActivity failed = detail(broken);
        TestServer.await(() -> texts(failed.getWindow().getDecorView(), new ArrayList<>()).contains(failed.getString(R.string.image_load_failed)));
    }

    static float scale(Matrix m) {
        float[] v = new float[9];
        // Copies the nine matrix values and returns the horizontal scale entry.
        m.getValues(v);
        return v[Matrix.MSCALE_X];
    }
}
