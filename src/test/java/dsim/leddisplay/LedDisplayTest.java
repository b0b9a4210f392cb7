/*
 * Tests the LED display's bus registers, the address mask of a nine-digit display and the register
 * pane in its window.
 */
package dsim.leddisplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dsim.Machine;
import dsim.interfaces.dlxbus.DlxbusError;
import dsim.interfaces.dlxbus.DlxbusPlug;
import dsim.lib.register.RegisterView;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class LedDisplayTest {

	/** The second register, digits 5 and 6, over the bus, and the window's register pane. */
	@Test
	void everyRegisterOverTheBusAndInTheWindow() throws Exception {
		Machine.start();
		LedDisplay led = Machine.get("leddisplay");
		// The configured display has registers at ffffff50 and ffffff54; ffffff58 lies past them.
		Machine.run("bus dep ffffff50 ff", "bus dep ffffff54 7f7f0000");
		assertEquals("7f7f0000", Machine.run("bus exam ffffff54").trim());
		// A read at offset 6 returns the whole word of the register at ffffff54, not a shifted
		// halfword.
		assertEquals(0x7f7f0000, Machine.bus().masterRead(0xffffff56));
		assertTrue(Machine.run("bus exam ffffff58").contains("No device"));
		// Nine digits take three registers; the mask rounds up to sixteen bytes, the fourth word is refused.
		DlxbusPlug nine = (DlxbusPlug) new LedDisplay("led9", new String[] {"ffffff40", "9"}).getConnector("dlxbus");
		nine.slaveDeposit(0xffffff48, 0x7f, -1);
		assertEquals(0x7f, nine.slaveExamine(0xffffff48));
		assertThrows(DlxbusError.class, () -> nine.slaveExamine(0xffffff4c));

		led.getGUI();
		Machine.show("leddisplay", "LedDisplay");
		JFrame w = (JFrame) Machine.window("leddisplay");
		// The first item of the first menu shows the register pane, making both register views
		// visible.
		SwingUtilities.invokeAndWait(((JMenu) w.getJMenuBar().getMenu(0)).getItem(0)::doClick);
		assertEquals(2, Machine.find(w, RegisterView.class).stream()
				.filter(RegisterView::isShowing).count());
	}
}
