/*
 * Stand-in for the host library's JavaElement, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.model;

public interface JavaElement {
  int getElementKind();
  JavaFile getFile();
  JavaElement getOwner();
  String printCompiledInfo();
  int getModifiers();
  SourceElement getSourceElement();
  boolean isDeprecated();
  boolean isHidden();
  boolean isFinal();
  boolean isSynthetic();
  boolean isSourceElement();
}
