/*
 * Stand-in for the host library's ConstantExpressionEvaluator, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.internal.compiler;

import oracle.javatools.parser.java.v2.model.expression.SourceExpression;

public class ConstantExpressionEvaluator {
  public static Object evaluateUnconstrained(SourceExpression expression) {
    throw new UnsupportedOperationException();
  }
}
