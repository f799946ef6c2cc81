/*
 * Stand-in for the host library's SourceFormalParameterList, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.model;

import java.util.List;

public interface SourceFormalParameterList extends SourceElement {
  List<SourceVariable> getSourceParameters();
}
