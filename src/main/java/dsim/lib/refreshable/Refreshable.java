package dsim.lib.refreshable;

/**
 * Called from the RefreshTimer thread, not from the Swing event thread.
 */
public interface Refreshable {
	public void refreshTick();
}
