package dsim.lib.refreshable;

import dsim.lib.util.Dbg;

import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * One background thread hands refreshTick() of every registered Refreshable to the Swing event
 * thread, without waiting for it, then sleeps for the period.
 */
public class RefreshTimer extends Thread implements Runnable {

	// -------------------------------------------------------------------------
	private static long period;
	private static Vector<Refreshable> refreshables = new Vector<Refreshable>();

	// should be called once on startup. Set timer's period in milliseconds
	// and create/start RefreshTimer
	public static void create(long period) {
		// Set before the thread starts, so the first sleep already uses it.
		RefreshTimer.period = period;
		Dbg.msg("RefreshTimer.Start");
		RefreshTimer rt = new RefreshTimer();
		rt.setPriority(MIN_PRIORITY); // run in the background
		rt.start();
	}

	public static void add(Refreshable r) {
		synchronized (refreshables) {
			Dbg.msg("RefreshTimer.add");
			refreshables.add(r);
		}
	}

	public static void delete(Refreshable r) {
		synchronized (refreshables) {
			Dbg.msg("RefreshTimer.delete");
			refreshables.remove(r);
		}
	}

	// -------------------------------------------------------------------------
	private RefreshTimer() {
	}

	public void run() {
		while (true) {
			synchronized (refreshables) {
				// The list is locked while iterating, so add() and delete() from other threads
				// wait instead of breaking the loop.
				for (Refreshable r : refreshables) {
					SwingUtilities.invokeLater(r::refreshTick);
				}
			}
			try {
				// The sleep is outside the lock, so add() and delete() wait only for the loop above.
				sleep(period);
			} catch (InterruptedException ite) {
				// An interrupt ends the thread for good, and no ticks follow.
				return;
			}

		}
	}
}
