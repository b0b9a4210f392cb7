/*
 * Shows that the lights register takes values from both the lights commands and bus writes.
 */
package dsim.lights;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dsim.Machine;

import org.junit.jupiter.api.Test;

class LightsTest {

	/** The register follows deposits and a program's bus writes. */
	@Test
	void depositExamineAndBusWrite() throws Exception {
		Machine.start();
		Machine.run("lights dep 0x81");
		assertEquals("81", Machine.run("lights exam").trim());
		// A CPU bus write to ffffff40 replaces the value deposited from the command line.
		Machine.bus().masterWrite(0xffffff40, 0xf0f0, -1);
		assertEquals("f0f0", Machine.run("lights exam").trim());
	}
}
