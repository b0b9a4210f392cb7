/*
 * Checks RegisterView's codec menu: every size and codec pair, edits written back to the CPU
 * register, and refresh ticks run on the Swing event thread. pick selects a view's format and
 * shown reads the fields it then displays.
 */
package dsim.lib.register;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dsim.Machine;
import dsim.lib.refreshable.RefreshTimer;
import dsim.lib.refreshable.Refreshable;

import java.awt.Component;
import java.awt.Frame;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class RegisterViewTest {

	/**
	 * Clicks the codec item under the named size submenu; if either name is absent, nothing is
	 * clicked and the view keeps its format.
	 */
	private static void pick(RegisterView view, String size, String codec) {
		for (Component c : view.getCodecMenu().getMenuComponents())
			if (c instanceof JMenu && ((JMenu) c).getText().equals(size))
				for (Component i : ((JMenu) c).getMenuComponents())
					if (((JMenuItem) i).getText().equals(codec))
						((JMenuItem) i).doClick();
	}

	/** The text of the fields the view shows now. */
	private static List<String> shown(RegisterView view) throws Exception {
		// update is called with null arguments, then the refresh tick runs on the event thread, so
		// the fields show the current value before they are read.
		view.update(null, null);
		SwingUtilities.invokeAndWait(view::refreshTick);
		return Machine.find(view, JTextField.class).stream().filter(Component::isShowing)
				.map(JTextField::getText).collect(Collectors.toList());
	}

	/** A register view as words, halves and bytes in every codec, and writing a byte. */
	@Test
	void viewsAndWritesEveryWidth() throws Exception {
		Machine.start();
		Machine.get("cpu").getGUI();
		Machine.run("cpu show registers", "cpu dep r1 0x41ff0002");
		Frame w = Machine.window("cpu registers");
		// The second view in the registers window is the one for r1.
		RegisterView r1 = Machine.find(w, RegisterView.class).get(1);

		pick(r1, "Byte", "Hexadecimal");
		assertEquals(List.of("41", "ff", "00", "02"), shown(r1));
		// The fourth byte field holds the low byte, so writing 7f turns 41ff0002 into 41ff007f.
		JTextField low = Machine.find(r1, JTextField.class).get(3);
		SwingUtilities.invokeAndWait(() -> {
			low.setText("7f");
			low.postActionEvent();
		});
		assertEquals("41ff007f", Machine.run("cpu exam r1").trim());

		pick(r1, "Halfword", "Signed decimal");
		// As signed halfwords, 41ff is 16895 and 007f is 127.
		assertEquals(List.of("16895", "127"), shown(r1));
		// Every size and codec pair is shown once, so any pair that throws fails the test.
		for (String size : new String[] { "Byte", "Halfword", "Word" })
			for (String codec : new String[] { "Hexadecimal", "Signed decimal", "Unsigned decimal", "Ascii" }) {
				pick(r1, size, codec);
				shown(r1);
			}
		pick(r1, "Word", "Hexadecimal");
		assertEquals(List.of("41ff007f"), shown(r1));

		Machine.run("cpu dep r1 0x41424344");
		pick(r1, "Word", "Ascii");
		// 0x41424344 is the ASCII codes of A, B, C and D.
		assertEquals(List.of("ABCD"), shown(r1));
		pick(r1, "Halfword", "Ascii");
		assertEquals(List.of("AB", "CD"), shown(r1));
	}

	/**
	 * The views' refresh ticks, from the timer that Dsim starts, run on the Swing event thread;
	 * add does not wait for the timer's sleep.
	 */
	@Test
	void ticksRunOnEventThread() throws Exception {
		// A Vector is used because the refresh tick adds to the list on another thread.
		List<Boolean> onEventThread = new Vector<Boolean>();
		Refreshable r = () -> onEventThread.add(SwingUtilities.isEventDispatchThread());
		// The 200 ms sleep lets the 1000 ms timer reach its sleep before add is called. add
		// returning within 500 ms shows it does not wait out that sleep.
		RefreshTimer.create(1000);
		Thread.sleep(200);
		long t = System.currentTimeMillis();
		RefreshTimer.add(r);
		assertTrue(System.currentTimeMillis() - t < 500, "add waited for the timer's sleep");
		Machine.waitFor(() -> !onEventThread.isEmpty());
		RefreshTimer.delete(r);
		assertTrue(onEventThread.get(0));
	}
}
