package dsim;

import dsim.interfaces.DsimComponent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;

/**
 * Test helper: builds a machine from dsim.cfg and feeds lines to Dsim's own command parser, as
 * the prompt does, returning what they print.
 */
public class Machine {
	private static Method parseCommand;

	/** A fresh registry holding only "dsim", then the lines of dsim.cfg. */
	public static void start() throws Exception {
		Dsim.components = new Hashtable<String, DsimComponent>();
		Dsim.components.put("dsim", new Dsim());
		run(Files.readAllLines(Path.of("dsim.cfg")).toArray(new String[0]));
	}

	/** Runs each line through Dsim.parseCommand; returns stdout and stderr together. */
	public static String run(String... lines) throws Exception {
		if (parseCommand == null) {
			parseCommand = Dsim.class.getDeclaredMethod("parseCommand", int.class, String.class);
			parseCommand.setAccessible(true);
		}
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

	@SuppressWarnings("unchecked")
	public static <T extends DsimComponent> T get(String name) {
		return (T) Dsim.components.get(name);
	}
}
