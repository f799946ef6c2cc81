/*
 * Stand-in for the host library's QuickMethod, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.javatools.parser.java.v2.model.JavaAnnotation;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaFile;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaTypeVariable;
import oracle.javatools.parser.java.v2.model.JavaVariable;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.UnresolvedType;

/**
 * A method that exists only in the model, such as a public method of Object grafted onto an
 * interface: an ordinary, non-generic, fixed-arity method of the given owner.
 */
public class QuickMethod implements JavaMethod {
  private final JavaClass owner;
  private final int modifiers;
  private final JavaType returnType;
  private final String name;
  private final Collection<JavaVariable> parameters;
  private final Collection<JavaType> exceptions;

  private QuickMethod(JavaClass owner, int modifiers, JavaType returnType, String name,
      Collection<JavaVariable> parameters, Collection<JavaType> exceptions) {
    this.owner = owner;
    this.modifiers = modifiers;
    this.returnType = returnType;
    this.name = name;
    this.parameters = parameters != null ? parameters : Collections.<JavaVariable>emptyList();
    this.exceptions = exceptions != null ? exceptions : Collections.<JavaType>emptyList();
  }

  public static JavaMethod createMethod(JavaClass owner, char modifiers, JavaType returnType,
      String name, Collection<JavaVariable> parameters, Collection<JavaType> exceptions) {
    return new QuickMethod(owner, modifiers, returnType, name, parameters, exceptions);
  }

  public String getName() {
    return name;
  }

  public int getModifiers() {
    return modifiers;
  }

  public boolean isPublic() {
    return (modifiers & 1) != 0;
  }

  public boolean isPrivate() {
    return (modifiers & 2) != 0;
  }

  public boolean isStatic() {
    return (modifiers & 8) != 0;
  }

  public boolean isFinal() {
    return (modifiers & 0x10) != 0;
  }

  public boolean isSynthetic() {
    return (modifiers & 0x1000) != 0;
  }

  public JavaClass getOwningClass() {
    return owner;
  }

  public JavaElement getOwner() {
    return owner;
  }

  public JavaFile getFile() {
    return owner != null ? owner.getFile() : null;
  }

  public int getElementKind() {
    return 8;
  }

  public String getUniqueIdentifier() {
    return CommonUtilities.getUniqueIdentifier(this);
  }

  public JavaType[] getParameterTypes() {
    return CommonUtilities.getParameterTypes(this);
  }

  public Collection<JavaVariable> getParameters() {
    return new ArrayList<JavaVariable>(parameters);
  }

  public boolean isConstructor() {
    return false;
  }

  public boolean isVarargs() {
    return false;
  }

  public JavaType getReturnType() {
    return returnType;
  }

  public JavaType getResolvedType() {
    return returnType;
  }

  public UnresolvedType getUnresolvedType() {
    return QuickUnresolvedType.createUnresolvedType(returnType);
  }

  public Collection<JavaType> getExceptions() {
    return new ArrayList<JavaType>(exceptions);
  }

  public Object getDefaultValue() {
    return null;
  }

  public Collection<JavaTypeVariable> getTypeParameters() {
    return Collections.emptyList();
  }

  public JavaTypeVariable getTypeParameter(String name) {
    return null;
  }

  public Collection<JavaAnnotation> getDeclaredAnnotations() {
    return Collections.emptyList();
  }

  public SourceElement getSourceElement() {
    return null;
  }

  public boolean isSourceElement() {
    return false;
  }

  public boolean isDeprecated() {
    return false;
  }

  public boolean isHidden() {
    return false;
  }

  public String printCompiledInfo() {
    return toString();
  }

  @Override
  public String toString() {
    return name + CommonUtilities.getDescriptor(this);
  }
}
