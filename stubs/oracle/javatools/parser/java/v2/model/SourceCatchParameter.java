/*
 * Stand-in for the host library's SourceCatchParameter, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.model;

import java.util.List;

public interface SourceCatchParameter extends SourceFormalParameter {
  List<SourceTypeReference> getSourceTypes();
}
