/*
 * Stand-in for the host library's SourceExpression, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.model.expression;

import java.util.List;
import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.SourceElement;

public interface SourceExpression extends SourceElement, JavaHasType {
  SourceExpression getOperandAt(int index);
  JavaHasType getResolvedObject();
  Object getConstantValue();
  SourceExpression getFirstOperand();
  int getOperatorCode();
  int getOperandCount();
  List<SourceExpression> getOperands();
  int getExpressionCode();
  SourceExpression getSecondOperand();
}
