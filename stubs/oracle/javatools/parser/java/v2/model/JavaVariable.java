/*
 * Stand-in for the host library's JavaVariable, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.model;

import java.util.Collection;

public interface JavaVariable extends JavaHasType, JavaHasName {
  boolean isVarargs();
  Object getConstantValue();
  Collection<JavaAnnotation> getDeclaredAnnotations();
}
