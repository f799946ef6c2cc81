/*
 * Stand-in for the host library's SourceClassBody, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.model;

import java.util.Collection;
import java.util.List;

public interface SourceClassBody extends SourceElement {
  List<SourceMember> getSourceMembers();
  Collection<SourceMemberVariable> getSourceMemberVariables();
  List<SourceEnumConstant> getSourceEnumConstants();
  List<SourceFieldDeclaration> getSourceFieldDeclarations();
  List<SourceMethod> getSourceMethods();
  List<SourceMethod> getSourceConstructors();
  List<SourceClass> getSourceClasses();
  List<SourceClassInitializer> getSourceInitializers();
}
