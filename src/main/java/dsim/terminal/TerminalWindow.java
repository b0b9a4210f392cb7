package dsim.terminal;

import javax.swing.JFrame;

/**
 * Terminal I/O window of the DSim Simulator
 */
public class TerminalWindow extends JFrame {

  /**
   * The display of the terminal
   */
  private ScreenView screenView;

  /**
   * Create a window on a terminal attached to the CPU.
   */
  public TerminalWindow (String deviceName, TerminalComp terminalComp) {
    super(deviceName);

    // Create the view of the Screen ...
    screenView = new ScreenView(terminalComp);

    // Place the screen into this window
    getContentPane().add(screenView);

    // When this window is closed, just hide it so that the terminal
    // window menu item can redisplay it.
    setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

    setTitle(deviceName);
    setResizable(false);
    // Fixed size taken from the view's preferred size, which follows the character grid.
    setSize(screenView.getPreferredSize());

  }  // end TerminalWindow(String, TerminalComp)


  /**
   * Remove GUI and other dependencies
   */
  public void destroy() {
    // Detaches the view from its Screen, which leaves its screen null, so the window must not be
    // painted again afterwards.
    screenView.destroy();
    screenView = null;
  }
}
