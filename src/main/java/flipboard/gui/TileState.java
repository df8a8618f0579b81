package flipboard.gui;

/**
 * The configuration state of a TOC cell.
 */
public enum TileState {
	normal, editing, dragging
}
