package dsim.oven;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;

/** Tokenizer for breaking raw commandline input into a stream of tokens.
 * Just break the input into words and numbers:
 *
 * From letters build words.
 * Most punctuation is treated as whitespace.
 * Use double quote to surround string type tokens; the quotes are stripped.
 */
public class Tokenizer extends StreamTokenizer {

    /** Constructor for new commandline Tokenizer.
    *   Recognize tokens as follows:
    *   <li>Returns numbers.
    * <li>Recognizes alphabetic characters as words.
    * <li>Recognizes // comments.
    * <li>Case is preserved.
    *
    * @param       r  a Reader object to provide the input stream.
    * @exception   IOException
    */
    public Tokenizer (BufferedReader
        r)
        throws IOException {
        super (r);
        // Numbers come back as double values in nval, so number() truncates them toward zero.
        parseNumbers();
        wordChars ((int)'a','z'); //accept lower case.
        wordChars ((int)'A','Z'); //accept upper case.
        // These ranges leave '"', '*', '/', digits, letters and the other codepoints alone. That
        // keeps quotes, the // comments, and the digits, '-' and '.' of numbers working.
        whitespaceChars ((int)'!',')'); //punctuation.
        // The range '+'..'.' makes '-' and '.' whitespace, so negative and fractional numbers
        // split apart, overriding their number parsing.
        whitespaceChars ((int)'+','.'); //punctuation.
        whitespaceChars ((int)':','@'); //punctuation.
        whitespaceChars ((int)'[','_'); //punctuation.
        whitespaceChars ((int)'`','`'); //punctuation.
        whitespaceChars ((int)'{','~'); //punctuation.

        slashSlashComments (true);
        quoteChar ('\"');  // Note: strips them from the string. (we want that)
        lowerCaseMode (false);  //Not conveted to lower case.
    }
    //end public Tokenizer...

    /** Skips the next n tokens on the stream, stopping early at EOF.
     * @param n number of tokens to drop.
     */
    public void nextToken (int n)
        throws IOException {
        // This stops at EOF, so asking for more tokens than remain is harmless.
        for (int i = 0; !EOF() && i < n; i++) {
            nextToken();
        }
    }

    /** Returns the numeric value of the current token and advances
     * to the next token.
     */
    public double decimal ()
        throws IOException {
        // Only meaningful when isNumber() is true; for words nval is left as it was.
        double x = this.nval;
        this.nextToken();
        return x;
    }

    /** Returns the numeric value of the current token as an int and
     * advances to the next token.
     */
    public int number ()
        throws IOException {
        int x = (int)this.nval;
        this.nextToken();
        return x;
    }

    /** Returns the string value of the current token and advances
     * to the next token.
     */
    public String word ()
        throws IOException {
        String x = this.sval;
        this.nextToken();
        return x;
    }

    /** Returns the EOF condition.
    */
    public boolean EOF(){
        // EOL is only reported if eolIsSignificant is turned on; by default line ends count as
        // whitespace.
        return this.ttype==TT_EOF;
    }

    /** Returns the EOL condition.
    * @return true if the current token is an end of line token.
    */
    public boolean EOL(){
        return this.ttype==TT_EOL;
    }

    /** Is  the currently cooked token a word token?
    */
    public boolean isWord(){
        return this.ttype==TT_WORD;
    }

    /** Is  the currently cooked token a number token?
    */
    public boolean isNumber(){
        return this.ttype==TT_NUMBER;
    }

} // end of Tokenizer class.
