/*
 * Stand-in for the host library's SourceLambdaExpression, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.model.expression;

import java.util.List;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceLambdaParameter;

public interface SourceLambdaExpression extends SourceExpression {
  List<SourceLambdaParameter> getFormalParameters();
  SourceElement getBody();
}
