package flipboard.gui;

import flipboard.app.R;

/**
 * Shared by every tile of the TOC: the text appearances of the cover story and the attributions.
 */
public class TOCModel {

	/** Text appearance of the cover story text, or null for the layout's own. */
	Integer storyStyle = R.style.TocStoryText;

	/** Text appearance of a tile's attribution (its section title). */
	int attributionStyle = R.style.TocAttributionText;
}
