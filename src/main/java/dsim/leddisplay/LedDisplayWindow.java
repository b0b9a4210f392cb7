package dsim.leddisplay;

import dsim.interfaces.DsimComponent;
import dsim.lib.devicegui.DeviceGUI;
import dsim.lib.register.Register;
import dsim.lib.register.RegisterView;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * Frame for the display; the View menu moves the display into or out of a split pane.
 */
public
class LedDisplayWindow extends JFrame
                       implements Observer,ActionListener 
{
    private LedDisplayPanel               ledDisplayPanel;

    private JPanel 			  RegisterPanel = new JPanel();
    private FlowLayout 	                  flowLayout = new FlowLayout();
    private BoxLayout                     boxLayout;
    private RegisterView[] 		  registerViews;

    private JSplitPane 			  jSplitPane1;

    /** Register View */   
    private JCheckBoxMenuItem      	  regView = new JCheckBoxMenuItem("Registers", false);

    private DeviceGUI 			  devGUI;


/**
 * Constructor for the LedDisplayWindow object
 */
public LedDisplayWindow(final DsimComponent parent,int numDigits,Register [] registers,String name) {
    // The parent argument is not used here.
    super(name);
      ledDisplayPanel=new LedDisplayPanel(numDigits,registers);

	  RegisterPanel.setLayout(flowLayout );
        // The split pane is built now but only shown when the Registers item is checked.
        jSplitPane1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT,RegisterPanel,ledDisplayPanel);

      getContentPane().add(ledDisplayPanel, BorderLayout.CENTER);
      registerViews = new RegisterView[registers.length];
      for(int i=0;i<registers.length;i++) {
          registerViews[i] = new RegisterView(registers[i], false);
          RegisterPanel.add(registerViews[i]);
      }

      //Register Listeners
      for(int i=0;i<registers.length && i*4<numDigits;i++) {
          registers[i].addObserver(this);
      }

      devGUI = new DeviceGUI("LedDisplay", name);
	JMenuBar menuBar = new JMenuBar();
	JMenu viewMenu = new JMenu("View");
	
    // Connect a listener to it so that it toggles the boolean value represented by check box
      regView.addActionListener(this);

	viewMenu.add(regView);
	menuBar.add(viewMenu);
	setJMenuBar(menuBar);

	this.pack();
	// Closing only hides the frame so the LedDisplay menu item can show it again.
	this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
	this.setVisible(false);
}


/**
 * Updates an observer of this object to a change in state.
 */
public void update(Observable o, Object obj){
	ledDisplayPanel.repaint();
}


public void   actionPerformed(ActionEvent ev) {

    Object src = ev.getSource();

    // A component has only one parent, so the panel must be removed from one container before it
    // is added to the other.
    if ( src == regView ) {
	if (regView.getState()) {
	    /* remove the display from its panel */
	    getContentPane().remove(ledDisplayPanel);
	    /* put it in the split group */
            jSplitPane1.setRightComponent(ledDisplayPanel);
	    /* put the split group in the main window */
            getContentPane().add(jSplitPane1);
	} else {
	    getContentPane().remove(jSplitPane1);
	    getContentPane().add(ledDisplayPanel);
	}
	// Packing again resizes the frame to the new layout.
	this.pack();
    }
}

   public JComponent getButton() {
       return devGUI;
   }



}
