/*
 * Checks the program's start-up and its dsim and bus commands in two ways. startProcess launches a
 * separate JVM running dsim.Dsim with given arguments and piped input. The other tests feed lines
 * to Machine.run inside this JVM. Output is matched with contains or startsWith, so extra lines
 * elsewhere in it do not break most checks.
 */
package dsim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dsim.lib.util.Dbg;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DsimTest {

	/**
	 * Rebuilding the registry before each test keeps a component one test adds, such as ram2, from
	 * clashing with the next test's "dsim new".
	 */
	@BeforeEach
	void start() throws Exception {
		Machine.start();
	}

	private static String[] startProcess(String input, String... args) throws Exception {
		// The command is this JVM's java launcher, "-cp", the test class path and the main class,
		// followed by args; those four fixed slots are why the array holds 4 + args.length.
		String[] cmd = new String[4 + args.length];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = "dsim.Dsim";
		System.arraycopy(args, 0, cmd, 4, args.length);
		// The child writes to a temporary file rather than a pipe, so it can never stall on a full
		// pipe while the test is still writing input or waiting for it.
		File log = File.createTempFile("dsim", ".out");
		log.deleteOnExit();
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
		p.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
		// Closing stdin gives the program end of input, which is what ends its prompt loop here.
		p.getOutputStream().close();
		boolean ended = p.waitFor(30, TimeUnit.SECONDS);
		// A child still running after 30 seconds is killed; the assertion below then fails and
		// shows whatever it printed.
		p.destroyForcibly();
		String out = Files.readString(log.toPath());
		assertTrue(ended, out);
		// Index 0 holds the output and index 1 the exit status as text.
		return new String[] { out, Integer.toString(p.exitValue()) };
	}

	/** The program reads its config, prompts, runs commands and ends at end of input. */
	@Test
	void startsWithConfigAndPrompt() throws Exception {
		// The deposit prints nothing, so two prompts run together; then exam prints 2a and echo
		// prints done, giving "dsim> dsim> 2a\ndsim> done".
		String[] r = startProcess("bus dep 0 2a\nbus exam 0\ndsim echo done\n", "-m", "dsim.cfg", "-nogui");
		assertTrue(r[0].startsWith("Using dsim.cfg as machine description."), r[0]);
		assertTrue(r[0].contains("dsim> dsim> 2a\ndsim> done"), r[0]);
		assertEquals("0", r[1]);

		// A missing machine description ends the program with status 1.
		r = startProcess("", "-m", "no" + File.separator + "such.cfg", "-nogui");
		assertTrue(r[0].contains("ERROR: unable to open"), r[0]);
		assertEquals("1", r[1]);

		r = startProcess("cpu about\nlights about\nswitches about\nkeypad about\nturtle about\n"
				+ "keypad dep zz\ndsim echo after\n", "-nogui");
		// A bad number fails only its own command; echo still runs and the exit status stays 0.
		assertTrue(r[0].contains("bad number") && r[0].contains("dsim> after"), r[0]);
		assertEquals("0", r[1]);
	}

	/** New, connect, list, echo, debug; errors print and the prompt goes on. */
	@Test
	void dsimCommands() throws Exception {
		// Only the third "dsim new" is well formed, creating ram2 at 100000 with size 100.
		// "ram.Ram 1" has one argument where two are expected, and the fourth reuses the name
		// ram2.
		String out = Machine.run("dsim new x nosuch.Thing", "dsim new ram2 ram.Ram 1",
				"dsim new ram2 dsim.ram.Ram 100000 100", "dsim new ram2 ram.Ram 0 4",
				"dsim connect ram2$dlxbus bus$slot11", "dsim connect ram2 bus$slot12",
				"dsim list", "dsim echo a  b", "dsim frob");
		assertTrue(out.contains("dsim: No such class: nosuch.Thing"), out);
		assertTrue(out.contains("dsim: ADDRESS SIZE expected"), out);
		assertTrue(out.contains("Duplicate component name: ram2"), out);
		assertTrue(out.contains("Syntax is: connect"), out);
		assertTrue(out.contains("\nram2\n") || out.startsWith("ram2\n"), out);
		// Echo writes each word followed by one space, so "a  b" comes back as "a b ".
		assertTrue(out.contains("a b \n"), out);
		assertTrue(out.contains("Unrecognised command frob"), out);
		// The RAM made by the third line answers at 100000 once connected to slot11.
		assertEquals("12345678", Machine.run("bus dep 100000 12345678", "bus exam 100000").trim());

		// With debug on, each command line is echoed with a "dsim: " prefix. The flag is static
		// and outlives Machine.start, so the test turns it off again.
		Machine.run("dsim debug on");
		assertTrue(Dbg.isEnabled);
		assertTrue(Machine.run("dsim echo x").contains("dsim: dsim echo x"));
		Machine.run("dsim debug off");
		assertFalse(Dbg.isEnabled);
	}

	/** Deposits and examines through the devices, hex in both forms, unmapped addresses. */
	@Test
	void busCommands() throws Exception {
		// "0x20" and "16#20" name the same address, so the exam reads back the deposit.
		String out = Machine.run("bus dep 0x20 deadbeef", "bus exam 16#20", "bus exam 20000",
				"bus dep 20000 1", "bus dep zz 1", "bus list");
		assertTrue(out.startsWith("deadbeef\n"), out);
		assertTrue(out.contains("bus: No device at 00020000"), out);
		assertTrue(out.contains("There is no device attached to that address!"), out);
		assertTrue(out.contains("zz is not a valid address"), out);
		assertTrue(out.contains("slot1 addr=00000000 mask=0000ffff"), out);
		// Unlike 20000, ffffff40 has a device mapped, so a deposit there reads back.
		assertEquals("ff", Machine.run("bus dep ffffff40 ff", "bus exam ffffff40").trim());
		// An address between the registers of the disk, terminal, oven or turtle is a bus error.
		out = Machine.run("bus exam ffffff02", "bus exam ffffff12", "bus exam ffffff22",
				"bus exam ffffff32");
		// Splitting on "No device" gives one more part than matches, so four matches means each of
		// the four exams failed.
		assertEquals(4, out.split("No device").length - 1, out);
	}
}
