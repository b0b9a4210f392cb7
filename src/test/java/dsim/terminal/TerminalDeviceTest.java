/*
 * Runs a small program whose stores reach both the terminal screen and an output file, then feeds
 * keyboard input from a file and from a typed key.
 */
package dsim.terminal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dsim.Machine;

import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class TerminalDeviceTest {

	/** A program writes "Hi" to the screen and the fwrite file; fread and typing feed kbdData. */
	@Test
	void programOutputAndInput() throws Exception {
		Machine.start();
		File out = File.createTempFile("term", ".txt");
		File in = File.createTempFile("term", ".txt");
		Files.writeString(in.toPath(), "ok");
		Machine.run("term fwrite " + out);
		Machine.load(".abs\n0 20 01 00 48\n4 ac 01 ff 1c\n8 20 01 00 69\nc ac 01 ff 1c\n.start 0\n");
		// Four steps run the four loaded words; closing the file lets its full contents be read
		// back.
		Machine.run("cpu step 4", "term fclose");
		assertEquals("Hi", Files.readString(out.toPath()));

		Machine.show("term", "Terminal");
		ScreenView view = Machine.find(Machine.window("term"), ScreenView.class).get(0);
		// The screen is a private field, read here by reflection.
		Field screen = ScreenView.class.getDeclaredField("screen");
		screen.setAccessible(true);
		assertTrue(((Screen) screen.get(view)).getLine(0).startsWith("Hi"));

		Machine.run("term fread " + in);
		// Each read at this address takes the next character of the file.
		assertEquals('o', Machine.bus().masterRead(0xffffff14));
		assertEquals('k', Machine.bus().masterRead(0xffffff14));
		SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_TYPED,
				0, 0, KeyEvent.VK_UNDEFINED, 'x')));
		// Hex 78 is the character code of the typed 'x'.
		assertEquals("00000078", Machine.run("term exam kbdData").trim());
		out.delete();
		in.delete();
	}
}
