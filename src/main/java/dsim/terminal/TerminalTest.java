/*
 * Prints a start message, runs the instance test routine, which has an empty body, then prints a
 * finish message.
 */
package dsim.terminal;

/**
 * Test/demo class for Terminal class of DSim() simulator.
 *
 */
public class TerminalTest {
   
  private final int offset = -0x100;

  private static String[] names = new String[1];
  private static Terminal terminal;

  public static void main(String[] args) {
    System.out.println("Starting tests...");
    // main is static and test is an instance method, so a fresh instance is created to call it.
    new TerminalTest().test();
    System.out.println("Finished tests.");
  }

  private void test() {
  }

}
