/*
 * Stand-in for the host library's Conversions, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.util;

import oracle.javatools.parser.java.v2.JdkVersion;
import oracle.javatools.parser.java.v2.model.JavaType;

public class Conversions {
  public static JavaType applyUnaryPromotion(JavaType type, JdkVersion jdk) {
    throw new UnsupportedOperationException();
  }

  public static JavaType applyBinaryPromotion(JavaType left, JavaType right, JdkVersion jdk) {
    throw new UnsupportedOperationException();
  }
}
