/*
 * Exposes a bus as a command-driven component: it owns one BusComp with a fixed 16 slots and
 * forwards connector lookups and address accesses to it. Its verbs deposit a value at an address,
 * examine an address and list the slot map, all routed through BusComp's address decoding.
 */
package dsim.bus;

import dsim.interfaces.DsimComponent;
import dsim.interfaces.DsimComponentException;
import dsim.interfaces.connector.Connector;
import dsim.interfaces.dlxbus.DlxbusError;
import dsim.lib.util.Number;

import java.util.StringTokenizer;

import javax.swing.JComponent;

/*
 * The bus class simply takes single DlxbusSockets and utilises a BusComp 
 * instance for the actual work
 */

public class Bus implements DsimComponent {

	/**
	 * Slot count handed to BusComp; the slots are reachable as connectors named slot0 to slot15.
	 */
	private final int MAXSLOTS = 16;
	private String name;
	private BusComp busComp;

	/**
	 * The bus size is fixed by MAXSLOTS whatever arguments are given; the name is kept for
	 * getName.
	 */
	@SuppressWarnings("unused")
	public Bus(String name, String[] args) throws DsimComponentException
	{
		int nslots = 20;
		this.name = name;
		busComp = new BusComp(name, MAXSLOTS);
	}
	
	public void destroy() {};
	
	public String getName() { return name; }
	
	public void doCommand(int l, StringTokenizer tok) 
		throws DsimComponentException 
	{
		String cmd = "help";
		if (tok.hasMoreTokens())
			cmd = tok.nextToken();
		if (cmd.equals("dep")) {
			// dep needs exactly an address and a value, both parsed as hex by Number.parseHexInt;
			// a bad number prints a message and returns without throwing.
			if (tok.countTokens() != 2)
				throw new DsimComponentException("ADDRESS NUMBER expected");
			String s = tok.nextToken();
			int saddr;
			try {
				saddr = Number.parseHexInt(s);
			} catch (NumberFormatException e) {
				System.out.println(s + " is not a valid address");
				return;
			}
			
			s = tok.nextToken();
			int sdata;
			try {
				sdata = Number.parseHexInt(s);
			} catch (NumberFormatException e) {
				System.out.println(s + " is not a valid data value");
				return;
			}
			
			try {
				// Flags are passed as -1; if no slot decodes the address, the DlxbusError is
				// reported as a message rather than thrown.
				busComp.deposit(saddr, sdata, -1);
			} catch (DlxbusError e) {
				System.out.println("There is no device attached to that address!");
			}
		} else if (cmd.equals("exam")) {
			if (tok.countTokens() != 1) {
				System.out.println("\"exam\" requires an address");
				System.out.println("e.g. \"bus exam 16#380\"");
				return;
			}
			String s = tok.nextToken();
			int saddr;
			try {
				saddr = Number.parseHexInt(s);
			} catch (NumberFormatException e) {
				System.out.println(s + " is not a valid address");
				return;
			}
			int sdata;
			// Unlike dep, an unmapped address here becomes a DsimComponentException, which the
			// caller prints with the bus name.
			try {
				sdata = busComp.examine(saddr);
			} catch (DlxbusError e) {
				throw new DsimComponentException(
						"No device at " + Number.toHexString(saddr));
			}
			System.out.println(Number.toString(16, sdata));
		} else if (cmd.equals("list")) {
			busComp.printMap();
		} else if (cmd.equals("help")) {
			System.out.println("Possible bus commands:");
			System.out.println("dep addr data - deposit data at addr");
			System.out.println("exam addr - examine data at addr");
			System.out.println("list - list devices connected to the bus");
		} else {
			throw new DsimComponentException(" unknown verb \"" + cmd + "\"");			
		}
	}
	
	public JComponent getGUI() throws DsimComponentException { return null; }
	
	public Connector getConnector(String conName) {
		// Returns the slot socket with this name, or null, which connect reports as an error.
		return busComp.getConnector(conName);
	}

}
