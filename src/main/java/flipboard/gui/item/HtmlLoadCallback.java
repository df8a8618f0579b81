/*
 * Receives the download of the HTML template for an RssDetailView. On Ready it stores the text,
 * fills the template's placeholders and posts an HtmlReadyRunnable with a base URL through
 * DatabaseWriter. On a read error or on Failed it posts one with a null base URL.
 */
package flipboard.gui.item;

import flipboard.data.DatabaseWriter;
import flipboard.io.LoadCallback;
import flipboard.io.LoadResult;
import flipboard.io.LoadStatus;

import java.io.IOException;

final class HtmlLoadCallback extends LoadCallback {
	final RssDetailView view;

	HtmlLoadCallback(RssDetailView view) {
		super(100);
		this.view = view;
	}

	@Override
	public final void onUpdate(Object key, Object status, Object value) {
		// Statuses other than Ready and Failed are ignored, so intermediate updates post nothing.
		final LoadStatus loadStatus = (LoadStatus) status;
		LoadResult result = (LoadResult) value;

		if (loadStatus.equals(LoadStatus.Ready)) {
			byte[] webData;
			String baseUrl = null;
			try {
				webData = result.getBytes();
				// new String(byte[]) decodes with the platform default charset.
				view.html = new String(webData);
				RssDetailView.fillTemplate(view);
				String linkUrl = (view.item.linkURL != null ? view.item.linkURL.toString() : null);
				// only pass the link url if it differs from the source url
				if (view.item.linkURL != null && !view.item.linkURL.equals(view.item.sourceURL)) {
					baseUrl = linkUrl;
				}
				DatabaseWriter.instance.post(new HtmlReadyRunnable(this, baseUrl));

			} catch (IOException e) {
				e.printStackTrace();
				DatabaseWriter.instance.post(new HtmlReadyRunnable(this, null));
			}

		}
		else if (loadStatus.equals(LoadStatus.Failed)) {
			DatabaseWriter.instance.post(new HtmlReadyRunnable(this, null));
		}
	}
}
