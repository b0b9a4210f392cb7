package dsim.turtle;

import dsim.lib.register.Register;

import java.awt.Color;
import java.util.Observable;

/**
 * Simulated turtle device driven by a data and a control register; a background thread polls the
 * latched command words and notifies observers after each step.
 */
public class TurtleData
   extends Observable
   implements Runnable {

   /**
    * moving/rotating turtle command codes
    */
   private static final int CMD_NIL = 0x00;
   protected static final int CMD_MOVE = 0x02; // (2)
   protected static final int CMD_TURN = 0x04; // (4)
   protected static final int CMD_PEN  = 0x06; // (6)
   /**
    * GO bit
    */
   protected static final int GOBIT = 0x01; // (1)
   /**
    * Set in the control register when a command has finished, so isReady reports completion.
    */
   protected static final int READY_BIT = 0x80; // 1000 0000 (128)
   /**
    * colors codes
    */
   protected static final int PENUP = 0;
   protected static final int RED = 1;
   protected static final int GREEN = 2;
   protected static final int YELLOW = 3;
   protected static final int BLUE = 4;
   protected static final int MAGENTA = 5;
   protected static final int CYAN = 6;
   protected static final int WHITE = 7;
   /**
    * turtle CTRL and DATA
    * register offsets
    */
   private static final int DATAOFFSET = 4*0x00;
   /**
    * Byte offsets, one 4-byte word apart: data word first, control word next.
    */
   private static final int CTRLOFFSET = 4*0x01;
   /**
    * conversion factor from degrees to radians
    */
   private static final double TORADIANS = 0.0174532925199432957692222222218; // .. pi/180
   /**
    * Milliseconds between polling steps; each step moves or turns at most one increment.
    */
   private int delay = 100; // runnable sleep time
   /**
    * look direction in degrees
    */
   private int angle;
   private MovementsContainer mc; // move coords
   private final Color backgroundColor = Color.black;
   private Register dataRegister, ctrlRegister;
   /**
    * true while a movement segment is being drawn
    */
   private boolean moving = false;
   private Thread t;
   protected Color penColor;
   protected double cosine,
                    sine;
   /**
    * current control and data words of the running command
    */
   private volatile int ctrlWord,
                        dataWord;
   /**
    * degrees turned so far and the turn step
    */
   int turned = 0,
       defaultTurnStep = 5;
   /**
    * steps moved so far and the move step
    */
   int moved = 0,
       defaultMoveStep = 5;

   /**
    * Starts at angle 0 with the pen colour equal to the background, so early moves draw invisibly.
    */
   public TurtleData(Register dataRegister, Register ctrlRegister) {
      this.angle = 0;
      this.cosine = Math.cos(this.angle * TORADIANS);
      // Sine is negated because screen y grows downward, so positive angles turn upward on screen.
      this.sine = -Math.sin(this.angle * TORADIANS);
      this.penColor = this.backgroundColor;
      this.dataRegister = dataRegister;
      this.ctrlRegister = ctrlRegister;
      this.mc = new MovementsContainer();
      // start the turtle thread
      this.t = new Thread(this);
      this.t.start();
   }

   /** Stops the turtle thread. */
   public void destroy() {
      this.t.interrupt();
   }

   @Override
   public void run() {
      // endless thread
      try {
         // Runs until interrupted; the interrupt is the only way out of the loop.
         while (true) {
            // switch for all turtle commands (codes)
            switch (this.ctrlWord & 0x06) {
               case CMD_MOVE:
                  // move with increasing the move accuracy
                  move((this.dataWord << 23) >> 23, // sign-extend low 9 bits
                  (this.dataWord & 0x100) == 0x100 ? -1 : 1);
                  notifyObs();
                  break;
               case CMD_TURN:
                  // turn with increasing the turn accuracy
                  turn((this.dataWord << 23) >> 23, // sign-extend low 9 bits
                  (this.dataWord & 0x100) == 0x100 ? -1 : 1);
                  notifyObs();
                  break;
               case CMD_PEN:
                  // Only the low three bits select a colour, so codes 0..7 are all reachable.
                  pen(this.dataWord & 0x07);
                  notifyObs();
                  break;
               case CMD_NIL:
                  // do nothing (NIL)
                  break;
               default:
                  // do nothing (DEFAULT)
                  break;
            } // switch
            // sleep for delay-time milliseconds
            Thread.sleep(this.delay);
         } // while
      }
      catch (InterruptedException e) {
         System.err.println("Something gone wrong: " + e);
      } // catch
   }

   // some TurtleData functions():

   public void resetWords() {
      // The data word goes first, so the turtle thread never sees the new command with old data.
      this.dataWord = this.dataRegister.examine();
      // clear READY bit
      this.ctrlWord = ctrlRegister.examine() & ~(READY_BIT); //~1000 0000
      this.ctrlRegister.deposit(this.ctrlWord); // & set this !
   }

   private void turn(int d, int direct_to_turn) {
      // Ending requires turned to land exactly on d; the step is clipped to the remaining distance
      // so it does, including negative d, where turned steps down.
      if (this.turned == d) {
         this.cosine = Math.cos(this.angle * TORADIANS);
         this.sine = -Math.sin(this.angle * TORADIANS);
         this.turned = 0;
         this.moving = false;
         // Normalises into 0..359, e.g. -30 becomes 330 and 370 becomes 10, which
         // getValidMoveStep's quadrant tests rely on.
         if (this.angle < 0)
            this.angle = (this.angle % 360) + 360;
         if (this.angle > 359)
            this.angle %= 360;
         // reset and update words
         this.ctrlWord = CMD_NIL;
         this.ctrlRegister.deposit(READY_BIT);
         return;
      }
      // Turns use the move step size as increment, not defaultTurnStep.
      int step = Math.min(this.defaultMoveStep, Math.abs(d - this.turned));
      this.turned += step * direct_to_turn;
      this.angle += step * direct_to_turn;
      this.cosine = Math.cos(this.angle * TORADIANS);
      this.sine = -Math.sin(this.angle * TORADIANS);
   }

   // moving to next point using the step accuracy
   private void move(int d, int direct_to_move) {
      // Step is the smaller of the increment and remaining distance, then clipped to the wall
      // distance so the turtle stops early at a wall.
      int step = Math.min(this.defaultMoveStep, Math.abs(d - this.moved)),
          validStep = Math.min(getValidMoveStep(direct_to_move), step);
      // A zero valid step also ends the command, so a move blocked by a wall finishes instead of
      // polling forever.
      if (this.moved == d || validStep == 0) {
         this.moved = 0;
         this.moving = false;
         this.ctrlRegister.deposit(READY_BIT);
         this.ctrlWord = 0;
         return;
      }
      this.moved += validStep * direct_to_move;
      // Position is relative to the segment start; truncation to int can drop fractions on
      // diagonal moves.
      int tmpX = (int)(this.moved * this.cosine),
          tmpY = (int)(this.moved * this.sine);
      // The first step of a command adds a new segment; later steps replace it, so one command
      // yields one segment.
      if (!this.moving) {
         this.mc.addMovement(new Movement(tmpX, tmpY, this.penColor));
         this.moving = true;
      } else {
         this.mc.replaceLastMovement(new Movement(tmpX, tmpY, this.penColor));
      }
   }

   // set the pen color from its color code
   private void pen(int color) {
      switch (color) {
         case PENUP:
            this.penColor = this.backgroundColor;
            break;
         case RED:
            this.penColor = Color.red;
            break;
         case GREEN:
            this.penColor = Color.green;
            break;
         case YELLOW:
            this.penColor = Color.yellow;
            break;
         case BLUE:
            this.penColor = Color.blue;
            break;
         case MAGENTA:
            this.penColor = Color.magenta;
            break;
         case CYAN:
            this.penColor = Color.cyan;
            break;
         case WHITE:
            this.penColor = Color.white;
            break;
         // Unreachable for three-bit codes, since 0..7 are all listed.
         default:
            this.penColor = Color.cyan;
            break;
      }
      this.ctrlRegister.deposit(READY_BIT);
      this.ctrlWord = 0;
   }

   // largest step the turtle may take before it hits a wall
   private int getValidMoveStep(int direction) {
      int maxXRemainValue = 0,
          maxYRemainValue = 0,
          retval = 0;
      // Position is relative to the room centre; 271 is the centre offset used for the limits, and
      // turtleSize is subtracted only on some sides.
      int center = 271; // room center
      int turtleSize = 30;
      int a;
      if (direction == 1) {
         a = this.angle;
      } else {
         a = (this.angle + 180) % 360;
      }
      if (a >= 0 && a < 90) {
         maxXRemainValue = center - this.mc.getXPosition() - turtleSize;
         maxYRemainValue = center - this.mc.getYPosition() - turtleSize;
      } else if (a >= 90 && a < 180) {
         maxXRemainValue = center + this.mc.getXPosition();
         maxYRemainValue = center - this.mc.getYPosition() - turtleSize;
      } else if (a >= 180 && a < 270) {
         maxXRemainValue = center + this.mc.getXPosition() - turtleSize;
         maxYRemainValue = center + this.mc.getYPosition();
      } else if (a >= 270 && a < 360) {
         maxXRemainValue = center - this.mc.getXPosition() - turtleSize;
         maxYRemainValue = center + this.mc.getYPosition() - turtleSize;
      }
      if (a == 0 || a == 180) {
         // On an axis heading only one wall matters, which also avoids dividing by a zero trig
         // value.
         retval = (int)Math.abs(maxXRemainValue / this.cosine);
      } else if (a == 90 || a == 270) {
         retval = (int)Math.abs(maxYRemainValue / this.sine);
      } else {
         // For diagonals the nearer wall in x or y limits the step.
         retval = (int)Math.min(Math.abs(maxXRemainValue / this.cosine), Math.abs(maxYRemainValue / this.sine));
      }
      return retval;
   }

   // getters()
   public MovementsContainer getMovements() {
      return this.mc;
   }

   public void setDelay(int delay) {
      this.delay = delay;
   }

   public int getDelay() {
      return this.delay;
   }

   /**
    * Reads the register live, so it reflects completion written by the turtle thread.
    */
   public boolean isReady() {
      return (this.ctrlRegister.examine() & READY_BIT) == READY_BIT;
   }

   /**
    * Clears state and movements but does not write the control register.
    */
   public void reset() {
      this.angle = 0;
      this.moved = 0;
      this.turned = 0;
      this.moving = false;
      this.penColor = backgroundColor;
      this.cosine = Math.cos(this.angle * TORADIANS);
      this.sine = -Math.sin(this.angle * TORADIANS);
      // reset command states
      this.ctrlWord = 0;
      this.dataWord = 0;
      // reset movements
      this.mc.reset();
      // notify Observers
      notifyObs();
   }

   /**
    * setChanged is required, otherwise notifyObservers does nothing.
    */
   public void notifyObs() {
      // notify Observers (TurtlePanel)
      setChanged();
      notifyObservers();
   }
}
