/*
 * Stand-in for the host library's JavaMethod, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.model;

import java.util.Collection;

public interface JavaMethod extends JavaMember, JavaIsGeneric, JavaHasType {
  JavaType[] getParameterTypes();
  boolean isConstructor();
  Collection<JavaVariable> getParameters();
  boolean isVarargs();
  JavaType getReturnType();
  Collection<JavaType> getExceptions();
  Object getDefaultValue();
}
