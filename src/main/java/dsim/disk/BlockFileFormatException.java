/*
 * Checked exception for unreadable block text. The line-number constructor prefixes the message
 * with "Line n: " and keeps n; otherwise getLineNr returns 0.
 */
package dsim.disk;

public class BlockFileFormatException extends Exception {
  public static final long serialVersionUID = 0L;

  private int lineNr = 0;

  public BlockFileFormatException(String s) {
    super(s);
  }

  public BlockFileFormatException(int _lineNr, String s) {
    super("Line " + _lineNr + ": " + s);
    lineNr = _lineNr;
  }

  public int getLineNr() {
    return lineNr;
  }
}
