/*
 * Drives the keypad device through its dep, exam and show commands and a click on one of its keys.
 */
package dsim.keypad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dsim.Machine;
import dsim.lib.register.RegisterView;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class KeyPadTest {

	/** Deposit and examine a key word, show the windows, press a key. */
	@Test
	void depositShowAndPress() throws Exception {
		Machine.start();
		Machine.run("keypad dep 0x80020004");
		assertEquals("80020004", Machine.run("keypad exam").trim());
		// Before getGUI has built the window, show prints nothing.
		assertEquals("", Machine.run("keypad show keypad"));

		Machine.get("keypad").getGUI();
		Machine.run("keypad show keypad");
		assertNotNull(Machine.window("keypad"));
		// Key buttons are found in layout order; index 5 is the sixth.
		Key five = Machine.find(Machine.window("keypad"), Key.class).get(5);
		SwingUtilities.invokeAndWait(five::doClick);
		// The click changes the word read over the bus at ffffff48 from the deposited 80020004 to
		// 80020002.
		assertEquals(0x80020002, Machine.bus().masterRead(0xffffff48));

		Machine.run("keypad show register");
		assertTrue(Machine.find(Machine.window("keypad"), RegisterView.class).get(0).isShowing());
	}
}
