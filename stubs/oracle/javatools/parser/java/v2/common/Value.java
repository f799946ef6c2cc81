/*
 * Stand-in for the host library's Value, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.common;

import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaFile;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.UnresolvedType;
import oracle.javatools.parser.java.v2.model.expression.CompiledTmpVariable;

/**
 * A value of a type that has no source: the "this" value of a type, for one.
 */
public class Value implements CompiledTmpVariable {
  private final JavaType type;

  private Value(JavaType type) {
    this.type = type;
  }

  public static CompiledTmpVariable createValue(JavaType type) {
    return new Value(type);
  }

  public JavaType getResolvedType() {
    return type;
  }

  public UnresolvedType getUnresolvedType() {
    return QuickUnresolvedType.createUnresolvedType(type);
  }

  public int getElementKind() {
    return 0;
  }

  public JavaFile getFile() {
    return null;
  }

  public JavaElement getOwner() {
    return null;
  }

  public String printCompiledInfo() {
    return toString();
  }

  public int getModifiers() {
    return 0;
  }

  public SourceElement getSourceElement() {
    return null;
  }

  public boolean isDeprecated() {
    return false;
  }

  public boolean isHidden() {
    return false;
  }

  public boolean isFinal() {
    return false;
  }

  public boolean isSynthetic() {
    return false;
  }

  public boolean isSourceElement() {
    return false;
  }

  @Override
  public String toString() {
    return "value of " + type;
  }
}
