/*
 * Stand-in for the host library's SourceClass, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.model;

import java.util.Collection;
import java.util.List;

public interface SourceClass extends SourceMember, JavaClass {
  List<SourceClass> getSourceClasses();
  SourceClass getSourceClass(String name);
  SourceMethod getSourceMethod(String name, JavaType[] targetTypes);
  SourceFieldVariable getSourceFieldVariable(String name);
  SourceMethod getSourceConstructor(JavaType[] targetTypes);
  List<SourceMethod> getSourceConstructors();
  Collection<SourceMethod> getSourceMethods(String name);
  List<SourceTypeParameter> getSourceTypeParameters();
}
