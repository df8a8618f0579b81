/*
 * Displays one feed item by downloading an HTML template, substituting the item's fields into its
 * {name} placeholders and handing the result to a web view. The constructor shows a fading-in
 * loading view, then takes one of four paths: offline, no template and no source URL, no template
 * but a source URL opened elsewhere, or a template download. HtmlLoadCallback later stores the
 * text in html and calls fillTemplate, which relies on replacePlaceholder rewriting that field in
 * place.
 */
package flipboard.gui.item;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebViewClient;

import flipboard.activities.DetailActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.app.NetworkManager;
import flipboard.app.R;
import flipboard.data.DatabaseWriter;
import flipboard.gui.FLWebView;
import flipboard.gui.MessageBanner;
import flipboard.model.FeedItem;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * shows an RSS item, rendered from an HTML template, in a web view
 */
public final class RssDetailView extends InflatedItemView {
	public static Log log = Log.forTag("rssdetail");
	String html;
	FLWebView webView;
	View loadingView;

	public RssDetailView(Context context, FeedItem item) {
		super(context, item);
		// Must run before the findViewById calls below, which expect the inflated children.
		inflateLayout();
		webView = (FLWebView) findViewById(R.id.web_view);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		loadingView = findViewById(R.id.loading_view);
		Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
		loadingView.startAnimation(fadeInAnimation);
		loadingView.setVisibility(View.VISIBLE);
		final WebViewClient client = new RssWebViewClient(this, getContext());
		webView.setWebViewClient(client);
		// When offline, an error banner replaces the loading view, and no download or external
		// open is tried.
		if (!NetworkManager.instance.isConnected()) {
			MessageBanner.showError((FlipboardActivity) getContext(), getContext().getResources().getString(R.string.network_unavailable));
			if (loadingView.getVisibility() == View.VISIBLE) {
				Animation fade = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
				loadingView.startAnimation(fade);
				loadingView.setVisibility(View.GONE);
			}
		}
		else if (DatabaseWriter.instance.config.rssHtmlUrl == null && item.sourceURL == null) {
			// There is nothing to load or open, so the loading view is hidden without animation.
			loadingView.setVisibility(View.GONE);
		}
		else if (DatabaseWriter.instance.config.rssHtmlUrl == null) {
			// Without a template, the item opens outside this view: in an app that can handle the
			// URL if one exists, else in DetailActivity with the URL as an extra. The loading view
			// is left visible on this path.
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.sourceURL.toString()));
			if (AndroidUtil.canHandleIntent(context, intent)) {
				getContext().startActivity(intent);
			}
			else {
				getContext().startActivity(new Intent(getContext(), DetailActivity.class).putExtra("detail_open_url", item.sourceURL.toString()));
			}
		}
		else {
			// A string saved under override_rss_html in the app's settings takes precedence over
			// the configured template URL.
			final String rssURL = context.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE).getString("override_rss_html", DatabaseWriter.instance.config.rssHtmlUrl.toString());
			DatabaseWriter.instance.getDownloader().load(rssURL).addCallback(new HtmlLoadCallback(this));
		}
	}

	/**
	 * fills the placeholders of the loaded HTML template with the item's values
	 */
	static void fillTemplate(RssDetailView view) {
		// Seconds times 1000 gives milliseconds, and the long literal keeps the product from
		// overflowing an int; for example, 1500000000 becomes 1500000000000.
		final Date postDate = new Date(view.item.dateCreated * 1000L);
		SimpleDateFormat sdf = new SimpleDateFormat(view.getContext().getString(R.string.rss_date_format));
		// The CSS URL can likewise be overridden by override_rss_css in the settings.
		view.replacePlaceholder("cssURL", view.getContext().getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE)
				.getString("override_rss_css", DatabaseWriter.instance.config.rssCssUrl.toString()));
		view.replacePlaceholder("language", Locale.getDefault().getLanguage());
		view.replacePlaceholder("isFullscreen", "fullscreen");
		view.replacePlaceholder("fontSize", "");
		// fontSize is cleared to empty, and title, feed title and author are HTML-escaped, while
		// custom and text go in unescaped.
		view.replacePlaceholder("custom", view.item.custom != null ? view.item.custom.toString() : "");
		view.replacePlaceholder("title", view.item.title != null ? TextUtils.htmlEncode(view.item.title.toString()) : "");
		view.replacePlaceholder("feedTitle", view.item.feedTitle != null ? TextUtils.htmlEncode(view.item.feedTitle.toString()) : "");
		view.replacePlaceholder("date", sdf.format(postDate));
		view.replacePlaceholder("sourceURL", view.item.sourceURL != null ? view.item.sourceURL.toString() : "");
		view.replacePlaceholder("author", view.item.author != null ? TextUtils.htmlEncode(view.item.author.toString()) : "");
		view.replacePlaceholder("text", view.item.text != null ? view.item.text.toString() : "");
	}

	/**
	 * Replaces every occurrence of {placeholder}, and a missing placeholder leaves html untouched.
	 * html must already be set when this is called.
	 */
	final void replacePlaceholder(String placeholder, String value) {
		if (html.contains("{" + placeholder + "}")) {
			html = html.replace("{" + placeholder + "}", value);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.rss_detail;
	}
}
