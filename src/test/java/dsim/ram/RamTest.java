/*
 * Checks the RAM against the bus and its table viewer: masked bus writes merge into words, viewer
 * cells show and edit memory, and a word write fires table events for the rows of each of its
 * bytes.
 */
package dsim.ram;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dsim.Machine;
import dsim.interfaces.dlxbus.DlxbusPlug;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class RamTest {

	/** Bus writes and reads through the Ram, its Viewer showing and editing the words. */
	@Test
	void busAndViewer() throws Exception {
		Machine.start();
		DlxbusPlug bus = Machine.bus();
		bus.masterWrite(0x10, 0xcafe0001, -1);
		// The mask keeps only the low half, so 0xcafe0001 becomes 0xcafebeef, since 0x12 lies in
		// the word at 0x10.
		bus.masterWrite(0x12, 0x0000beef, 0x0000ffff);
		assertEquals(0xcafebeef, bus.masterRead(0x10));

		Machine.show("ram", "Viewer");
		JTable table = Machine.find(Machine.window("ram"), JTable.class).get(0);
		// Rows run from the highest address down, so word 0x10, index 4, sits four rows above the
		// last.
		int row = table.getRowCount() - 1 - 4;
		assertEquals("00000010 ", table.getValueAt(row, 0));
		assertEquals("cafebeef", table.getValueAt(row, 1));
		table.setValueAt("12345678", row, 1);
		assertEquals(0x12345678, bus.masterRead(0x10));

		// As bytes, highest address first, a word write repaints the rows of all four of its bytes.
		for (Component c : ((JFrame) Machine.window("ram")).getJMenuBar().getMenu(0).getMenuComponents())
			if (c instanceof JMenu && ((JMenu) c).getText().equals("Byte"))
				((JMenuItem) ((JMenu) c).getMenuComponent(0)).doClick();
		List<Integer> rows = new ArrayList<Integer>();
		table.getModel().addTableModelListener(e -> {
			// Events that cover the header report a first row below zero, so counting starts at 0.
			for (int r = Math.max(e.getFirstRow(), 0); r <= e.getLastRow(); r++)
				rows.add(r);
		});
		bus.masterWrite(0x10, 0x01020304, -1);
		for (int r = table.getRowCount() - 1 - 0x13; r <= table.getRowCount() - 1 - 0x10; r++)
			assertTrue(rows.contains(r), "row " + r);
	}
}
