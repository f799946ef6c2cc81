/*
 * Presents a javac VariableElement for a class member as a JavaField. An optional TypeMirror, when
 * set, gives the field's type as seen through one parameterization. Type, name, constant and
 * modifier queries read the javac element, while the descriptor, signature and identifier strings
 * come from CommonUtilities applied to this object. A non-null sourceMemberVariable takes
 * precedence for the source element, file and deprecation; otherwise the source field is looked up
 * by name in the owner's source class.
 */
package oracle.jdevimpl.javacjot;

import javax.lang.model.element.ElementKind;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.TypeMirror;

import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.common.QuickUnresolvedType;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaField;
import oracle.javatools.parser.java.v2.model.JavaFile;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceMemberVariable;
import oracle.javatools.parser.java.v2.model.UnresolvedType;

class JavacJavaField
  extends JavacJavaVariable
  implements JavaField
{
  /**
   * type may be null, and then the element's declared type is used.
   */
  JavacJavaField(VariableElement element, TypeMirror type, JavacJavaClass owner, JavacFile javacFile)
  {
    super(element, type, owner, javacFile);
  }

  @Override
  public int getElementKind()
  {
    return 5;
  }

  public boolean isEnumConstant()
  {
    return element.getKind() == ElementKind.ENUM_CONSTANT;
  }

  public String getDescriptor()
  {
    return CommonUtilities.getDescriptor(this);
  }

  public String getSignature()
  {
    return CommonUtilities.getSignature(this);
  }

  /**
   * Same element, owner and context with the supplied type dropped, so getResolvedType falls back
   * to the declared type.
   */
  public JavaField getFieldErasure()
  {
    return new JavacJavaField(element, null, (JavacJavaClass)owner, javacFile);
  }

  public JavaClass getOwningClass()
  {
    return (JavaClass)owner;
  }

  public String getUniqueIdentifier()
  {
    return CommonUtilities.getUniqueIdentifier(this);
  }

  /**
   * Prefers the supplied mirror. For example, if it is String for a field declared as T, String is
   * resolved, while the erasure resolves T itself.
   */
  @Override
  public JavaType getResolvedType()
  {
    JavacFile javacFile = getJavacFile();
    if (type != null)
    {
      return javacFile.getJavaType(type, this);
    }
    return javacFile.getJavaType(element.asType(), this);
  }

  /**
   * Always starts from the declared type, not the supplied one, and keeps only its raw name, so
   * type arguments are dropped. Null when javac gives no JavaType.
   */
  @Override
  public UnresolvedType getUnresolvedType()
  {
    JavaType javaType = getJavacFile().getJavaType(element.asType(), this);
    if (javaType != null)
    {
      return QuickUnresolvedType.createUnresolvedType(javaType.getRawName());
    }
    return null;
  }

  @Override
  public String getName()
  {
    return element.getSimpleName().toString();
  }

  /**
   * An enum constant reports itself as its value. Other fields return javac's compile-time
   * constant, which is null for non-constant fields.
   */
  @Override
  public Object getConstantValue()
  {
    if (isEnumConstant())
    {
      return this;
    }
    return element.getConstantValue();
  }

  public int getModifiers()
  {
    return JavacHasModifiers.getModifiers(element.getModifiers());
  }

  /**
   * When set, it overrides the lookups in getSourceElement, getFile and isDeprecated. It is
   * package-visible, so other classes in this package can assign it.
   */
  SourceMemberVariable sourceMemberVariable;
  
  @Override
  public SourceMemberVariable getSourceElement()
  {
    if (sourceMemberVariable != null)
    {
      return sourceMemberVariable;
    }
    if (owner != null)
    {
      SourceElement ownerSourceElement = owner.getSourceElement();
      if (ownerSourceElement != null)
      {
        // Assumes the owner's source element is a SourceClass. The lookup uses the simple name and
        // runs again on every call.
        return ((SourceClass)ownerSourceElement).getSourceFieldVariable(getName());
      }
    }
    return null;
  }
  
  @Override
  public JavaFile getFile()
  {
    if (sourceMemberVariable !=  null)
    {
      return sourceMemberVariable.getOwningSourceFile();
    }
    return super.getFile();
  }
  
  @Override
  public boolean isDeprecated()
  {
    if (sourceMemberVariable != null)
    {
      return sourceMemberVariable.isDeprecated();
    }
    return super.isDeprecated();
  }

}
