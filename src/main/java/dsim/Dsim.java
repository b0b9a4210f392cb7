/*
 * Runs the simulator: it reads a machine description file line by line, then reads commands from
 * standard input, and sends each line to a registered component chosen by the line's first word.
 * The component table is shared static state. It is seeded with this class itself under the name
 * "dsim", so its own verbs (new, connect, debug, echo, list, quit, help) are reached the same way
 * as any device's. Components made with new are added to the table, and connect links two of their
 * connectors in both directions. With the GUI on, the window's bus layout is finalised only after
 * the whole description file has run.
 */
package dsim;

import dsim.bus.Bus;
import dsim.interfaces.DsimComponent;
import dsim.interfaces.DsimComponentException;
import dsim.interfaces.connector.Connector;
import dsim.interfaces.connector.ConnectorException;
import dsim.lib.refreshable.RefreshTimer;
import dsim.lib.util.Dbg;
import dsim.lib.util.Instantiator;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JComponent;

/**
 * The Dsim class is in fact the entrypoint of the program, sort of pretending to
 * be one component of the bunch and can thus be accessed as one.
 */
public class Dsim implements DsimComponent {
	private static String configFile = "dsim.cfg";
	/**
	 * Maps each component name to its component; parseCommand looks up the first word of every
	 * line here, and new refuses names already present.
	 */
	static Hashtable<String, DsimComponent> components;
	private static DsimWindow window;
	private static boolean doGui;

	public static void main(String[] args) throws Exception {
		doGui = true;

		// Scans all arguments; -m takes the next argument as the config path only when one exists,
		// so a trailing -m is ignored, and unknown arguments are skipped.
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-m") && i < args.length - 1)
				configFile = args[++i];
			else if (args[i].equals("-nogui"))
				doGui = false;
		}
		
		// Registering this instance first lets lines starting with "dsim" reach doCommand below,
		// including lines in the config file.
		components = new Hashtable<String, DsimComponent>();
    	components.put("dsim", new Dsim());
		
		window = null;		
		// The window must exist before the config file is parsed, because connect adds components
		// to it as they are attached to a bus.
		if (doGui) {
			window = new DsimWindow();
			window.setVisible(true);
			window.setSize(window.getPreferredSize());
		}
		
		InputStream is;
		
		System.out.println("Using " + configFile + " as machine description.");
		try {
			is = new FileInputStream(configFile);
		} catch(FileNotFoundException e) {
			System.out.println("ERROR: unable to open " + configFile);
			System.exit(1);
			// The return lets is count as definitely assigned below, since the language does not
			// know that exit never returns.
			return;
		}
		parseInput(is, false);
		is.close();
		
		// Bus finalising and packing happen only after every config line has run, so all bus
		// attachments are known before sizes are fixed; the refresh timer is started with 150
		// after that.
		if (doGui) {
			window.busFinalise();
			window.pack();
        	RefreshTimer.create(150L);
		}

		System.out.println("Accepting input");
		// Interactive phase: prompts before each line and runs until end of input, after which the
		// program exits with status 0.
		parseInput(System.in, true);
		Dbg.msg("Dsim: End of input reached");
		quit();

	}
	
	/**
	 * Reads the stream to its end and passes each line to parseCommand with a 1-based counter; the
	 * counter also advances for blank and comment lines, so it matches file line numbers. Any
	 * IOException ends the program with status 1.
	 */
	private static void parseInput(InputStream is, boolean force_prompt)
	{
		BufferedReader rdr = new BufferedReader(new InputStreamReader(is));
		int lineno = 1;
		String line;
		
		try {
			while (true) {
				// Printed before each read, so a final prompt also appears before the end of input
				// is detected.
				if (force_prompt)
					System.out.print("dsim> ");
				if ((line = rdr.readLine()) == null)
					break;
				parseCommand(lineno, line);
				lineno++;
			}
		}
		catch (IOException e) {
			System.out.println("An IOException occurred while parsing " +
                    "line " + lineno + ". Cannot proceed.");
			System.exit(1);
		}
	}
	
	private static void parseCommand(int line_no, String line)
	{
		line = line.trim();
		// Blank lines and lines starting with # are skipped; a trimmed non-empty line always has a
		// first token, so the nextToken below cannot fail.
		if (line.equals("") || line.charAt(0) == '#')
			return;
		Dbg.msg("");
		Dbg.msg("dsim: " + line);
		
		StringTokenizer tok = new StringTokenizer(line);
		
		//First token should be the component to be acted upon.
		String nam = tok.nextToken();
		DsimComponent comp = components.get(nam);
		if (comp == null) {
			System.out.println("Component \"" + nam + "\" does not exist");
			return;
		}
		// The tokenizer is handed on already past the component name; component errors are printed
		// with the component's name and do not stop parsing.
		try {
			comp.doCommand(line_no, tok);
		} catch (DsimComponentException e) {
			System.out.println(comp.getName() + ": " + e.getMessage());
		}
	}
	
	/*
	 * A few helper-methods for our roll as a DsimComponent
	 */
	
	public String getName() { return "dsim"; }
	public JComponent getGUI() throws DsimComponentException { return null; }
	
	/**
	 * Handles the dsim verbs; with no verb it prints help, and an unknown verb throws.
	 */
	public void doCommand(int l, StringTokenizer tok) 
		throws DsimComponentException
	{
		String cmd = "help";
		if (tok.hasMoreTokens())
			cmd = tok.nextToken();
		if (cmd.equals("new")) {
			// new needs at least a name and a class token; e.g. "dsim new myram memory.RAM 1024
			// 32" leaves myram, memory.RAM and two parameters, and the remaining tokens go to the
			// instantiator.
			if (tok.countTokens() < 2) {
				System.out.println("Line " + l +
						": create verb " +
						"requires you specify a name, a component class and its " +
						"arguments.");
				System.out.println("e.g. \"create myram memory.RAM 1024 32\" " +
						"to make a 32 byte RAM called myram with base " +
						"address 1024.");
				return;
			}
			String nam = tok.nextToken();
			if (components.containsKey(nam))
				throw new DsimComponentException("Duplicate component name: " +
						nam);
			DsimComponent dc = Instantiator.create(
					nam, tok.nextToken(), tok);
			// Only a non-null result is registered, so a failed creation leaves the name free.
			if (dc != null)
				components.put(nam, dc);
		} else if (cmd.equals("debug")) {
			if (tok.countTokens() != 1)
				throw new DsimComponentException("Syntax is: debug on | off");
			String sw = tok.nextToken();
			if (sw.equalsIgnoreCase("on"))
				Dbg.setSilent(false);
			else if (sw.equalsIgnoreCase("off"))
				Dbg.setSilent(true);
			else
				throw new DsimComponentException("Syntax is: debug on | off");
		} else if (cmd.equals("echo")) {
			while (tok.hasMoreTokens()) {
				System.out.print(tok.nextToken());
				System.out.print(" ");
			}
			System.out.println();
		} else if (cmd.equals("help")) {
			System.out.println("Possible commands:");
			System.out.println("  new COMPONENTNAME DEVICECLASS PARAMS...");			
			System.out.println("  debug on | off");
			System.out.println("  echo PARAMS...");
			System.out.println("  connect DEVICE DEVICE");
			System.out.println("  list");
			System.out.println("  quit");
		} else if (cmd.equals("connect")) {
			if (tok.countTokens() != 2)
				throw new DsimComponentException(
						"Syntax is: connect COMPONENT$CONNECTOR COMPONENT$CONNECTOR");
			String dev1, con1;
			String s = tok.nextToken();
			try {
				// Splits at the first $, so "bus$slot3" gives component bus and connector slot3;
				// without a $, indexOf gives -1 and substring throws, which becomes the syntax
				// error.
				int i = s.indexOf('$');
				dev1 = s.substring(0, i);
				con1 = s.substring(i + 1);
			} catch (IndexOutOfBoundsException e) {
				throw new DsimComponentException(
						"Syntax is: connect COMPONENT$CONNECTOR COMPONENT$CONNECTOR");
			}
			String dev2, con2;
			s = tok.nextToken();
			try {
				int i = s.indexOf('$');
				dev2 = s.substring(0, i);
				con2 = s.substring(i + 1);
			} catch (IndexOutOfBoundsException e) {
				throw new DsimComponentException(
						"Syntax is: connect COMPONENT$CONNECTOR COMPONENT$CONNECTOR");
			}
			DsimComponent d1 = components.get(dev1);
			if (d1 == null)
				throw new DsimComponentException("Component " + dev1 + 
						" does not exist");
			Connector c1 = d1.getConnector(con1);
			if (c1 == null)
				throw new DsimComponentException("Component " + con1 + 
				" does not exist");
			DsimComponent d2 = components.get(dev2);
			if (d2 == null)
				throw new DsimComponentException("Component " + dev2 + 
						" does not exist");
			Connector c2 = d2.getConnector(con2);
			if (c2 == null)
				throw new DsimComponentException("Component " + con2 + 
				" does not exist");
			// Each connector is told about the other, so both sides hold the link.
			try {
				c1.connect(c2);
				c2.connect(c1);
			}
			catch (ConnectorException e) {
				throw new DsimComponentException(
				"Incompatible connectors");	
			}
			// If either end is a Bus, the other component is shown on the window's bus; errors
			// from that are ignored and the connection stands.
			if (doGui)

				try {
					if (d1 instanceof Bus)
						window.busAdd(d2);
					if (d2 instanceof Bus)
						window.busAdd(d1);
				} catch (DsimComponentException e) { /* Ignore */};
		} else if (cmd.equals("list")) {
			for (String nam: components.keySet())
				System.out.println(nam);
		} else if (cmd.equals("quit")) {
			quit();
		} else throw new DsimComponentException("Unrecognised command " + cmd);
	}
	
	public Connector getConnector(String name) { return null; }


	/**
	 * Shut up java and let it go down, running pending finalisations first.
	 */
	public static void quit() {
		// Runs pending finalizers, then exits with status 0; reached from the quit verb and at end
		// of input.
		System.runFinalization();
		System.exit(0);
	}
}
