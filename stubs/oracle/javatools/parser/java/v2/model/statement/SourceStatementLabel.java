/*
 * Stand-in for the host library's SourceStatementLabel, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.model.statement;

import oracle.javatools.parser.java.v2.model.SourceElement;

public interface SourceStatementLabel extends SourceElement {
  String getName();
}
