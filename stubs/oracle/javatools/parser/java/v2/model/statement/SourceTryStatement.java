/*
 * Stand-in for the host library's SourceTryStatement, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.model.statement;

import java.util.List;
import oracle.javatools.parser.java.v2.model.SourceLocalVariableDeclaration;

public interface SourceTryStatement extends SourceStatement {
  List<SourceLocalVariableDeclaration> getResourceVariables();
  boolean hasResourceVariables();
}
