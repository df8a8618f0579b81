package flipboard.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import flipboard.app.R;
import flipboard.data.DatabaseWriter;
import flipboard.data.FeedSection;
import flipboard.data.SectionEvent;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;
import flipboard.util.TextUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds a section's front and back tiles and flips the back tile to the front
 * once its content is ready.
 */
public class TileContainer extends ViewGroup implements View.OnClickListener, EditableTile, flipboard.util.Observer, flipboard.util.Scalable {

	private static int				colorIndex;
	private static Log		log = TOCPage.log;
	static final int[]				colorResIds = {
									    R.drawable.tile_color_1, R.drawable.tile_color_2, R.drawable.tile_color_3, R.drawable.tile_color_4, R.drawable.tile_color_5
									};

	/**
	 * Returns the current index, then advances it in the finally block and wraps to 0 past the
	 * last color. With five colors, successive calls yield 0, 1, 2, 3, 4, 0, and so on.
	 */
	public static int nextColorIndex() {
		try {
			return colorIndex;
		} finally {
			colorIndex += 1;
			if (colorIndex >= colorResIds.length) colorIndex = 0;
		}
	}

	@Override
	public void onEvent(Object sender, Object event, Object data) {
		// Routes the generic observer callback to the typed overload. A sender that is not a
		// FeedSection, or an event that is not a SectionEvent, throws ClassCastException.
		onEvent((FeedSection) sender, (SectionEvent) event, data);
	}

	/**
	 * One listener is shared by every tile, since it keeps no per-tile state.
	 */
	private static OnLongClickListener	longClickListener = new TileLongClickListener();

	protected FeedSection				section;
	protected flipboard.model.FeedItem			source;
	private boolean				drawingScaled;

	/**
	 * Whether we are currently attached to the window.
	 */
	protected boolean				attached;

	/**
	 * The TOC model.
	 */
	TOCModel								model;

	/**
	 * The current configuration state of this tile (normal/edit/drag).
	 */
	private TileState						state = TileState.normal;

	/**
	 * The frontmost tile in our internal ViewGroup.
	 */
	protected Tile				frontTile;

	/**
	 * The invisible tile that we're loading content into before flipping.
	 */
	protected Tile				backTile;

	/**
	 * The page index handed to the next tile that is created, or -1.
	 */
	private int						pageIndex = -1;

	/**
	 * The last MotionEvent seen by dispatchTouchEvent
	 */
	MotionEvent lastTouchEvent;

	/**
	 * The scale at which this container is drawn.
	 */
	private float					scale = 1.0f;

	/**
	 * Whether a loaded back tile is waiting to be flipped to the front.
	 */
	private AtomicBoolean			pendingFlip = new AtomicBoolean();

	/**
	 * The icon shown while editing or dragging; clicking it removes the section.
	 */
	protected ImageView				editIcon;

	/**
	 * Constructs a new TileContainer.
	 */
	public TileContainer(Context context, final TOCModel model, FeedSection section) {
		this(context, model, section, -1);
	}

	/**
	 * section and pageIndex must be set before replaceBackTile, because createTile reads pageIndex.
	 * isEditable is called here during construction, so overrides must not rely on subclass
	 * fields.
	 */
	private TileContainer(Context context, TOCModel model, FeedSection section, int pageIndex) {
		super(context);
		this.model = model;
		this.setClipChildren(false);
		this.pageIndex = pageIndex;
		this.section = section;

		// Non-editable containers get neither a long-click listener nor an edit icon, so editIcon
		// stays null for them.
		if (isEditable()) setOnLongClickListener(longClickListener);

		if (isEditable()) {
			editIcon = new ImageView(getContext());
			editIcon.setImageResource(R.drawable.tile_edit_icon);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(editIcon.getDrawable().getIntrinsicWidth(), editIcon.getDrawable().getIntrinsicHeight());
			editIcon.setLayoutParams(lp);
			editIcon.setOnClickListener(new TileDeleteClickListener(this));
			editIcon.setVisibility(INVISIBLE);
			addView(editIcon);
		}

		setOnClickListener(this);

		// ViewGroups skip onDraw by default. Enabling it lets onDraw apply the scale.
		setWillNotDraw(false);

		updateSource();
		replaceBackTile();
		frontTile.progress.setInProgress(section.isRefreshing());
	}

	/**
	 * Copy constructor.
	 */
	private TileContainer(Context context, TOCModel model, TileContainer parent) {
		// The copy's first tile takes the parent's front page index. The state is copied without
		// animation, so the copy snaps to the parent's scale and icon visibility.
		this(context, model, parent.section, parent.frontTile.pageIndex);
		setState(parent.state, false);
	}

	/**
	 * Subclasses return false if their tiles do not flip.
	 */
	protected boolean isFlippable() { return true; }

	protected final TOCPage getPage() {
		return ((TOCPage) AndroidUtil.findParent(TileContainer.this, TOCPage.class));
	}

	protected final User getDrawer() {
		return ((User) AndroidUtil.findParent(this, User.class));
	}

	@Override
	public final float getScale() { return scale; }

	@Override
	public final void setScale(float scale) {
		this.scale = scale;

		// invalidate the parent over the scaled bounds, including the edit icon
		TOCPage page = getPage();
		// While dragging, the parent is only invalidated if the page draws dragged tiles itself.
		// Example: w=200, h=100, scale 1.1 gives scaledWidth=220 and scaledHeight=110. The rect reaches 110 px left of
		// the center, plus the icon width.
		if ((state != TileState.dragging || (page != null && page.drawsDraggedTiles)) && getParent() != null) {
			View parent = (View) getParent();
			int w = getWidth();
			int h = getHeight();
			int centerX = getLeft() + w / 2;
			int centerY = getTop() + h / 2;
			// Adding 0.5 before the int cast rounds to the nearest pixel.
			int scaledWidth = (int) (w * this.scale + 0.5);
			int scaledHeight = (int) (h * this.scale + 0.5);
			parent.invalidate(
					centerX - scaledWidth / 2 - editIcon.getWidth(),
					centerY - scaledHeight / 2 - editIcon.getHeight(),
					scaledWidth / 2 + centerX,
					scaledHeight / 2 + centerY);
		}
	}

	/**
	 * Handle our scale-to-draw value even if we're not being drawn by our
	 * parent.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// drawScaled has already scaled the canvas, so scaling again here would apply the scale
		// twice. Otherwise the tile scales about its own center.
		if (scale != 1.0f && !drawingScaled) {
			canvas.scale(scale, scale, getWidth() / 2, getHeight() / 2);
		}
		super.onDraw(canvas);
	}

	/**
	 * Draws this tile scaled, offset by the size of the edit icon.
	 */
	public final void drawScaled(Canvas canvas) {
		// onDraw reads this flag. The finally block resets it even if drawing throws.
		drawingScaled = true;
		try {
			canvas.scale(scale, scale, editIcon.getWidth() / 2, editIcon.getHeight() / 2);
			// The translate comes after the scale, so the offsets are in scaled units.
			canvas.translate(editIcon.getWidth() / 2, editIcon.getHeight() / 2);
			draw(canvas);
		} finally {
			drawingScaled = false;
		}
	}

	@Override
	public String toString() {
		return TextUtil.format("TileContainer[%s: state=%s, scale=%s, pendingFlip=%s]",
				section.getRemoteId(),
				state,
				scale,
				pendingFlip.get());
	}

	@Override
	public final View createCopy() {
		return new TileContainer(getContext(), model, this);
	}

	@Override
	public boolean isEditable() { return true; }

	@Override
	public final void setState(TileState state, boolean animate) {
		// Setting the same state again is a no-op, so no animation restarts. Editing shrinks to
		// 0.9 and dragging grows to 1.1. bringToFront keeps the icon above tiles added later.
		if (this.state != state) {
			this.state = state;
			int duration = animate ? 350 : 0;
			switch (state) {
				case editing:
					editIcon.setVisibility(VISIBLE);
					editIcon.bringToFront();
					new flipboard.util.ScaleAnimator(this, 0.9f, duration);
					break;
				case dragging:
					editIcon.setVisibility(VISIBLE);
					editIcon.bringToFront();
					new flipboard.util.ScaleAnimator(this, 1.1f, duration);
					break;
				default:
					new flipboard.util.ScaleAnimator(this, 1.0f, duration);
					editIcon.setVisibility(INVISIBLE);
					break;
			}
		}
	}

	/**
	 * The global source wins only when the section uses it and one exists. Otherwise the section's
	 * own source is used, which may be null.
	 */
	private void updateSource() {
		// the source of a tile's content is the section's TOC item; there is no global source
		source = section.getTocItem();

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Kept because onClick receives no coordinates and needs to know where the click landed.
		if (lastTouchEvent != null) lastTouchEvent.recycle();
		this.lastTouchEvent = MotionEvent.obtain(event);
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Called when user touches the tile.
	 */
	@Override
	public void onClick(View view) {
		// In edit mode, a click inside the icon's area deletes the section, and any other click ends
		// editing. Otherwise the section opens unless the database writer is busy.
		User user = getDrawer();

		if (user.isEditing()) {
			// a click without a touch (keyboard, accessibility) is not on the icon
			int touchX = lastTouchEvent == null ? Integer.MAX_VALUE : (int) lastTouchEvent.getX();
			int touchY = lastTouchEvent == null ? Integer.MAX_VALUE : (int) lastTouchEvent.getY();
			if (editIcon != null && touchX < editIcon.getWidth() && touchY < editIcon.getHeight()) {
				// forward clicks on the delete button to the delete button
				editIcon.performClick();
			} else {
				user.endEditing();
			}
		} else {
			if (DatabaseWriter.instance.isBusy())
				return;

			view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			Context ctx = getContext();
			ctx.startActivity(section.createIntent(ctx));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both tiles take the container's specs. The icon is measured at exactly its intrinsic
		// size. The container takes the spec sizes whatever the mode.
		if (frontTile != null)		frontTile.measure(widthMeasureSpec, heightMeasureSpec);
		if (backTile != null)		backTile.measure(widthMeasureSpec, heightMeasureSpec);
		if (editIcon != null) {
			Drawable icon = editIcon.getDrawable();
			int width = icon.getIntrinsicWidth();
			int height = icon.getIntrinsicHeight();
			editIcon.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (frontTile != null)		frontTile.layout(0, 0, r - l, b - t);
		if (backTile != null)		backTile.layout(0, 0, r - l, b - t);
		// put the delete button on to top left of the view
		if (editIcon != null) {
			Drawable icon = editIcon.getDrawable();
			int width = icon.getIntrinsicWidth();
			int height = icon.getIntrinsicHeight();
			// Centers the icon on the top-left corner, half outside the tile.
			// setClipChildren(false) lets the outside half show. Example: a 40x40 icon lays out at
			// (-20, -20, 20, 20).
			int left = -width / 2;
			int top = -height / 2;
			int right = left + width;
			int bottom = top + height;
			editIcon.layout(left, top, right, bottom);

			// Posted so the hit rect is read after this layout pass. A new delegate is set on
			// every layout.
			TouchAreaExpander expander = new TouchAreaExpander(this, getResources().getDimensionPixelSize(R.dimen.edit_icon_touch_padding));
			post(expander);
		}
	}

	/** Handles an event fired by the section. **/
	public void onEvent(FeedSection section, SectionEvent event, Object value) {
		// IN_PROGRESS requires a Boolean value. Refresh and relogin are posted to DatabaseWriter
		// rather than run inside the callback.
		switch (event) {
			case IN_PROGRESS:
				// set the In Progress indicator on this tile
				final Boolean inProgress = (Boolean) value;
				frontTile.progress.setInProgress(inProgress.booleanValue());
				break;
			case NEW_TOC_ITEM:
				DatabaseWriter.instance.post(new RefreshRunnable(this));
				break;
			case RELOGIN:
				DatabaseWriter.instance.post(new ReloginRunnable(this, value));
				break;
			default:
				break;
		}
	}

	/**
	 * Updates the content for this tile with the current content used by the section.
	 */
	final void refreshSource() {
		// With no source, only the front tile refreshes. A back tile is rebuilt only when the
		// source changes by reference.
		final flipboard.model.FeedItem oldSource = source;
		updateSource();
		if (source == null) {
			frontTile.updateContent();
		} else if (oldSource != source) {
			replaceBackTile();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The observer is registered only while attached. refreshSource picks up changes missed
		// while detached.
		section.addObserver(this);
		refreshSource();
		frontTile.progress.setInProgress(section.isRefreshing());
		attached = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		section.removeObserver(this);
		attached = false;
	}

	/**
	 * Invoked by a {@link Tile} when its content is ready to be shown.
	 */
	public final void onTileReady(Tile sender) {
		// Only the current back tile counts. A replaced back tile reporting late is ignored.
		if (sender == backTile) {
			TOCPage page = getPage();

			// nothing is shown in front yet, so swap the back tile in without flipping
			if (frontTile == null || frontTile.content == null) {
				DatabaseWriter.instance.post(new CompleteFlipRunnable(this, sender));
				return;
			}

			// compareAndSet keeps at most one flip pending. If the page is hidden or the drawer
			// is in edit mode, the flag stays set for processPendingFlip.
			if (pendingFlip.compareAndSet(false, true)) {
				if (flipboard.gui.flipping.FlipUtil.isVisible(page)) {
					if (!getDrawer().isEditing()) {
						flipTiles();
					}
				}
			}
		}
	}

	/**
	 * Processes actual flipping action that is pending from a previous tile asset change.
	 */
	final void processPendingFlip() {
		boolean pending = pendingFlip.get();
		if (pending && !getDrawer().isEditing()) {
			if (log.isEnabled()) {
				TOCPage page = getPage();
				log.debug("Calling processPendingTileFlip, pendingFlip: %s, page %s, visible %s", pending, page.pageIndex, flipboard.gui.flipping.FlipUtil.isVisible(page));
			}
			// PendingFlipRunnable checks visibility and edit mode again after the 350 ms delay.
			DatabaseWriter.instance.postDelayed(350, new PendingFlipRunnable(this));
		}
	}

	/**
	 * Flips the back tile to the front if a flip is pending.
	 */
	final void flipTiles() {
		// Clearing the flag first means concurrent calls flip at most once. The end runnable takes
		// the tiles in reverse order: it shows the new tile and removes the old one 200 ms later.
		if (pendingFlip.compareAndSet(true, false)) {
			Tile front = frontTile, back = backTile;
			if (back != null) {
				DatabaseWriter.instance
				.post(new FlipStartRunnable(this, front, back));
				DatabaseWriter.instance.postDelayed(User.FLIP_MS, new FlipEndRunnable(this, back, front));
			}
		}
	}


	protected Tile createTile() { 
		return new Tile(this, this, pageIndex);
	}

	/**
	 * Replaces the back tile with a freshly loaded one.
	 */
	private void replaceBackTile() {
		// Only the first tile created gets the constructor's pageIndex; later tiles get -1. The
		// new tile stays invisible until it is flipped in. Without a front tile, it is reported
		// ready at once.
		Tile newTile = createTile();

		pageIndex = -1;
		newTile.setVisibility(View.INVISIBLE);
		addView(newTile);
		if (backTile != null) {
			removeView(backTile);
		}
		backTile = newTile;
		if (frontTile == null) {
			onTileReady(newTile);
		}
	}

	/**
	 * Gets the icon that we use to denote that this tile can be deleted.
	 */
	public final View getEditIcon() { return editIcon; }

}
