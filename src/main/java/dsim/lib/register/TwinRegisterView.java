package dsim.lib.register;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Two registers shown one above the other.
 */
public class TwinRegisterView extends Box {

	private static final long serialVersionUID = 0;

	public TwinRegisterView(Register r1, Register r2) {
		// Y_AXIS stacks the views in the order they are added, so r1 is above r2.
		super(BoxLayout.Y_AXIS);
		add(new RegisterView(r1));
		add(new RegisterView(r2));
	}

}
