/*
 * Stand-in for the host library's SourceForStatement, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.model.statement;

import java.util.List;
import oracle.javatools.parser.java.v2.model.SourceLocalVariable;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceListExpression;

public interface SourceForStatement extends SourceStatement {
  List<SourceLocalVariable> getForVariables();
  SourceListExpression getForInitializationList();
  List<SourceExpression> getForInitializations();
  SourceListExpression getForUpdateList();
  List<SourceExpression> getForUpdates();
}
