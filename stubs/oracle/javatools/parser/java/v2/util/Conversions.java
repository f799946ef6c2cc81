/*
 * Stand-in for the host library's Conversions, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.util;

import oracle.javatools.parser.java.v2.JdkVersion;
import oracle.javatools.parser.java.v2.common.PrimitiveType;
import oracle.javatools.parser.java.v2.model.JavaType;

/**
 * Numeric promotion (JLS 5.6). Wrapper types are unboxed first (from JDK 5); the results are
 * PrimitiveType instances, and null stands for "no numeric type", in and out.
 */
public class Conversions {
  /**
   * byte, short and char become int; the other numeric types stay; anything else gives null.
   */
  public static JavaType applyUnaryPromotion(JavaType type, JdkVersion jdk) {
    PrimitiveType primitive = toPrimitive(type, jdk);
    if (primitive == null || !primitive.isNumeric()) {
      return null;
    }
    return primitive.primCode < 4 ? PrimitiveType.getPrimitiveType(4) : primitive;
  }

  /**
   * double if either is double, else float if either is float, else long if either is long, else
   * int. Two booleans give boolean (the operand type of a boolean {@code & | ^}); any other pair
   * with a non-numeric side gives null.
   */
  public static JavaType applyBinaryPromotion(JavaType left, JavaType right, JdkVersion jdk) {
    PrimitiveType one = toPrimitive(left, jdk);
    PrimitiveType two = toPrimitive(right, jdk);
    if (one == null || two == null) {
      return null;
    }
    if (one.primCode == 0 && two.primCode == 0) {
      return one;
    }
    if (!one.isNumeric() || !two.isNumeric()) {
      return null;
    }
    // From long on, the wider of the two; below long, int.
    return PrimitiveType.getPrimitiveType(Math.max(4, Math.max(one.primCode, two.primCode)));
  }

  private static PrimitiveType toPrimitive(JavaType type, JdkVersion jdk) {
    if (type == null) {
      return null;
    }
    if (type instanceof PrimitiveType) {
      return (PrimitiveType) type;
    }
    if (type.isPrimitive()) {
      return PrimitiveType.lookupPrimitive(type.getRawName());
    }
    return PrimitiveType.applyUnboxingConversion(type, jdk);
  }
}
