/*
 * Sets the switches register by command and by mouse click and checks that bus writes leave it
 * unchanged.
 */
package dsim.switches;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dsim.Machine;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class SwitchesTest {

	/** Deposits and clicks set the register a program reads; bus writes don't change it. */
	@Test
	void depositClickAndReadOnlyBus() throws Exception {
		Machine.start();
		Machine.run("switches dep 6");
		Machine.bus().masterWrite(0xffffff44, 0xff, -1);
		assertEquals("6", Machine.run("switches exam").trim());

		Machine.get("switches").getGUI();
		Machine.run("switches show switches");
		SwitchesPanel panel = Machine.find(Machine.window("switches"), SwitchesPanel.class).get(0);
		// The click goes through the event dispatch thread; at (504, 34) it is expected to set the
		// lowest bit, turning 6 into 7.
		SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(
				new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, 504, 34, 1, false)));
		assertEquals(7, Machine.bus().masterRead(0xffffff44));
	}
}
