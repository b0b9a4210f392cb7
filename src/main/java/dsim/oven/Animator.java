package dsim.oven;

import dsim.interfaces.DsimComponentException;
import dsim.lib.register.Register;

import java.awt.Cursor;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * The animator gives our window a view on the world-- we see what our
 * microwave oven is up to. The animator observes the oven control register
 * to choose which image sequence to show, and runs its own thread that
 * steps through the frames of the sequence while the turntable is rotating.
 * The update and tick methods are synchronized because they are called
 * from different threads.
 */
public class Animator extends JPanel implements Observer, Runnable
{
    // Control-Register bits
    private static final byte       LIGHTBIT      = 2;
    /**
     * Bit masks in the control register: turntable 1, light 2, magnetron 4, door 8.
     */
    private static final byte       DOORBIT       = 8;
    private static final byte       MAGNETRONBIT  = 4;
    private static final byte       TURNTABLEBIT  = 1;

    // 3 bits = light+door+magnetron
    // number of sequences = 2^3 = 8
    private ArrayList<ArrayList<ImageIcon>>     sequences = new ArrayList<ArrayList<ImageIcon>>();
    private ArrayList<ImageIcon>                 imageList;
    // Control register previous state
    private int                     ctrlRegPrev;
    private boolean                 rotating;
    private int                     imageIx;
    // Time between frames in the animation, in milliseconds
    private static final int        IMAGETIME = 200;
    // Register being read, which is in the controlling microwave
    private Register                ctrlReg;
    // The thread that steps through the frames
    private Thread                  thread;



    public Animator(Register controlReg)
        throws DsimComponentException
    {
        this.ctrlReg = controlReg;
        loadSequences("dsim/oven/FrameMap.cfg");

        // Start with no control bits set; the observer picks up
        // the real value on the next change.
        ctrlRegPrev = 0;
        rotating = false;

        // Sequence 0 (everything off) is shown until the first register change; the frame map must
        // define it.
        imageList = sequences.get(0); // this is the first sequence
        imageIx = 0;

        controlReg.addObserver(this);
        // The thread only ends if it is interrupted, which destroy does.
        thread = new Thread(this, "Animator");
        thread.start();
    }


    public void destroy() {
        ctrlReg.deleteObserver(this);
        thread.interrupt();
    }


    /**
     * This method reads the frame map file and loads the frame images
     * into the animation sequences.  After the first line, each line
     * names an image file followed by pairs of sequence and frame indexes
     * at which that image is used.
     */
    private void loadSequences(String filename)
        throws DsimComponentException
    {
        int             seqIx;
        int             frameIx;

        try {
            InputStream iStr;
            // The map is read through the system class loader, so it must be on the classpath.
            iStr = ClassLoader.getSystemResourceAsStream(filename);
            if (iStr == null) {
                throw new DsimComponentException("Can't find frame map file");
            }
            BufferedReader  profileFile = new BufferedReader(new InputStreamReader(iStr));

            Tokenizer       toker;
            toker = new Tokenizer(profileFile);
            toker.eolIsSignificant(false);
            // ignore the first line
            toker.nextToken();
            // The first line is skipped with end-of-line ignored, and end-of-line is then made
            // significant so that each line's pairs can be told apart.
            toker.eolIsSignificant(true);

            // loop through each line in the profileFile
            while (!toker.EOF()) {
                String filePrefix = "dsim/oven/frames/";
                // Image names are relative to dsim/oven/frames/ on the classpath.
                String filePath = filePrefix + toker.word();
                URL u = ClassLoader.getSystemResource(filePath);
                if (u == null) {
                    profileFile.close();
                    throw new DsimComponentException("Can't find frame" + filePath);
                }
                ImageIcon imgIcon = new ImageIcon(u);

                // parse rest of line here, each line should contain pairs of
                // indexes attached to each file.
                while (!toker.EOL()) {
                    seqIx = toker.number();
                    frameIx = toker.number();

                    ArrayList<ImageIcon>        list;
                    if (seqIx >= sequences.size()) {
                        // The list grows as needed, e.g. size 2 with index 4 adds three lists.
                        int n = seqIx - sequences.size() + 1;
                        for ( int i = 0 ; i < n ; i++ ) {
                            sequences.add(new ArrayList<ImageIcon>());
                        }
                    }
                    list = sequences.get(seqIx);

                    if (frameIx >= list.size()) {
                        int n = frameIx - list.size() + 1;
                        for ( int i = 0 ; i < n ; i++ ) {
                            // Frame gaps are filled with empty icons, so a frame left out of the
                            // map paints nothing.
                            list.add(new ImageIcon());
                        }
                    }
                    // A later line that names the same sequence and frame replaces the earlier
                    // image.
                    list.set(frameIx, imgIcon);
                }
                toker.nextToken();
            }
            profileFile.close();
        } catch (IOException e) {
            throw new DsimComponentException("Can't find animation files: " + e.getMessage());
        }
    }


    /**
     * This method is used as the update mechanism for handling
     * state-change events (in the microwave model) that can be visually
     * "seen" by a user.
     */
    public synchronized void update(Observable o, Object arg)
    {
        int             ctrl;

        // Examine register
        ctrl = ctrlReg.examine();

        // Do nothing if there is no change
        if (ctrl == ctrlRegPrev)
            return;
        ctrlRegPrev = ctrl;

        // Show a hand cursor while the door bit is set
        if ((ctrl & DOORBIT) != 0) {
            setCursor(new Cursor(Cursor.HAND_CURSOR));
        } else {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }

        // Work out which sequence to show
        int             frameNum = 0;

        if ((ctrl & LIGHTBIT) != 0) {
            frameNum++;
        }
        if ((ctrl & DOORBIT) != 0) {
            frameNum+=2;
        }
        if ((ctrl & MAGNETRONBIT) != 0) {
            frameNum+=4;
        }

        // imageIx is kept, unless the new sequence is too short for it.
        imageList = sequences.get(frameNum);
        if (imageIx >= imageList.size()) { imageIx = 0; }
        rotating = (ctrl & TURNTABLEBIT) != 0 ;

        repaint();
    }


    /**
     * This method runs in a separate thread to advance the
     * animation every IMAGETIME milliseconds.
     */
    public void run()
    {
        try {
            // Animate forever...
            while (true) {
                Thread.sleep(IMAGETIME);
                tick();
            }
        }
        // Stop animating when interrupted
        catch (InterruptedException e) {
        }
    }


    /**
     * This method is called every tick of the clock, and if the turntable
     * is rotating, performs the animation.
     */
    private synchronized void tick()
    {
        // When off, no animation performed
        if ( !rotating ) return;

        // An empty sequence gives size 0 and imageIx 0, which fails in paintComponent.
        int             size = imageList.size();
        // Step to the next frame, wrapping round at the end of the sequence
        imageIx++;
        if (imageIx >= size) { imageIx = 0; }

        // Animate by repainting, with the selected frame.
        repaint();
    }


    /**
     * Paints the current frame of the current sequence when the panel
     * is showing.
     */
    protected void paintComponent(Graphics g)
    {
        if (isShowing()) {
            super.paintComponent(g);
            // The frame is painted at the panel's top-left corner and is not scaled. The list and
            // index are read once, since the animator thread and update may change them meanwhile.
            ArrayList<ImageIcon> list = imageList;
            int ix = imageIx;
            list.get(ix < list.size() ? ix : 0).paintIcon(this, g, 0, 0);
        }
    }
}
