/*
 * Stand-in for the host library's SourceDocTag, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.model.doc;

public interface SourceDocTag extends SourceDocHasDescription {
  String getName();
  SourceDocReference getReference();
  boolean isException();
  boolean isReference();
}
