package dsim.dlxcpu;

import dsim.lib.register.Register;
import dsim.lib.register.RegisterView;

import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;

/** Provides a separate window to display the register file contents.
 */
public class RegisterWindow extends JFrame {
  /**
   * Fixed serial version so this Serializable Swing frame stays compatible across builds.
   */
  public static final long serialVersionUID = 0;

  /** Constructor.
   *
   * @param name The name to be used in the title of the window.
   * @param r The registers to display.
   */
  public RegisterWindow(String name,
                        Register r[]) {
    super(name + " registers");
    // Fixed at 8 rows by 2 columns, laid out for sixteen registers; with other counts GridLayout
    // adds columns to fit.
    JPanel panel = new JPanel(new GridLayout(8, 2));
    RegisterView view[] = new RegisterView[r.length];
    for (int i = 0; i < view.length; i++) {
      view[i] = new RegisterView(r[i]);
      panel.add(view[i]);
    }
    getContentPane().add(panel);
    pack();
    // Size is fixed by pack to the register views' preferred size.
    setResizable(false);
  }

}
