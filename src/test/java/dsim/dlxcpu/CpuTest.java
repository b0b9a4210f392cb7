package dsim.dlxcpu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dsim.Machine;

import java.awt.Frame;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CpuTest {
	/** r1 = 5; r2 = r1 + 7; store r2 at 0x100; halt. */
	private static final String ADD = ".abs\n0 20 01 00 05\n4 20 22 00 07\n8 ac 02 01 00\n"
			+ "c 00 00 00 01\n.start 0\n";

	@BeforeEach
	void start() throws Exception {
		Machine.start();
	}

	/** The control panel's status, as its refresh shows it. */
	private static String status() throws Exception {
		// The GUI is built first, because show only opens windows that already exist.
		Machine.get("cpu").getGUI();
		Machine.run("cpu show control");
		ControlWindow w = (ControlWindow) Machine.window("cpu control panel");
		// refreshTick copies the CPU state into the panel; the second text area holds the status.
		SwingUtilities.invokeAndWait(w::refreshTick);
		return Machine.find(w, JTextArea.class).get(1).getText();
	}

	/** A loaded program runs with step and with run, changing registers and memory. */
	@Test
	void loadStepAndRun() throws Exception {
		Machine.load(ADD);
		Machine.run("cpu step 3");
		// 5 + 7 = 12, shown as 0000000c.
		assertEquals("0000000c", Machine.run("cpu exam r2").trim());
		assertEquals("c", Machine.run("bus exam 100").trim());
		// After three steps pc is at the halt at c; one more step leaves it there and r2 as
		// deposited.
		Machine.run("cpu dep r2 0xdeadbeef", "cpu step");
		assertEquals("0000000c", Machine.run("cpu exam pc").trim());
		assertEquals("deadbeef", Machine.run("cpu exam r2").trim());

		// Memory at 100 is cleared first, so the wait below sees only this run's store.
		Machine.run("bus dep 100 0", "cpu reset", "cpu tic 1", "cpu run");
		Machine.waitFor(() -> Machine.run("bus exam 100").trim().equals("c"));
		Machine.run("cpu stop");
		assertTrue(status().contains("halt"), status());
	}

	/** A fetch breakpoint stops step and run at its address, and the panel says why. */
	@Test
	void fetchBreakpointStopsStepAndRun() throws Exception {
		Machine.load(ADD);
		// step 10 would pass the end; the breakpoint stops with pc at 8, before the store.
		Machine.run("cpu bpset 8", "cpu step 10");
		assertEquals("00000008", Machine.run("cpu exam pc").trim());
		assertTrue(status().startsWith("Fetch breakpoint"), status());

		Machine.run("cpu reset", "cpu run");
		Machine.waitFor(() -> status().startsWith("Fetch breakpoint"));
		assertEquals("00000008", Machine.run("cpu exam pc").trim());
	}

	/** A Half breakpoint takes the halfword lane of its own address; with no access kind it goes. */
	@Test
	void breakpointWindowRow() throws Exception {
		Machine.get("cpu").getGUI();
		Machine.run("cpu show breakpoints");
		Frame w = Machine.window("cpu breakpoint controls");
		JTextField address = Machine.find(w, JTextField.class).get(0);
		List<JCheckBox> kinds = Machine.find(w, JCheckBox.class);
		SwingUtilities.invokeAndWait(() -> {
			Machine.find(w, JToggleButton.class).get(0).doClick();
			// 102 is the lower halfword of the word at 100, so the row shows 100 with mask
			// 0000ffff.
			address.setText("102");
			// focusLost is sent by hand to commit the field, as leaving it would.
			for (FocusListener l : address.getFocusListeners())
				l.focusLost(new FocusEvent(address, FocusEvent.FOCUS_LOST));
			Machine.find(w, JComboBox.class).get(0).setSelectedIndex(1);
			kinds.get(0).doClick();
		});
		// -RW: the first kind was switched off, leaving read and write.
		assertEquals("00000100 -RW 0000ffff", Machine.run("cpu bp").trim());
		SwingUtilities.invokeAndWait(() -> {
			kinds.get(1).doClick();
			kinds.get(2).doClick();
		});
		// With no kind left the breakpoint is removed and the listing is empty.
		assertEquals("", Machine.run("cpu bp").trim());
	}

	/** A command with a missing or bad argument prints why and ends only that command. */
	@Test
	void missingArguments() throws Exception {
		String out = Machine.run("cpu dep r1", "cpu exam", "cpu bpset", "cpu bpclr", "cpu tic -1");
		// Each failure printed its reason, and the later commands still ran.
		assertTrue(out.contains("requires two parameters") && out.contains("Address expected")
				&& out.contains("negative tic"), out);
	}

	/** jalr r31 jumps to the old r31 and links the next address. */
	@Test
	void jalrThroughR31() throws Exception {
		// r31 = 0x10, then jalr r31 at 4: pc takes the old 10 and r31 gets the link 8.
		Machine.load(".abs\n0 20 1f 00 10\n4 4f e0 00 00\n.start 0\n");
		Machine.run("cpu step 2");
		assertEquals("00000010", Machine.run("cpu exam pc").trim());
		assertEquals("00000008", Machine.run("cpu exam r31").trim());
	}

	@Test
	void doubleInstructionNames() {
		assertTrue(Instruction.disassemble(0x04000004).startsWith("addd"));
		assertTrue(Instruction.disassemble(0x0400001B).startsWith("gtd"));
	}
}
