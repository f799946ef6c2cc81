/*
 * Stand-in for the host library's CompilerUtilities, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.internal.compiler;

import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.model.JavaType;

public class CompilerUtilities {
  public static JavaType leastUpperBound(JavaProvider provider, JavaType a, JavaType b) {
    throw new UnsupportedOperationException();
  }
}
