package dsim.turtle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dsim.Machine;
import dsim.interfaces.dlxbus.DlxbusPlug;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class TurtleTest {
	private TurtleData data;

	/** Writes a command the way a program does and waits until the turtle is ready again. */
	private Movement command(int dataWord, int ctrlWord) throws Exception {
		DlxbusPlug bus = Machine.bus();
		// The operand goes to 0xffffff30 before the control word at 0xffffff34 issues the command.
		bus.masterWrite(0xffffff30, dataWord, -1);
		bus.masterWrite(0xffffff34, ctrlWord, -1);
		Machine.waitFor(data::isReady);
		return data.getMovements().getLastMovement();
	}

	/** Move, turn and pen over the bus, the movements file, reset, and the Controls window. */
	@Test
	void commandsFileResetAndControls() throws Exception {
		Machine.start();
		Turtle turtle = Machine.get("turtle");
		data = turtle.turtleComp.turtleData;
		// A delay of 1 keeps each animated command short, so the waits end quickly.
		data.setDelay(1);

		// Each Movement holds one move's offset. After the 90-degree turn, forward 50 gives (0,
		// -50), and the second move is drawn in red.
		Movement m = command(100, 3);
		assertEquals(100, m.x);
		assertEquals(0, m.y);
		command(90, 5);
		command(1, 7);
		m = command(50, 3);
		assertEquals(0, m.x);
		assertEquals(-50, m.y);
		assertEquals(Color.red, m.color);

		File f = File.createTempFile("turtle", ".txt");
		Machine.run("turtle fwrite " + f, "turtle fclose");
		List<String> lines = Files.readAllLines(f.toPath());
		// Only moves add movements; the turn and pen commands don't. That leaves two lines.
		assertEquals(2, lines.size());
		f.delete();

		// From the centre again, a long move forward stops at the right-hand wall.
		Machine.run("turtle reset");
		// The first command after reset is a move of 255, which is clipped to 241 at the wall.
		assertEquals(241, command(255, 3).x);

		turtle.getGUI();
		Machine.show("turtle", "Controls");
		JButton backward = Machine.find(Machine.window("turtle - Controls"), JButton.class).get(0);
		SwingUtilities.invokeAndWait(backward::doClick);
		// The size check makes the wait cover the click's own move, since the turtle may still be
		// ready from before it.
		Machine.waitFor(() -> data.getMovements().size() == 2 && data.isReady());
		assertEquals(-100, data.getMovements().getLastMovement().x);
	}
}
