package flipboard.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import flipboard.app.R;
import flipboard.data.DatabaseWriter;
import flipboard.util.AndroidUtil;

/**
 * Special {@link Tile} for the cover of the magazine.
 */
public final class CoverTile extends Tile {
	
	/**
	 * Creates a new cover tile.
	 * 
	 * @param parent
	 *            the {@link TileContainer} that owns the cover tile.
	 */
	CoverTile(TileContainer tileContainer, TileContainer parent) {
		// Always passes -1 as the page index.
		super(tileContainer, parent, -1, false);
	}

	@Override
	protected final void createViews() {
		super.createViews();
		Context context = getContext();
		
		// Inflated with no root, then added to this tile below.
		coverLayout = (ViewGroup) View.inflate(context, R.layout.cover_tile, null);
		
		storyText = (CoverStoryTextView) coverLayout.findViewById(R.id.cover_story_text);
		// A null story style leaves the layout's own styling.
		if(tileContainer.model.storyStyle != null) {
			storyText.setStyle(tileContainer.model.storyStyle);
		}
		
		addView(coverLayout);
		
		divider = coverLayout.findViewById(R.id.cover_divider);
		
		// The attribution must leave its old parent before it is added here, because a view can
		// have only one parent. It is placed below the divider.
		if (attribution != null) {
			((ViewGroup) attribution.getParent()).removeView(attribution);
			coverLayout.addView(attribution);
			
			// The cast requires the attribution's params to be RelativeLayout params.
			RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) attribution.getLayoutParams();
			lp.addRule(RelativeLayout.BELOW, divider.getId());
			attribution.setLayoutParams(lp);
	
			attribution.setStyle(tileContainer.model.attributionStyle);
			attribution.setFont(DatabaseWriter.typefaces.get("normal"));
			// Padding in dp: 12 left, 20 top, 20 right, 2 bottom.
			attribution.setPadding(AndroidUtil.dpToPx(12, context), AndroidUtil.dpToPx(20, context), AndroidUtil.dpToPx(20, context), AndroidUtil.dpToPx(2, context));
		}
	}
	
	@Override
	protected final void updateContent() {
		super.updateContent();
		TextFormatter formatter = new TextFormatter(getContext());
		// The story text is rebuilt from the section's cover content on every update.
		storyText.setText(formatter.format(tileContainer.section.loadItems()));
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The cover layout gets the same bounds this tile received.
		coverLayout.layout(l, t, r, b);
	}

	@Override
	protected final void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);
		// Measured with this tile's specs, after the base measurement.
		coverLayout.measure(widthSpec, heightSpec);
	}
	
	/**
	 * The story text from the caption layout.
	 */
	protected CoverStoryTextView storyText;
	
	/**
	 * The internal view group for the tile.
	 */
	private ViewGroup coverLayout;
	
	/**
	 * The view below which the attribution is placed.
	 */
	private View divider;
	
	/**
	 * Gets the story text displayed by the tile.
	 */
	public final CoverStoryTextView getStoryText() { return storyText; }
	
}
