package flipboard.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import flipboard.data.DatabaseWriter;
import flipboard.data.FeedSection;
import flipboard.io.LoadCallback;
import flipboard.io.LoadResult;
import flipboard.io.LoadStatus;
import flipboard.model.FeedItem;
import flipboard.util.AndroidUtil;

/**
 * One face of a section tile: the section's TOC item (image and headline) over a placeholder
 * colour, the section title as attribution, and a progress indicator. Tells its parent container
 * when its content is ready, so the container can flip it to the front.
 */
public class Tile extends RelativeLayout {

	static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** The container whose section this tile shows; set before the views are created. */
	final TileContainer tileContainer;

	/** The container told by onTileReady when the content is ready. */
	final TileContainer parent;

	/** Whether this tile shows its section's TOC item (false for the cover). */
	final boolean showItem;

	int pageIndex;

	/** What the tile shows once ready: the TOC item or the section; null while nothing is shown. */
	Object content;

	Progress progress;

	protected CoverStoryTextView attribution;

	ImageView image;

	TextView headline;

	/** The TOC item whose image is being loaded, so that a late load of an older one is ignored. */
	private FeedItem loading;

	public Tile(TileContainer container, TileContainer parent, int pageIndex) {
		this(container, parent, pageIndex, true);
	}

	public Tile(TileContainer container, TileContainer parent, int pageIndex, boolean showItem) {
		super(container.getContext());
		this.tileContainer = container;
		this.parent = parent;
		this.pageIndex = pageIndex;
		this.showItem = showItem;
		setBackgroundResource(TileContainer.colorResIds[TileContainer.nextColorIndex()]);
		createViews();
		updateContent();
	}

	protected void createViews() {
		Context context = getContext();
		if (showItem) {
			image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			addView(image, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			headline = new TextView(context);
			headline.setTextColor(Color.WHITE);
			headline.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			headline.setShadowLayer(2, 1, 1, Color.BLACK);
			headline.setPadding(AndroidUtil.dpToPx(8, context), AndroidUtil.dpToPx(8, context), AndroidUtil.dpToPx(8, context), AndroidUtil.dpToPx(8, context));
			addView(headline, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		attribution = new CoverStoryTextView(context, null);
		attribution.setStyle(tileContainer.model.attributionStyle);
		attribution.setShadowLayer(2, 1, 1, Color.BLACK);
		attribution.setPadding(AndroidUtil.dpToPx(8, context), AndroidUtil.dpToPx(4, context), AndroidUtil.dpToPx(8, context), AndroidUtil.dpToPx(8, context));
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (showItem) lp.addRule(ALIGN_PARENT_BOTTOM);
		addView(attribution, lp);

		progress = new Progress(context);
		LayoutParams plp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		plp.addRule(ALIGN_PARENT_TOP);
		plp.addRule(ALIGN_PARENT_RIGHT);
		plp.setMargins(0, AndroidUtil.dpToPx(4, context), AndroidUtil.dpToPx(4, context), 0);
		addView(progress, plp);
	}

	/**
	 * Shows the section's current title and TOC item; reports ready once the item's image is in
	 * (at once when there is no image).
	 */
	protected void updateContent() {
		FeedSection section = tileContainer.section;
		attribution.setText(section.getDisplayTitle(getContext()));
		FeedItem item = showItem ? section.getTocItem() : null;
		if (headline != null) {
			String text = item == null ? null : TextFormatter.headline(item);
			headline.setText(text == null ? "" : text);
		}
		String url = item == null ? null : item.getImage();
		loading = url == null ? null : item;
		if (url == null) {
			if (image != null) image.setImageDrawable(null);
			ready(item != null ? item : section);
			return;
		}
		final FeedItem requested = item;
		DatabaseWriter.instance.getDownloader().load(url).addCallback(new LoadCallback(50) {
			@Override
			public void onUpdate(Object key, Object status, Object value) {
				if (status == LoadStatus.Loading) return;
				// a failed image leaves the headline over the placeholder colour
				Bitmap bitmap = null;
				try {
					if (status == LoadStatus.Ready) {
						byte[] bytes = ((LoadResult) value).getBytes();
						bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					}
				} catch (java.io.IOException e) {
					TOCPage.log.warning("tile image failed: %E", e);
				}
				final Bitmap loaded = bitmap;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (loading != requested) return;
						if (loaded != null) image.setImageBitmap(loaded);
						ready(requested);
					}
				});
			}
		});
	}

	/** Marks the content shown and tells the parent, after the constructor has returned. */
	private void ready(Object shown) {
		content = shown;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				parent.onTileReady(Tile.this);
			}
		});
	}

	/**
	 * Spinner shown while the section updates; may be set from any thread.
	 */
	public static class Progress extends ProgressBar {

		Progress(Context context) {
			super(context, null, android.R.attr.progressBarStyleSmall);
			setVisibility(INVISIBLE);
		}

		public void setInProgress(final boolean inProgress) {
			DatabaseWriter.instance.post(new Runnable() {
				@Override
				public void run() {
					setVisibility(inProgress ? VISIBLE : INVISIBLE);
				}
			});
		}
	}
}
