package dsim.ram;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dsim.Machine;
import dsim.interfaces.dlxbus.DlxbusPlug;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class RamTest {

	/** J5: bus writes and reads through the Ram, its Viewer showing and editing the words. */
	@Test
	void busAndViewer() throws Exception {
		Machine.start();
		DlxbusPlug bus = Machine.bus();
		bus.masterWrite(0x10, 0xcafe0001, -1);
		bus.masterWrite(0x12, 0x0000beef, 0x0000ffff);
		assertEquals(0xcafebeef, bus.masterRead(0x10));

		Machine.show("ram", "Viewer");
		JTable table = Machine.find(Machine.window("ram"), JTable.class).get(0);
		int row = table.getRowCount() - 1 - 4;
		assertEquals("00000010 ", table.getValueAt(row, 0));
		assertEquals("cafebeef", table.getValueAt(row, 1));
		table.setValueAt("12345678", row, 1);
		assertEquals(0x12345678, bus.masterRead(0x10));
	}
}
