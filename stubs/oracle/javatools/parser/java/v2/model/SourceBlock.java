/*
 * Stand-in for the host library's SourceBlock, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.model;

import java.util.Collection;
import java.util.List;

public interface SourceBlock extends SourceElement {
  List<SourceClass> getLocalClasses();
  Collection<SourceLocalVariable> getLocalVariables();
}
