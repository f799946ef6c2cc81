/*
 * Represents a type variable, built either from its declaring TypeParameterElement or from a bare
 * TypeVariable mirror, and holds the class or method that owns it. The constructor used decides
 * where bounds come from: the parameter element gives the declared bounds, while a bare mirror
 * gives only its upper bound. The name comes from the element. Descriptors, signatures, erasure
 * and identifiers are delegated to CommonUtilities, and the source counterpart is found by
 * matching the name among the owner's source type parameters.
 */
package oracle.jdevimpl.javacjot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.lang.model.element.Element;
import javax.lang.model.element.TypeParameterElement;
import javax.lang.model.type.IntersectionType;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.type.TypeVariable;

import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.common.QuickUnresolvedType;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaMember;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaTypeVariable;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceMethod;
import oracle.javatools.parser.java.v2.model.SourceTypeParameter;
import oracle.javatools.parser.java.v2.model.UnresolvedType;

class JavacJavaTypeVariable
  extends JavacJavaType
  implements JavaTypeVariable
{
  JavacJavaTypeVariable(TypeParameterElement typeParameter, JavacFile javacFile, JavaMember owner)
  {
    super(typeParameter.asType(), javacFile);
    this.typeParameter = typeParameter;
    this.owner = owner;
  }
  
  /**
   * Leaves typeParameter null, so getElement, getBounds and getUnresolvedBounds take their
   * mirror-based paths.
   */
  JavacJavaTypeVariable(TypeVariable typeVariable, JavacFile javacFile, JavaMember owner)
  {
    super(typeVariable, javacFile);
    this.owner = owner;
  }
  
  public int getElementKind()
  {
    return 10;
  }
  
  /**
   * Prefers the stored parameter element; without it, falls back to asElement on the mirror.
   */
  Element getElement()
  {
    if (this.typeParameter != null) {
      return this.typeParameter;
    }
    return super.getElement();
  }
  
  /**
   * The parameter-element path drops java.lang.Object, so an unbounded <T> gives an empty list and
   * <T extends Number & Runnable> gives two entries. The mirror path below applies no such filter.
   */
  public Collection<JavaType> getBounds()
  {
    if (this.typeParameter != null)
    {
      List<? extends TypeMirror> boundMirrors = this.typeParameter.getBounds();
      List<JavaType> bounds = new ArrayList<JavaType>(boundMirrors.size());
      for (TypeMirror boundMirror : boundMirrors)
      {
        JavaType bound = this.javacFile.getJavaType(boundMirror, this);
        if ((bound != null) && (!bound.getRawName().equals("java.lang.Object"))) {
          bounds.add(bound);
        }
      }
      return bounds;
    }
    // Without the parameter element only the upper bound is available, returned as one entry, or
    // as its members when it is an intersection.
    TypeVariable typeVariable = (TypeVariable)this.typeMirror;
    TypeMirror upperBound = typeVariable.getUpperBound();
    List<JavaType> bounds = new ArrayList<JavaType>(1);
    for (TypeMirror bound : upperBound instanceof IntersectionType
        ? ((IntersectionType)upperBound).getBounds() : List.of(upperBound)) {
      JavaType javaType = this.javacFile.getJavaType(bound, this);
      if (javaType != null) {
        bounds.add(javaType);
      }
    }
    return bounds;
  }
  
  /**
   * Keeps raw names only. Unlike getBounds, java.lang.Object is not dropped here, and on the
   * mirror path an intersection upper bound is passed to getJavaType as a single mirror rather
   * than split into its members.
   */
  public Collection<UnresolvedType> getUnresolvedBounds()
  {
    if (this.typeParameter != null)
    {
      List<? extends TypeMirror> boundMirrors = this.typeParameter.getBounds();
      List<UnresolvedType> bounds = new ArrayList<UnresolvedType>(boundMirrors.size());
      for (TypeMirror boundMirror : boundMirrors)
      {
    	  JavaType javaType = this.javacFile.getJavaType(boundMirror, this);
          if (javaType != null) {
            bounds.add(QuickUnresolvedType.createUnresolvedType(javaType.getRawName()));
          }
      }
      return bounds;
    }
    TypeVariable typeVariable = (TypeVariable)this.typeMirror;
    TypeMirror upperBound = typeVariable.getUpperBound();
    List<UnresolvedType> bounds = new ArrayList<UnresolvedType>(1);
    JavaType javaType = this.javacFile.getJavaType(upperBound, this);
    if (javaType != null) {
      bounds.add(QuickUnresolvedType.createUnresolvedType(javaType.getRawName()));
    }
    return bounds;
  }
  
  public JavaMember getOwningMember()
  {
    return this.owner;
  }
  
  public JavaElement getOwner()
  {
    return this.owner;
  }
  
  /**
   * "<unknown>" is the fallback when the mirror has no element. getVMName reuses this name, so a
   * variable's VM name is its simple name, such as "T".
   */
  public String getName()
  {
    Element element = this.javacFile.getTypes().asElement(this.typeMirror);
    if (element != null) {
      return element.getSimpleName().toString();
    }
    return "<unknown>";
  }
  
  /**
   * A variable owned by a method reports that method's class; a null owner gives null.
   */
  public JavaClass getOwningClass()
  {
    JavaMember owningMember = getOwningMember();
    if (owningMember instanceof JavaMethod) {
      return owningMember.getOwningClass();
    }
    if (owningMember instanceof JavaClass) {
      return (JavaClass)owningMember;
    }
    return null;
  }
  
  public String getDescriptor()
  {
    return CommonUtilities.getDescriptor(this);
  }
  
  public String getSignature()
  {
    return CommonUtilities.getSignature(this);
  }
  
  public String getTypeSignature()
  {
    return CommonUtilities.getTypeSignature(this);
  }
  
  /**
   * Takes the first source type parameter whose name matches. Null is returned when there is no
   * owner, the owner has no source element, the source element is neither a class nor a method, or
   * no name matches.
   */
  public SourceTypeParameter getSourceElement()
  {
    if (this.owner != null)
    {
      SourceElement ownerSourceElement = this.owner.getSourceElement();
      if (ownerSourceElement != null)
      {
        List<SourceTypeParameter> typeParams = null;
        if (ownerSourceElement instanceof SourceClass) {
          typeParams = ((SourceClass)ownerSourceElement).getSourceTypeParameters();
        } else if (ownerSourceElement instanceof SourceMethod) {
          typeParams = ((SourceMethod)ownerSourceElement).getSourceTypeParameters();
        }
        if (typeParams != null)
        {
          String name = getName();
          for (SourceTypeParameter typeParam : typeParams) {
            if (name.equals(typeParam.getName())) {
              return typeParam;
            }
          }
        }
      }
    }
    return null;
  }
  
  public JavaClass getTypeErasure()
  {
    return CommonUtilities.getTypeErasure(this);
  }
  
  public String getUniqueIdentifier()
  {
    return CommonUtilities.getUniqueIdentifier(this);
  }
  
  public boolean isExported()
  {
    return false;
  }
  
  public String getVMName()
  {
    return getName();
  }
  
  public JavaType getSuperclass()
  {
    // The cast holds for both constructors, because a TypeParameterElement's asType is its
    // TypeVariable.
    TypeVariable typeVariable = (TypeVariable) this.typeMirror;
    // An interface upper bound, such as T extends Comparable<T>, yields java.lang.Object as the
    // superclass; of an intersection bound the first member counts, which is the class if any.
    TypeMirror upperBound = typeVariable.getUpperBound();
    if (upperBound instanceof IntersectionType) {
      upperBound = ((IntersectionType) upperBound).getBounds().get(0);
    }
    JavacJavaType javacJavaType = this.javacFile.getJavacJavaClass(upperBound);
    if ((javacJavaType != null) && (!javacJavaType.isInterface())) {
      return javacJavaType;
    }
    // Also reached when the upper bound cannot be wrapped at all.
    return this.javacFile.getJavaType("java.lang.Object");
  }
  
  /**
   * Goes through getSuperclass, so an interface-bounded variable gives java.lang.Object.
   */
  public UnresolvedType getUnresolvedSuperclass()
  {
    return getSuperclass().getUnresolvedType();
  }
  
  public JavaProvider getProvider()
  {
    return this.javacFile.getProvider();
  }
  
  public JavaType getQualifyingType()
  {
    return null;
  }
  
  /**
   * There is no qualifying type to keep, so the argument is ignored.
   */
  public void setQualifyingType(JavaType qualifyingType) {}
  
  private TypeParameterElement typeParameter;
  /**
   * May be null, in which case getOwningClass and getSourceElement return null.
   */
  private JavaMember owner;
}
