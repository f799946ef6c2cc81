/*
 * Stand-in for the host library's SourceMethodReferenceExpression, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.model.expression;

import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.JavaMethod;

public interface SourceMethodReferenceExpression extends SourceExpression {
  String getMethodName();
  JavaHasType getResolvedLhs();
  JavaMethod getResolvedMethod();
}
