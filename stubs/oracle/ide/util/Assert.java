/*
 * Stand-in for the host library's Assert, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.ide.util;

/**
 * Reports failed checks on standard error; it never throws.
 */
public class Assert {
  public static void check(boolean condition, String message) {
    if (!condition) {
      System.err.println("Assertion failed: " + message);
    }
  }

  public static void printStackTrace(Throwable throwable) {
    throwable.printStackTrace();
  }
}
