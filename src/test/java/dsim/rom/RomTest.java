package dsim.rom;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dsim.Machine;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class RomTest {

	/** A deposit sets a word; a program's bus write leaves it as it was. */
	@Test
	void depositSetsAndWriteLeaves() throws Exception {
		Machine.start();
		Machine.run("bus dep 10004 abcd");
		// A program's write to this ROM word must leave the deposited value.
		Machine.bus().masterWrite(0x10004, 0x1234, -1);
		// exam prints the value without leading zeros.
		assertEquals("abcd", Machine.run("bus exam 10004").trim());
		assertEquals(0xabcd, Machine.bus().masterRead(0x10004));
	}

	/** A deposit repaints the row that shows its address, with the highest address listed first. */
	@Test
	void viewerRepaintsDepositedRow() throws Exception {
		Machine.start();
		Machine.show("rom", "RomComp");
		JTable table = Machine.find(Machine.window("rom"), JTable.class).get(0);
		List<Integer> rows = new ArrayList<Integer>();
		// Only the first row of each event is kept, and the deposit below is expected to be the
		// first event.
		table.getModel().addTableModelListener(e -> rows.add(e.getFirstRow()));
		Machine.run("bus dep 10000 aaaa5555");
		assertEquals("00010000 ", table.getValueAt(rows.get(0), 0));
	}
}
