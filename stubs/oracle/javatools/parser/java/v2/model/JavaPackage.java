/*
 * Stand-in for the host library's JavaPackage, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.model;

import java.util.Collection;

public interface JavaPackage extends JavaHasName {
  Collection<JavaClass> getDeclaredClasses();
  boolean exists();
  Collection getPackages();
}
