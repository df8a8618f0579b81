package flipboard.gui.gl;

/**
 * A view that can rebuild its drawing state on request (the "Dump gl" debug entry).
 */
public interface ReloadableView {
	void reload();
}
