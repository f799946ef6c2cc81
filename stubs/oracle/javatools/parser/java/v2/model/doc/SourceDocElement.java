/*
 * Stand-in for the host library's SourceDocElement, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.model.doc;

import oracle.javatools.parser.java.v2.model.SourceElement;

public interface SourceDocElement extends SourceElement {
  String getDocText();
  boolean isBlank();
}
