/*
 * Base of every codec: a display name plus justification and ordering codes from these constants.
 */
package dsim.lib.codec;

public interface Codec {
    int LEFT = 0, RIGHT = 1, CENTER = 2;
    int DOWN = 0, UP = 1;
   
    String getName();
    int justification();
    int ordering();
} // interface Codec
