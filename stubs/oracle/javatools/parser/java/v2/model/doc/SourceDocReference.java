/*
 * Stand-in for the host library's SourceDocReference, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.model.doc;

public interface SourceDocReference extends SourceDocElement {
  String getNormalizedText();
  String getPackageName();
}
