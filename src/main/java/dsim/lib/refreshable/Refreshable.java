package dsim.lib.refreshable;

/**
 * Called on the Swing event thread, where the RefreshTimer thread hands each tick.
 */
public interface Refreshable {
	public void refreshTick();
}
