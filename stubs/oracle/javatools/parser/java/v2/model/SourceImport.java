/*
 * Stand-in for the host library's SourceImport, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.model;

public interface SourceImport extends SourceElement {
  String getName();
  boolean isStatic();
  JavaClass getQualifyingType();
  boolean isUsed();
}
