/*
 * Stand-in for the host library's ConstantExpressionEvaluator, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.internal.compiler;

import java.util.List;

import oracle.javatools.parser.java.v2.common.PrimitiveType;
import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaVariable;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceLiteralExpression;
import oracle.javatools.parser.java.v2.scanner.LexerLiteral;

/**
 * Folds the constant expressions of the Java language (JLS 15.29) over the source model. Values
 * are boxed (Integer for int, Byte for byte, ..., String); null means "not a constant". The
 * operands' values come from their own getConstantValue().
 */
public class ConstantExpressionEvaluator {
  public static Object evaluateUnconstrained(SourceExpression expression) {
    if (expression == null) {
      return null;
    }
    int code = expression.getExpressionCode();
    List<SourceExpression> operands = expression.getOperands();
    switch (code) {
    case 27: {
      LexerLiteral literal = ((SourceLiteralExpression) expression).getLiteral();
      return literal != null ? constant(literal.getConstantValue()) : null;
    }
    case 38:
      return operands.size() == 1 ? valueOf(operands.get(0)) : null;
    case 19:
    case 53:
      return variableValue(expression.getResolvedObject());
    case 55:
      // The target type is operand 0, the operand 1.
      return operands.size() == 2 ? convert(valueOf(operands.get(1)), expression.getResolvedType())
          : null;
    case 15: {
      if (operands.size() != 3) {
        return null;
      }
      Object condition = valueOf(operands.get(0));
      Object whenTrue = valueOf(operands.get(1));
      Object whenFalse = valueOf(operands.get(2));
      if (!(condition instanceof Boolean) || whenTrue == null || whenFalse == null) {
        return null;
      }
      Object value = (Boolean) condition ? whenTrue : whenFalse;
      JavaType type = expression.getResolvedType();
      return type != null ? convert(value, type) : value;
    }
    case 9:
    case 37:
    case 41:
    case 44:
      return operands.size() == 1 ? unary(code, valueOf(operands.get(0))) : null;
    case 1:
    case 3:
    case 7:
    case 10:
    case 12:
    case 17:
    case 20:
    case 21:
    case 22:
    case 25:
    case 28:
    case 30:
    case 31:
    case 33:
    case 35:
    case 42:
    case 43:
    case 51:
    case 56:
      return operands.size() == 2 ? binary(code, valueOf(operands.get(0)), valueOf(operands.get(1)))
          : null;
    default:
      return null;
    }
  }

  private static Object valueOf(SourceExpression operand) {
    return operand != null ? constant(operand.getConstantValue()) : null;
  }

  /** The value if it is one a constant expression can have, else null. */
  private static Object constant(Object value) {
    if (value instanceof Number || value instanceof Boolean || value instanceof Character
        || value instanceof String) {
      return value;
    }
    return null;
  }

  /**
   * The value of a constant variable: final, of a primitive type or String, with a constant
   * initializer; the value has the variable's type.
   */
  private static Object variableValue(JavaHasType resolved) {
    if (!(resolved instanceof JavaVariable) || !resolved.isFinal()) {
      return null;
    }
    JavaType type = resolved.getResolvedType();
    if (type == null) {
      return null;
    }
    return convert(constant(((JavaVariable) resolved).getConstantValue()), type);
  }

  /** Casting conversion of a constant to a primitive type or String; null for any other type. */
  private static Object convert(Object value, JavaType type) {
    if (value == null || type == null) {
      return null;
    }
    if (!type.isPrimitive()) {
      return "java.lang.String".equals(type.getRawName()) && value instanceof String ? value : null;
    }
    PrimitiveType target = PrimitiveType.lookupPrimitive(type.getRawName());
    if (target == null || target.primCode == 0) {
      return target != null && value instanceof Boolean ? value : null;
    }
    if (value instanceof Double || value instanceof Float) {
      double d = ((Number) value).doubleValue();
      switch (target.primCode) {
      case 1: return (byte) d;
      case 2: return (char) d;
      case 3: return (short) d;
      case 4: return (int) d;
      case 5: return (long) d;
      case 6: return (float) d;
      case 7: return d;
      default: return null;
      }
    }
    if (value instanceof Number || value instanceof Character) {
      long l = integral(value);
      switch (target.primCode) {
      case 1: return (byte) l;
      case 2: return (char) l;
      case 3: return (short) l;
      case 4: return (int) l;
      case 5: return l;
      case 6: return (float) l;
      case 7: return (double) l;
      default: return null;
      }
    }
    return null;
  }

  private static long integral(Object value) {
    return value instanceof Character ? (Character) value : ((Number) value).longValue();
  }

  /** The value after unary numeric promotion: Integer, Long, Float or Double; null otherwise. */
  private static Object promote(Object value) {
    if (value instanceof Character) {
      return (int) (Character) value;
    }
    if (value instanceof Byte || value instanceof Short) {
      return ((Number) value).intValue();
    }
    return value instanceof Number ? value : null;
  }

  private static Object unary(int code, Object value) {
    if (code == 41) {
      return value instanceof Boolean ? !(Boolean) value : null;
    }
    Object operand = promote(value);
    if (operand == null || code == 44) {
      return operand;
    }
    if (code == 9) {
      if (operand instanceof Integer) {
        return ~(Integer) operand;
      }
      return operand instanceof Long ? ~(Long) operand : null;
    }
    if (operand instanceof Integer) {
      return -(Integer) operand;
    }
    if (operand instanceof Long) {
      return -(Long) operand;
    }
    if (operand instanceof Float) {
      return -(Float) operand;
    }
    return -(Double) operand;
  }

  private static Object binary(int code, Object left, Object right) {
    if (left == null || right == null) {
      return null;
    }
    if (code == 1 && (left instanceof String || right instanceof String)) {
      return String.valueOf(left) + right;
    }
    if (left instanceof Boolean || right instanceof Boolean) {
      if (!(left instanceof Boolean) || !(right instanceof Boolean)) {
        return null;
      }
      boolean a = (Boolean) left;
      boolean b = (Boolean) right;
      switch (code) {
      case 3: return a && b;
      case 43: return a || b;
      case 7: return a & b;
      case 10: return a | b;
      case 12: return a ^ b;
      case 20: return a == b;
      case 42: return a != b;
      default: return null;
      }
    }
    Object a = promote(left);
    Object b = promote(right);
    if (a == null || b == null) {
      return null;
    }
    if (code == 28 || code == 51 || code == 56) {
      // The type is the promoted left operand's; only the low bits of the distance count.
      if (b instanceof Float || b instanceof Double) {
        return null;
      }
      int distance = (int) ((Number) b).longValue();
      if (a instanceof Integer) {
        int i = (Integer) a;
        return code == 28 ? i << distance : code == 51 ? i >> distance : i >>> distance;
      }
      if (a instanceof Long) {
        long l = (Long) a;
        return code == 28 ? l << distance : code == 51 ? l >> distance : l >>> distance;
      }
      return null;
    }
    if (a instanceof Double || b instanceof Double) {
      return floating(code, ((Number) a).doubleValue(), ((Number) b).doubleValue(), false);
    }
    if (a instanceof Float || b instanceof Float) {
      return floating(code, ((Number) a).floatValue(), ((Number) b).floatValue(), true);
    }
    if (a instanceof Long || b instanceof Long) {
      long x = ((Number) a).longValue();
      long y = ((Number) b).longValue();
      switch (code) {
      case 1: return x + y;
      case 31: return x - y;
      case 35: return x * y;
      case 17: return y == 0 ? null : x / y;
      case 33: return y == 0 ? null : x % y;
      case 7: return x & y;
      case 10: return x | y;
      case 12: return x ^ y;
      default: return compare(code, Long.compare(x, y));
      }
    }
    int x = (Integer) a;
    int y = (Integer) b;
    switch (code) {
    case 1: return x + y;
    case 31: return x - y;
    case 35: return x * y;
    case 17: return y == 0 ? null : x / y;
    case 33: return y == 0 ? null : x % y;
    case 7: return x & y;
    case 10: return x | y;
    case 12: return x ^ y;
    default: return compare(code, Integer.compare(x, y));
    }
  }

  /**
   * float or double arithmetic and comparison; the bitwise and logical operators give null. float
   * operands are computed in double and rounded back, which gives the float result for these
   * operators.
   */
  private static Object floating(int code, double x, double y, boolean isFloat) {
    double result;
    switch (code) {
    case 1: result = x + y; break;
    case 31: result = x - y; break;
    case 35: result = x * y; break;
    case 17: result = x / y; break;
    case 33: result = x % y; break;
    case 20: return x == y;
    case 42: return x != y;
    case 21: return x >= y;
    case 22: return x > y;
    case 25: return x <= y;
    case 30: return x < y;
    default: return null;
    }
    if (isFloat) {
      return (float) result;
    }
    return result;
  }

  /** The comparison and equality operators on integral operands; others give null. */
  private static Object compare(int code, int order) {
    switch (code) {
    case 20: return order == 0;
    case 42: return order != 0;
    case 21: return order >= 0;
    case 22: return order > 0;
    case 25: return order <= 0;
    case 30: return order < 0;
    default: return null;
    }
  }
}
