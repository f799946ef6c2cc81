/*
 * Stand-in for the host library's BaseClassLocator, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.jdeveloper.java.locator;

public class BaseClassLocator {
  /**
   * The qualified name of a class in a package; the default package is the empty string.
   */
  public static String buildFQName(String packageName, String simpleName) {
    if (packageName == null || packageName.isEmpty()) {
      return simpleName;
    }
    return packageName + "." + simpleName;
  }
}
