package dsim.terminal;

import java.util.Observable;

/**
 * Display the I/O for the terminal
 */
public class Screen extends Observable {

  /**
   * ASCII characters
   */
   
  private static final int ASCII_BS = 8;
  private static final int ASCII_CR = 13;
  private static final int ASCII_LF = 10;
  private static final int ASCII_DEL = 127;

  /**
   * Number of rows and columns in the screen
   */
  private int nrRows;
  private int nrCols;

  /**
   * Position of the cursor on the screen
   */
  private int cursorRow;
  private int cursorCol;

  private char[][] charArray;

  /**
   * Index of the top row of the screen.
   */
  private int top = 0;
 
  /**
   * Construct a screen with the default size.
   */
  public Screen() {
    int newScreenRows = 24;
    int newScreenColumns = 80;
    initScreen (newScreenRows, newScreenColumns);
    return;
  }

  /**
   * Allocates a fresh buffer, so earlier contents are lost, then blanks it and homes the cursor.
   * nrRows must not be zero, since getLine takes the row modulo nrRows.
   */
  public void initScreen (int newScreenRows, int newScreenColumns) {
    nrRows = newScreenRows;
    nrCols = newScreenColumns;
    charArray = new char[nrRows][nrCols];
    reset();
    return;
  }

  /**
   * Reset the screen to empty.
   */
  public void reset() {
    eraseInDisplay(2);
    cursorRow = 0;
    cursorCol = 0;
    notifyObs();
  }

  /**
   *  Output a character to the screen
   *
   */
  public void putChar(char ch) {

    switch (ch) {
    case ASCII_LF:
      cursorDown();
      notifyObs();
      return;

    case ASCII_CR:
      cursorCol = 0;
      notifyObs();
      return;

    case ASCII_BS:
      cursorLeft();
      notifyObs();
      return;
    }  // end switch

    // Ignore all other control characters, DEL and anything above it
    if (ch < 32 || ch >= ASCII_DEL) {
      return;
    }

    // Store the character at the current position
    charArray[cursorRow][cursorCol] = ch;

    cursorCol++;
    // Writing the last column wraps at once. With 80 columns, the 80th character leaves the cursor
    // at column 0 of the next line.
    if (cursorCol==nrCols) {
      cursorCol = 0;
      cursorDown();
    }

    // Make sure the changes are displayed
    notifyObs();
  }

  private void cursorLeft() {
    // Backspace stops at column 0 and never moves to the previous line. It moves the cursor only
    // and leaves the character in place.
    if (cursorCol==0) {
      return;
    }
    cursorCol--;
    return;
  }
  
  /**
   * charArray is a circular buffer. top is the physical row shown first, and cursorRow is
   * physical, so it wraps from the last row back to 0.
   */
  private void cursorDown() {
    cursorRow++;
    if (cursorRow==nrRows) {
      cursorRow = 0;
    }

    // Insert a line when the cursor overwrites a scroll position
    if (cursorRow==top) {
      top++;
      if (top==nrRows) {
        top = 0;
      }
      eraseInLine(2);
    }
  }
  
  /**
   * Erase part of the display: 0 from the cursor to the end of the screen,
   * 1 from the top of the screen to the cursor, otherwise the whole screen,
   * which also homes the cursor.
   */
  public void eraseInDisplay (int arg) {
    switch (arg) {
    case 0:
     // Clear from cursor to end of screen
      eraseInLine(0);
      // Walks the rows after the cursor, wrapping past the last row, until it meets top.
      for (int row = cursorRow+1; ; row++) {

        if (row==nrRows) {
          row=0;
        }  // end if

        if (row==top) {
          break;
        }

        for (int col=0; col<nrCols; ++col) {
          charArray[row][col] = ' ';
        }//end for

      }  // end for
      break;

    case 1:
      // Clear from top of screen to cursor
      for (int row = top;
            row!=cursorRow;
              ) {
        for (int col=0; col<nrCols; ++col) {
          charArray[row][col] = ' ';
        }//end for

        row++;
        if (row==nrRows) {
          row=0;
        }
      }  // end for

      eraseInLine(1);
      break;

    default:
      // Now clear whole screen
      for (int row=0; row<nrRows; row++) {
        for (int col=0; col<nrCols; ++col) {
          charArray[row][col] = ' ';
        }
      }

      // Resetting top to 0 makes physical and displayed rows match again.
      cursorRow = 0;
      cursorCol = 0;
      top = 0;
    }  // end switch

    notifyObs();
  }

  /**
   * Erase part of the cursor's line: 0 from the cursor to the end of the
   * line, 1 from the start of the line to the cursor, otherwise the whole line.
   */
  private void eraseInLine (int arg) {
    switch (arg) {
    case 0:
      for (int col = cursorCol;
            col<nrCols;
              col++) {

        charArray[cursorRow][col] = ' ';
      }  // end for
      notifyObs();
      break;

    case 1:
      for (int col = 0;
            col<=cursorCol;
              col++) {

        charArray[cursorRow][col] = ' ';
      }  // end for
      notifyObs();
      break;

    default:
      for (int col=0; col<nrCols; ++col) {
        charArray[cursorRow][col] = ' ';
      }//end for
      notifyObs();
      break;

    }  // end switch
  }

  /**
   * Return the number of rows displayed on the screen
   */
  public int getRows() {
    return nrRows;
  }

  /**
   * Return the number of columns displayed on the screen
   */
  public int getCols() {
    return nrCols;
  }

  /**
   * Return the column of the cursor.
   *
   * The top left character in the display is column 0.
   */
  public int getCursorCol() {
    return cursorCol;
  }

  /**
   * Return the character row position of the cursor.
   *
   * The top character in the display is 0.
   */
  public int getCursorRow() {
    // Converts the physical cursor row to a displayed row. With 24 rows, top 5 and cursorRow 2:
    // 2-5 = -3, plus 24 gives 21.
    int rowNumber = cursorRow-top;

    if (rowNumber < 0) {
      rowNumber = rowNumber + nrRows;
    }

    return rowNumber;
  }

  /**
   * Return the current string of characters at the given position.
   *
   * The top character in the display is 0.
   */
  public String getLine(int lineNumber) {
    // Maps a displayed line to its physical row. With top 5 of 24 rows, line 20 is row (20+5)%24 =
    // 1.
    int realRowNumber = (lineNumber+top)%nrRows;

    return new String (charArray[realRowNumber]);
  }

  /**
   * Notify observers that the screen has changed.
   */
  private void notifyObs() {
    // setChanged must come first, since Observable only calls observers while its changed flag is
    // set.
    setChanged();
    notifyObservers();
  }

}
