/*
 * Presents a javac ExecutableElement, either a method or a constructor, as a JavaMethod. An
 * optional ExecutableType, when set, supplies the return, parameter, thrown and type-variable
 * types as seen through one parameterization. When it is null, the declared types from the element
 * are used; getMethodErasure builds such a copy. Collections and wrappers are built fresh on each
 * call, and javac types become JavaTypes through the shared JavacFile. A set sourceMethod takes
 * precedence for the source element, file and deprecation.
 */
package oracle.jdevimpl.javacjot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.lang.model.element.AnnotationValue;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.TypeParameterElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.ExecutableType;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.type.TypeVariable;

import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.common.QuickUnresolvedType;
import oracle.javatools.parser.java.v2.model.JavaAnnotation;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaFile;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaTypeVariable;
import oracle.javatools.parser.java.v2.model.JavaVariable;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceMethod;
import oracle.javatools.parser.java.v2.model.UnresolvedType;

class JavacJavaMethod
  extends JavacJavaElement
  implements JavaMethod
{
  private ExecutableElement element;
  /**
   * Null means the declared, unparameterized view of the method.
   */
  private ExecutableType type;
  private JavacJavaClass owner;
  /**
   * Package-visible. When set, it short-circuits the source lookup, getFile and isDeprecated.
   */
  SourceMethod sourceMethod;
  private JavacFile javacFile;


  JavacJavaMethod(ExecutableElement element, ExecutableType type, JavacJavaClass owner, JavacFile javacFile)
  {
    this.element = element;
    this.type = type;
    this.owner = owner;
    this.javacFile = javacFile;
  }

  @Override
  JavacFile getJavacFile()
  {
    return javacFile;
  }

  @Override
  ExecutableElement getElement()
  {
    return element;
  }
       
  /**
   * Falls back to the element's own type, which for an executable element is an ExecutableType.
   */
  ExecutableType getType()
  {
    if (type != null)
    {
      return type;
    }
    return (ExecutableType)element.asType();
  }

  public boolean isConstructor()
  {
    return element.getKind() == ElementKind.CONSTRUCTOR;
  }

  public boolean isVarargs()
  {
    return element.isVarArgs();
  }

  public boolean isNative()
  {
    return element.getModifiers().contains(Modifier.NATIVE);
  }

  /**
   * Same element, owner and context with no supplied type, so every type query falls back to the
   * declared types.
   */
  public JavaMethod getMethodErasure()
  {
    return new JavacJavaMethod(element, null, owner, javacFile);
  }

  public JavaType getReturnType()
  {
    JavacFile javacFile = getJavacFile();
    if (type != null)
    {
      return javacFile.getJavaType(type.getReturnType(), this);
    }
    return javacFile.getJavaType(element.getReturnType(), this);
  }

  /**
   * Pairs each javac parameter element with the type at the same position in the supplied type, if
   * there is one. The running count becomes the index that the varargs test and the source
   * parameter lookup rely on.
   */
  public Collection<JavaVariable> getParameters()
  {
    List<? extends TypeMirror> types = null;

    if (type != null)
    {
      types = type.getParameterTypes();
    }
    List<? extends VariableElement> variableElements = element.getParameters();
    List<JavaVariable> params = new ArrayList<JavaVariable>(variableElements.size());
    
    int count = 0;
    for (int x = 0; x < variableElements.size(); x++)
    {
      VariableElement variableElement = variableElements.get(x);
      TypeMirror elementType = null;
      if (types != null)
      {
        elementType = types.get(x);
      }
      params.add(new JavacJavaLocalVariable(variableElement, elementType, this, count++));
    }
    return params;
  }

  /**
   * With a supplied type, its parameter mirrors are resolved directly. Otherwise each parameter
   * wrapper resolves its own declared type. Either way, the array follows parameter order.
   */
  public JavaType[] getParameterTypes()
  {
    List<JavaType> paramTypes = new ArrayList<JavaType>();
    if (type != null)
    {
      JavacFile javacFile = getJavacFile();
      List<? extends TypeMirror> typeMirrors = type.getParameterTypes();
      for (TypeMirror typeMirror : typeMirrors)
      {
        paramTypes.add(javacFile.getJavaType(typeMirror, this));
      }
    }
    else
    {
      Collection<JavaVariable> params = getParameters();
      for (Iterator<JavaVariable> iter = params.iterator(); iter.hasNext(); )
      {
        JavaVariable param = iter.next();
        paramTypes.add(param.getResolvedType());
      }
    }
    return paramTypes.toArray(new JavaType[paramTypes.size()]);
  }

  /**
   * Thrown types that javac cannot turn into a JavaType are skipped, so the result can be shorter
   * than the throws clause.
   */
  public Collection<JavaType> getExceptions()
  {
    List<? extends TypeMirror> types;
    if (this.type != null)
    {
      types = this.type.getThrownTypes();
    }
    else
    {
      types = element.getThrownTypes();
    }
    List<JavaType> throwTypes = new ArrayList<JavaType>(types.size());
    JavacFile javacFile = getJavacFile();
    // This loop variable shadows the field, which is why the field is read as this.type above.
    for (TypeMirror type : types)
    {
      JavaType clazz = javacFile.getJavaType(type, this);
      if (clazz != null)
      {
        throwTypes.add(clazz);
      }
    }
    return throwTypes;
  }

  /**
   * javac gives a default only for annotation members that declare one; otherwise this returns
   * null.
   */
  public Object getDefaultValue()
  {
    AnnotationValue annotationValue = element.getDefaultValue();
    if (annotationValue != null)
    {
      return JavacJavaAnnotation.getObject(annotationValue, this, getJavacFile());
    }
    return null;
  }

  public String getDescriptor()
  {
    return CommonUtilities.getDescriptor(this);
  }

  public String getTypeSignature()
  {
    return CommonUtilities.getTypeSignature(this);
  }

  public String getSignature()
  {
    return CommonUtilities.getSignature(this);
  }

  /**
   * If any step of mapping a foreign method to its javac counterpart fails, the result is false.
   * The comparison uses the declared types of both elements, never a supplied type.
   */
  public boolean hasSubsignatureOf(JavaMethod other)
  {
    JavacFile javacFile = getJavacFile();
    JavaMethod otherMethod = other;
    if (!(other instanceof JavacJavaMethod))
    {
      // look up the javac counterpart of a method from another model
      JavaClass otherOwningClass = other.getOwningClass();
      TypeElement otherOwnerElement = javacFile.getTypeElement(otherOwningClass.getRawName());
      if (otherOwnerElement != null)
      {
        JavacJavaClass otherOwner = javacFile.getJavacJavaClass(otherOwnerElement.asType());
        if (otherOwner != null)
        {
          otherMethod = otherOwner.getDeclaredMethod(other.getName(), other.getParameterTypes());
        }
      }
    }

    if (otherMethod instanceof JavacJavaMethod)
    {
      return javacFile.getTypes().isSubsignature((ExecutableType)this.element.asType(), (ExecutableType)((JavacJavaMethod)otherMethod).element.asType());
    }
    return false;
  }

  /**
   * Candidates are the owner's methods with this name. A differing parameter count rules one out
   * early, and javac's Elements.overrides decides the rest, judged from the owner's type element.
   * Each candidate is cast to JavacJavaMethod, so the owner must return javac-backed methods.
   */
  public Collection<JavaMethod> getOverriddenMethods()
  {
    List<JavaMethod> methods = new ArrayList<JavaMethod>();
    if (owner != null)
    {
      Collection<JavaMethod> candidates = owner.getMethods(getName());
      JavaType[] thisParameterTypes = getParameterTypes();
      TypeElement ownerTypeElement = (TypeElement)owner.getElement();
      for (JavaMethod method : candidates)
      {
        JavaType[] parameterTypes = method.getParameterTypes();
        if (parameterTypes.length == thisParameterTypes.length)
        {
          if (getJavacFile().getElements().overrides(element, ((JavacJavaMethod)method).element, ownerTypeElement))
          {
            methods.add(method);
          }
        }
      }
    }
    return methods;    
  }

  /**
   * This and the next two queries always throw UnsupportedOperationException in this model.
   */
  public Collection<JavaAnnotation> getReceiverTypeAnnotations()
  {
    throw new UnsupportedOperationException();
  }

  public Collection<JavaClass> getDeclaredAnonymousClasses()
  {
    throw new UnsupportedOperationException();
  }

  public Collection<JavaClass> getDeclaredLocalClasses()
  {
    throw new UnsupportedOperationException();
  }

  public JavaClass getOwningClass()
  {
    return owner;
  }

  public String getUniqueIdentifier()
  {
    return CommonUtilities.getUniqueIdentifier(this);
  }

  public int getElementKind()
  {
    return 8;
  }

  @Override
  public JavaFile getFile()
  {
    if (sourceMethod != null)
    {
      return sourceMethod.getOwningSourceFile();
    }
    return super.getFile();
  }
  
  public JavaElement getOwner()
  {
    return owner;
  }

  /**
   * The resolved type of a method is its return type, with the supplied type used when present.
   */
  public JavaType getResolvedType()
  {
    return getReturnType();
  }

  /**
   * Prefers the resolved return type. If javac cannot resolve it, the unresolved type is built
   * from the mirror's text; for example, a mirror printing as java.util.List<Foo> gives exactly
   * that string.
   */
  public UnresolvedType getUnresolvedType()
  {
    JavaType javaType = getReturnType();
    if (javaType != null)
    {
      return QuickUnresolvedType.createUnresolvedType(javaType);
    }
    TypeMirror typeMirror;
    if (type != null)
    {
      typeMirror = type.getReturnType();
    }
    else
    {
      typeMirror = element.getReturnType();
    }
    if (typeMirror != null)
    {
      return QuickUnresolvedType.createUnresolvedType(typeMirror.toString());
    }
    return null;
  }

  @Override
  public String getName()
  {
    return element.getSimpleName().toString();
  }


  public boolean hasTypeParameters()
  {
    return !element.getTypeParameters().isEmpty();
  }

  public Collection<JavaTypeVariable> getTypeParameters()
  {
    List<? extends TypeParameterElement> typeParams = element.getTypeParameters();
    List<JavaTypeVariable> typeVars = new ArrayList<JavaTypeVariable>(typeParams.size());
    for (TypeParameterElement typeParam : typeParams)
    {
      typeVars.add(new JavacJavaTypeVariable(typeParam, getJavacFile(), this));
    }
    return typeVars;
  }

  /**
   * Linear search by exact name over freshly built wrappers. Null when no parameter matches.
   */
  public JavaTypeVariable getTypeParameter(String name)
  {
    Collection<JavaTypeVariable> typeParams = getTypeParameters();
    for (Iterator<JavaTypeVariable> iter = typeParams.iterator(); iter.hasNext(); )
    {
      JavaTypeVariable typeParam = iter.next();
      if (typeParam.getName().equals(name))
      {
        return typeParam;
      }
    }
    return null;
  }

  /**
   * Reads the type variables of the supplied type, or of the declared type when none is supplied.
   */
  public boolean hasActualTypeArguments()
  {
    if (type != null)
    {
      return !type.getTypeVariables().isEmpty();
    }
    return !((ExecutableType)element.asType()).getTypeVariables().isEmpty();
  }

  /**
   * Each type variable is wrapped as a JavacJavaTypeVariable. Without any, an immutable empty list
   * is returned.
   */
  public Collection<JavaType> getActualTypeArguments()
  {
    if (hasActualTypeArguments())
    {
      List<? extends TypeVariable> typeVars;
      if (type != null)
      {
        typeVars = type.getTypeVariables();
      }
      else
      {
        typeVars = ((ExecutableType)element.asType()).getTypeVariables();
      }
      List<JavaType> actualTypeArgs = new ArrayList<JavaType>(typeVars.size());
      for (TypeVariable typeVar : typeVars)
      {
        actualTypeArgs.add(new JavacJavaTypeVariable(typeVar, getJavacFile(), this));
      }
      return actualTypeArgs;
    }
    return Collections.emptyList();
  }
  
  /**
   * Turns javac's Modifier set into the int that the base-class flag tests read.
   */
  @Override
  public int getModifiers()
  {
    return JavacHasModifiers.getModifiers(element.getModifiers());
  }
  
  @Override
  public SourceMethod getSourceElement()
  {
    // A cached sourceMethod takes priority. Otherwise the method is looked up by name and
    // parameter types (a constructor by its parameter types alone) in the owner's source class on
    // every call.
    if (sourceMethod != null)
    {
      return sourceMethod;
    }
    if (owner != null)
    {
      SourceClass ownerSourceClass = owner.getSourceElement();
      if (ownerSourceClass != null)
      {
        if(this.isConstructor()){
        return ownerSourceClass.getSourceConstructor(getParameterTypes());
        }
        else {
        return ownerSourceClass.getSourceMethod(getName(), getParameterTypes());
        }
      }
    }
    return null;
  }
  
  @Override
  public boolean isDeprecated()
  {
    if (sourceMethod != null)
    {
      return sourceMethod.isDeprecated();
    }
    return super.isDeprecated();
  }
  
}
