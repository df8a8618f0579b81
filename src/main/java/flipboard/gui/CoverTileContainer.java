package flipboard.gui;

import android.content.Context;
import android.view.View;

import flipboard.app.R;
import flipboard.data.FeedSection;
import flipboard.data.SectionEvent;
import flipboard.json.JsonMap;
import flipboard.util.TextUtil;

/**
 * Container for the cover tile of the TOC page.
 */
public final class CoverTileContainer extends TileContainer {
	
	/**
	 * Routes the generic callback to this class's typed override.
	 */
	@Override
	public final void onEvent(Object sender, Object event,
			Object data) {
		onEvent((FeedSection) sender, (SectionEvent) event, data);
	}

	/**
	 * Creates a new container for the cover tile of the TOC page.
	 */
	public CoverTileContainer(Context context, TOCModel model, FeedSection section) {
		super(context, model, section);
	}

	/**
	 * A constant false, so the cover gets no long press and no edit icon. This is safe to call
	 * from the superclass constructor.
	 */
	@Override
	public final boolean isEditable() { return false; }

	@Override
	protected final boolean isFlippable() { return false; }

	@Override
	public final void onEvent(FeedSection section, SectionEvent event, Object value) {
		// Base handling runs first, so progress, refresh and relogin still apply.
		super.onEvent( section,  event, value);

		switch (event) {		
			case END_UPDATE:
				if (section.isCoverStories()) {
					// For END_UPDATE the value must be a JsonMap.
					final JsonMap changeEvent = (JsonMap) value;
					final CoverTile coverTile = (CoverTile) frontTile;
					// update the cover when something changed or there is no story text yet
					if (!changeEvent.getBoolean("changes") && !TextUtil.isEmpty(coverTile.storyText.getText())) {
						break;
					}
					((TOCCoverPage) getPage()).update(section);
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	protected final Tile createTile() {
		
		// The cover tile takes no page index, so the container's pageIndex is not used.
		CoverTile tile = new CoverTile(this, this);
		
		// find the handle and bind it to our listener
		View handle = tile.findViewById(R.id.cover_handle);
		if (handle != null) {
			handle.setOnTouchListener(new CoverTouchListener(this));
		} else {
			// Without the handle, the content drawer cannot be opened from this tile.
			User.log.warning("Handle was null on toc cover page, can't open content drawer on the toc now");
		}
		
		return tile;
	}
	
	/**
	 * Gets the story text displayed by the page.
	 */
	public final CoverStoryTextView getStoryText() { return ((CoverTile) frontTile).getStoryText(); }

}
