/*
 * Stand-in for the host library's JavaFile, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.model;

import java.util.Collection;

public interface JavaFile extends JavaElement {
  String getPackageName();
  JavaPackage getPackage();
  Collection<JavaClass> getClasses();
  JavaClass getPrimaryClass();
  JavaClass getClass(String name);
}
