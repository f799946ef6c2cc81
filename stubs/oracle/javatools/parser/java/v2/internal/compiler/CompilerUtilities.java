/*
 * Stand-in for the host library's CompilerUtilities, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.internal.compiler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.model.JavaType;

public class CompilerUtilities {
  /**
   * An approximation of the least upper bound (JLS 4.10.4) of two reference types: the first of
   * their nearest common erased supertypes, looking at the superclass chain of {@code a} before its
   * interfaces, and java.lang.Object when there is none. When one type is a subtype of the other,
   * the other; a null type gives the other one.
   */
  public static JavaType leastUpperBound(JavaProvider provider, JavaType a, JavaType b) {
    if (a == null || b == null) {
      return a == null ? b : a;
    }
    if (a.isSubtypeOf(b)) {
      return b;
    }
    if (b.isSubtypeOf(a)) {
      return a;
    }
    // The erased supertypes of a that are also supertypes of b, breadth first.
    List<JavaType> common = new ArrayList<JavaType>();
    Set<String> seen = new HashSet<String>();
    Deque<JavaType> queue = new ArrayDeque<JavaType>();
    queue.add(a);
    while (!queue.isEmpty()) {
      JavaType type = queue.remove();
      List<JavaType> supertypes = new ArrayList<JavaType>();
      if (type.getSuperclass() != null) {
        supertypes.add(type.getSuperclass());
      }
      if (type.getInterfaces() != null) {
        supertypes.addAll(type.getInterfaces());
      }
      for (JavaType supertype : supertypes) {
        JavaType erased = supertype.getTypeErasure();
        if (erased == null) {
          erased = supertype;
        }
        if (seen.add(erased.getRawName())) {
          queue.add(supertype);
          if (b.isSubtypeOf(erased)) {
            common.add(erased);
          }
        }
      }
    }
    // The first one that no other common supertype is below.
    for (JavaType candidate : common) {
      boolean minimal = true;
      for (JavaType other : common) {
        if (other != candidate && other.isSubtypeOf(candidate)) {
          minimal = false;
          break;
        }
      }
      if (minimal) {
        return candidate;
      }
    }
    return provider != null ? provider.getClass("java.lang.Object") : null;
  }
}
