/*
 * Stand-in for the host library's CallerContext, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaPackage;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceElement;

/**
 * What a name, method or constructor means at one place in the source, and which names are
 * visible there. Source elements hand one out through createContext; it holds no logic itself.
 */
public abstract class CallerContext {
  /**
   * What to list: the bits of input are 1 methods, 2 packages, 4 types, 8 fields and variables.
   */
  public static class InputOptions {
    public int input = 0xf;
    public Filter filter;
  }

  /**
   * Decides whether a listed element is kept.
   */
  public interface Filter {
    boolean accepts(JavaElement element);
  }

  /**
   * The listed elements.
   */
  public static class Output {
    public final List<Object> all = new ArrayList<Object>();
  }

  public abstract SourceElement getSourceScope();

  public abstract JavaType resolveTypeName(String name);

  public abstract JavaType resolveTypeName(JavaHasType lhs, String name);

  public abstract JavaHasType resolveExpressionName(String name);

  public abstract JavaHasType resolveExpressionName(JavaHasType lhs, String name);

  public abstract JavaHasType resolveAmbiguousName(String name);

  public abstract JavaHasType resolveAmbiguousName(JavaHasType lhs, String name);

  public abstract JavaMethod resolveMethod(JavaHasType lhs, String name, JavaType[] typeArguments,
      JavaHasType[] arguments, JavaType[] argumentTypes);

  public abstract JavaMethod resolveConstructor(JavaType target, JavaType[] typeArguments,
      JavaHasType[] arguments, JavaType[] argumentTypes);

  public abstract Output listNames(JavaPackage lhs, InputOptions options);

  public abstract Output listNames(JavaHasType lhs, InputOptions options);

  public abstract Output listMethods(JavaHasType lhs, String name, JavaType[] typeArguments,
      InputOptions options);

  public abstract boolean isCompatibleMethodReference(SourceElement scope, JavaHasType lhs,
      List<JavaType> typeArguments, String methodName, JavaType functionalInterface);

  protected abstract Collection<JavaMethod> getDeclaredMethodsImpl(JavaType targetType,
      String targetName);
}
