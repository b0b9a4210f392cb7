/*
 * Drives the oven device through its command interface and the bus: pressed keys come back in
 * order from one address, timer commands change ovenTmr, control-register writes run the
 * animation, and the Animation, Controls and Registers windows open.
 */
package dsim.oven;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import dsim.Machine;
import dsim.interfaces.dlxbus.DlxbusPlug;

import org.junit.jupiter.api.Test;

class OvenTest {

	/** Keys, timer ticks and the control register through the oven as dsim.cfg builds it. */
	@Test
	void keysTimerAndAnimation() throws Exception {
		Machine.start();
		DlxbusPlug bus = Machine.bus();
		Machine.get("oven").getGUI();

		Machine.run("oven press 1 start");
		// The value of this first read is not checked; only the next two must be the pressed keys,
		// in the order they were pressed.
		bus.masterRead(0xffffff28);
		assertEquals(OvenComp.KEY1, bus.masterRead(0xffffff28));
		assertEquals(OvenComp.KEYSTART, bus.masterRead(0xffffff28));

		Machine.run("oven tmrstop");
		bus.masterRead(0xffffff2c);
		assertEquals("00000000", Machine.run("oven exam ovenTmr").trim());
		// Ten ticks and one step are expected to leave ovenTmr at hex 80.
		Machine.run("oven tmrtick 10", "oven tmrstep 1");
		assertEquals("00000080", Machine.run("oven exam ovenTmr").trim());

		// Every light, door and magnetron combination has its frame sequence.
		for (int ctrl = 1; ctrl < 16; ctrl++)
			bus.masterDeposit(0xffffff20, ctrl, -1);
		bus.masterWrite(0xffffff20, 0, -1);
		assertEquals("00000008", Machine.run("oven exam c").trim());
		Machine.run("oven close", "oven show animation");
		assertNotNull(Machine.window("oven - Animation"));
		Machine.show("oven", "Controls");
		assertNotNull(Machine.window("oven - Controls"));
		Machine.show("oven", "Registers");
		assertNotNull(Machine.window("oven"));
	}
}
