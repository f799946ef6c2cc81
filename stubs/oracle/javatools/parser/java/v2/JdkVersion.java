/*
 * Stand-in for the host library's JdkVersion, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2;

/**
 * A Java release, by its feature number (5, 6, 7, 8, ... 17).
 */
public class JdkVersion {
  private final int j2se;

  public JdkVersion(int j2se) {
    this.j2se = j2se;
  }

  public int getJ2se() {
    return j2se;
  }

  public boolean isJdk5OrAbove() {
    return j2se >= 5;
  }
}
