package dsim.lib.util;

import dsim.interfaces.DsimComponent;
import dsim.interfaces.DsimComponentException;

import java.lang.reflect.InvocationTargetException;
import java.util.StringTokenizer;

/**
 * Builds components for "dsim new" through their (String name, String[] args) constructor.
 */
public class Instantiator {

	/**
	 * className is a full name such as "dsim.ram.Ram", or a name inside package dsim such as
	 * "ram.Ram"; the remaining tokens become the constructor's arguments.
	 */
	public static DsimComponent create(String name, String className,
			StringTokenizer rest) throws DsimComponentException {
		// Every remaining token is consumed in order, so rest is empty afterwards.
		String[] args = new String[rest.countTokens()];
		for (int i = 0; i < args.length; i++)
			args[i] = rest.nextToken();
		Class<?> c;
		try {
			c = Class.forName(className);
		} catch (ClassNotFoundException e) {
			// The dsim. prefix is tried only after the name as given fails, so a full name always
			// wins.
			try {
				c = Class.forName("dsim." + className);
			} catch (ClassNotFoundException e2) {
				throw new DsimComponentException("No such class: " + className);
			}
		}
		Dbg.msg("Instantiator: " + name + " " + c.getName());
		try {
			return (DsimComponent) c.getConstructor(String.class, String[].class)
					.newInstance(name, args);
		} catch (InvocationTargetException e) {
			// A DsimComponentException from the constructor keeps its own message, as in "ADDRESS
			// SIZE expected"; any other failure also names the class.
			Throwable cause = e.getCause();
			throw new DsimComponentException(cause instanceof DsimComponentException
					? cause.getMessage() : "Cannot create " + className + ": " + cause);
		} catch (ReflectiveOperationException | ClassCastException e) {
			// Covers a class without the (String, String[]) constructor, and a ClassCastException
			// for one that is not a DsimComponent.
			throw new DsimComponentException("Cannot create " + className + ": " + e);
		}
	}
}
