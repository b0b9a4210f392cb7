package dsim.lib.register;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * A horizontal box containing a variable number of TwinRegisterViews. The
 * program must make an even number of Registers available to this method.
 */
public class RegisterPanel extends Box {

	private TwinRegisterView regs[];

	/** A register panel consists of 1 or more TwinRegisterViews */
	public RegisterPanel(Register r[]) {
		super(BoxLayout.X_AXIS);
		regs = new TwinRegisterView[r.length / 2];
		for (int i = 0; i < r.length; i += 2) {
			add(createHorizontalGlue());
			regs[i / 2] = new TwinRegisterView(r[i], r[i + 1]);
			add(regs[i / 2]);
		}
	}

}
