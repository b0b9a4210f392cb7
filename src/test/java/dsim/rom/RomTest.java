package dsim.rom;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dsim.Machine;

import org.junit.jupiter.api.Test;

class RomTest {

	/** J6: a deposit sets a word; a program's bus write leaves it as it was. */
	@Test
	void depositSetsAndWriteLeaves() throws Exception {
		Machine.start();
		Machine.run("bus dep 10004 abcd");
		Machine.bus().masterWrite(0x10004, 0x1234, -1);
		assertEquals("abcd", Machine.run("bus exam 10004").trim());
		assertEquals(0xabcd, Machine.bus().masterRead(0x10004));
	}
}
