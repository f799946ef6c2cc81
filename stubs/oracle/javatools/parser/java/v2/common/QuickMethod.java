/*
 * Stand-in for the host library's QuickMethod, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.common;

import java.util.Collection;

import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaVariable;

public class QuickMethod {
  public static JavaMethod createMethod(JavaClass owner, char modifiers, JavaType returnType,
      String name, Collection<JavaVariable> parameters, Collection<JavaType> exceptions) {
    throw new UnsupportedOperationException();
  }
}
