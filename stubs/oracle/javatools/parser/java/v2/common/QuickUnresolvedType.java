/*
 * Stand-in for the host library's QuickUnresolvedType, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.common;

import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.UnresolvedType;

/**
 * Unresolved types that only hold the name they were written with.
 */
public class QuickUnresolvedType implements UnresolvedType {
  private final String name;

  private QuickUnresolvedType(String name) {
    this.name = name;
  }

  public static UnresolvedType createUnresolvedType(String name) {
    return new QuickUnresolvedType(name);
  }

  public static UnresolvedType createUnresolvedType(JavaType type) {
    return new QuickUnresolvedType(type != null ? type.getQualifiedName() : null);
  }

  @Override
  public String toString() {
    return name;
  }
}
