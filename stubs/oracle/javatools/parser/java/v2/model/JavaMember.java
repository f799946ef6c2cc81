/*
 * Stand-in for the host library's JavaMember, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.model;

import java.util.Collection;

public interface JavaMember extends JavaHasName {
  boolean isStatic();
  JavaClass getOwningClass();
  boolean isPublic();
  boolean isPrivate();
  String getUniqueIdentifier();
  Collection<JavaAnnotation> getDeclaredAnnotations();
}
