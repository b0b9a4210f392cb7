package dsim;

import dsim.interfaces.DsimComponent;
import dsim.interfaces.dlxbus.DlxbusPlug;

import dsim.lib.devicegui.DeviceGUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Test helper: builds a machine from dsim.cfg and feeds lines to Dsim's own command parser, as
 * the prompt does, returning what they print.
 */
public class Machine {
	private static Method parseCommand;

	/** Closes the windows, then a fresh registry holding only "dsim" and the lines of dsim.cfg. */
	public static void start() throws Exception {
		// Old frames are disposed so that window() finds only the new ones by title.
		for (Frame f : Frame.getFrames())
			f.dispose();
		Dsim.components = new Hashtable<String, DsimComponent>();
		// Registered first, so the dsim.cfg lines and "dsim ..." commands can find it.
		Dsim.components.put("dsim", new Dsim());
		run(Files.readAllLines(Path.of("dsim.cfg")).toArray(new String[0]));
	}

	/** Runs each line through Dsim.parseCommand; returns stdout and stderr together. */
	public static String run(String... lines) throws Exception {
		if (parseCommand == null) {
			// Looked up once and made accessible; later calls reuse the cached method.
			parseCommand = Dsim.class.getDeclaredMethod("parseCommand", int.class, String.class);
			parseCommand.setAccessible(true);
		}
		// Both streams go to one buffer so that output and errors keep their order; finally
		// restores them even when a command throws.
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream p = new PrintStream(buf, true);
		System.setOut(p);
		System.setErr(p);
		try {
			for (String line : lines)
				parseCommand.invoke(null, 1, line);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return buf.toString();
	}

	/** The CPU's bus plug, through which tests read and write as a program does. */
	public static DlxbusPlug bus() {
		return (DlxbusPlug) get("cpu").getConnector("dlxbus");
	}

	/** The frame with this title, once it shows, or null. */
	public static Frame window(String title) throws Exception {
		// 50 tries 100 ms apart: about five seconds before returning null.
		for (int i = 0; i < 50; i++) {
			for (Frame f : Frame.getFrames())
				if (f.getTitle().equals(title) && f.isShowing())
					return f;
			Thread.sleep(100);
		}
		return null;
	}

	/** Clicks the item of a device's Show menu, as the user does in the main window. */
	public static void show(String device, String item) throws Exception {
		Field f = DeviceGUI.class.getDeclaredField("buttonMenu");
		f.setAccessible(true);
		// buttonMenu is read by reflection from the device's GUI.
		JPopupMenu menu = (JPopupMenu) f.get(get(device).getGUI());
		// Clicked on the event thread; every item whose text matches is clicked.
		for (Component c : menu.getComponents())
			if (((JMenuItem) c).getText().equals(item))
				SwingUtilities.invokeAndWait(((JMenuItem) c)::doClick);
	}

	/** Loads a program in the .dlx format with "cpu load" and resets the CPU to its start. */
	public static String load(String program) throws Exception {
		File f = File.createTempFile("prog", ".dlx");
		f.deleteOnExit();
		Files.writeString(f.toPath(), program);
		return run("cpu load " + f, "cpu reset");
	}

	/** Waits up to ten seconds for the condition. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 1000 checks 10 ms apart: ten seconds; the last check catches a condition that became
		// true during the final sleep.
		for (int i = 0; i < 1000 && !condition.call(); i++)
			Thread.sleep(10);
		if (!condition.call())
			throw new AssertionError("timed out");
	}

	/** Every component of the type inside c, in layout order. */
	public static <T> List<T> find(Container c, Class<T> type) {
		List<T> all = new ArrayList<T>();
		// Depth first: a child comes before its own descendants.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				all.add(type.cast(child));
			if (child instanceof Container)
				all.addAll(find((Container) child, type));
		}
		return all;
	}

	@SuppressWarnings("unchecked")
	public static <T extends DsimComponent> T get(String name) {
		// Unchecked cast: a wrong T fails at the caller's assignment, not here.
		return (T) Dsim.components.get(name);
	}
}
