/*
 * Stand-in for the host library's JavaAnnotation, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.model;

import java.util.Map;

public interface JavaAnnotation extends JavaHasType {
  JavaType getAnnotationType();
  Map<String, Object> getArguments();
}
