/*
 * Wraps a VariableElement as a JavaVariable, holding an optional type mirror that takes precedence
 * over the element's declared type, and the enclosing wrapper as owner. Name, modifiers and
 * constant value are read straight from the element, and subclasses supply the element kind.
 */
package oracle.jdevimpl.javacjot;

import javax.lang.model.element.Element;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.TypeMirror;

import oracle.javatools.parser.java.v2.common.QuickUnresolvedType;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaVariable;
import oracle.javatools.parser.java.v2.model.UnresolvedType;

abstract class JavacJavaVariable
  extends JavacJavaElement
  implements JavaVariable
{
  JavacJavaVariable(VariableElement element, TypeMirror type, JavacJavaElement owner, JavacFile javacFile)
  {
    this.element = element;
    this.type = type;
    this.owner = owner;
    this.javacFile = javacFile;
  }
  
  JavacFile getJavacFile()
  {
    return this.javacFile;
  }
  
  Element getElement()
  {
    return this.element;
  }
  
  public boolean isVarargs()
  {
    return false;
  }
  
  public Object getConstantValue()
  {
    return this.element.getConstantValue();
  }
  
  public abstract int getElementKind();
  
  public JavaElement getOwner()
  {
    return this.owner;
  }
  
  /**
   * A non-null type wins over element.asType(), for both the resolved and the unresolved type.
   */
  public JavaType getResolvedType()
  {
    JavacFile javacFile = getJavacFile();
    if (this.type != null) {
      return javacFile.getJavaType(this.type, this);
    }
    return javacFile.getJavaType(this.element.asType(), this);
  }
  
  /**
   * Built from the mirror's toString text, so type arguments stay in the name, as in
   * "java.util.List<java.lang.String>". java.lang.Object is used only when asType returns null.
   */
  public UnresolvedType getUnresolvedType()
  {
    if (this.type != null) {
      return QuickUnresolvedType.createUnresolvedType(this.type.toString());
    }
    TypeMirror asType = this.element.asType();
    if (asType != null) {
      return QuickUnresolvedType.createUnresolvedType(asType.toString());
    }
    return QuickUnresolvedType.createUnresolvedType("java.lang.Object");
  }
  
  public String getName()
  {
    return this.element.getSimpleName().toString();
  }
  
  public int getModifiers()
  {
    return JavacHasModifiers.getModifiers(this.element.getModifiers());
  }
  
  protected VariableElement element;
  protected TypeMirror type;
  protected JavacJavaElement owner;
  protected JavacFile javacFile;
}
