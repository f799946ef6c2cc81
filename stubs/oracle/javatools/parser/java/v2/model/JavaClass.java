/*
 * Stand-in for the host library's JavaClass, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.model;

import java.util.Set;

public interface JavaClass extends JavaType, JavaMember, JavaIsGeneric {
  SourceClass getSourceElement();
  Set<JavaType> getHierarchy();
}
