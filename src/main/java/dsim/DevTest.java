/*
 * Declares an empty public class in the dsim package, with no members.
 */
package dsim;

public class DevTest {
}
