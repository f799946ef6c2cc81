/*
 * Adapts a javax.lang.model TypeMirror to the parser's JavaType interface, using the JavacFile for
 * its Types and Elements utilities. Kind checks read the mirror's TypeKind directly. Names,
 * package, modifiers and interfaces come from the Element that Types.asElement maps the mirror to,
 * and array names are built by recursing through component types. Related mirrors are wrapped back
 * through javacFile.getJavaType, with this passed along as context. Member lookups report nothing
 * at this level, and the type hierarchy is computed once and then cached.
 */
package oracle.jdevimpl.javacjot;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.ArrayType;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.ExecutableType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.Types;

import oracle.javatools.parser.java.v2.common.QuickUnresolvedType;
import oracle.javatools.parser.java.v2.common.Value;
import oracle.javatools.parser.java.v2.model.JavaAnnotation;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaField;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaPackage;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaTypeVariable;
import oracle.javatools.parser.java.v2.model.UnresolvedType;
import oracle.javatools.parser.java.v2.model.expression.CompiledTmpVariable;

abstract class JavacJavaType extends JavacJavaElement
  implements JavaType
{
  /**
   * Nothing is checked here, but most methods call typeMirror.getKind() or pass the mirror to
   * Types, so a null mirror fails on first use.
   */
  JavacJavaType(TypeMirror typeMirror, JavacFile javacFile)
  {
    this.typeMirror = typeMirror;
    this.javacFile = javacFile;
  }
  
  JavacFile getJavacFile()
  {
    return this.javacFile;
  }
  
  /**
   * Types.asElement yields null for mirrors with no corresponding element, such as primitives and
   * arrays, which is why callers below test for null or instanceof before using the result.
   */
  Element getElement()
  {
    return getJavacFile().getTypes().asElement(this.typeMirror);
  }
  
  @Deprecated
  public JavaClass getClosestClass()
  {
    return getTypeErasure();
  }
  
  public CompiledTmpVariable getThisValue()
  {
    return Value.createValue(this);
  }
  
  /**
   * NULL and VOID are counted here alongside the eight primitive kinds, so the null type and void
   * report true; ARRAY, DECLARED and every other kind fall through to false.
   */
  public boolean isPrimitive()
  {
    switch (this.typeMirror.getKind())
    {
    case BOOLEAN: 
    case BYTE: 
    case CHAR: 
    case DOUBLE: 
    case FLOAT: 
    case INT: 
    case LONG: 
    case NULL: 
    case SHORT: 
    case VOID: 
      return true;
    }
    return false;
  }
  
  public boolean isArray()
  {
    return this.typeMirror.getKind() == TypeKind.ARRAY;
  }
  
  /**
   * Strips one layer only, so String[][] gives a wrapper for String[]; null for non-arrays.
   */
  public JavaType getComponentType()
  {
    if (isArray())
    {
      ArrayType arrayType = (ArrayType)this.typeMirror;
      return this.javacFile.getJavaType(arrayType.getComponentType(), this);
    }
    return null;
  }
  
  /**
   * Peels one ARRAY layer per pass: int[][] gives 2, and a non-array gives 0.
   */
  public int getArrayDimensions()
  {
    int count = 0;
    TypeMirror type = this.typeMirror;
    while (type.getKind() == TypeKind.ARRAY)
    {
      count++;
      type = ((ArrayType)type).getComponentType();
    }
    return count;
  }
  
  /**
   * Unlike getComponentType, this strips every layer, so String[][] gives String rather than
   * String[].
   */
  public JavaType getBaseComponentType()
  {
    TypeMirror type = null;
    if (isArray())
    {
      type = this.typeMirror;
      while ((type != null) && (type.getKind() == TypeKind.ARRAY)) {
        type = ((ArrayType)type).getComponentType();
      }
      return this.javacFile.getJavaType(type, this);
    }
    return null;
  }
  
  public boolean isInterface()
  {
    if (this.typeMirror.getKind() == TypeKind.DECLARED) {
      return ((DeclaredType)this.typeMirror).asElement().getKind().isInterface();
    }
    return false;
  }
  
  public boolean isEnum()
  {
    if (this.typeMirror.getKind() == TypeKind.DECLARED) {
      return ((DeclaredType)this.typeMirror).asElement().getKind() == ElementKind.ENUM;
    }
    return false;
  }
  
  public boolean isAnnotation()
  {
    if (this.typeMirror.getKind() == TypeKind.DECLARED) {
      return ((DeclaredType)this.typeMirror).asElement().getKind() == ElementKind.ANNOTATION_TYPE;
    }
    return false;
  }
  
  /**
   * Only inner (non-static) classes have an enclosing instance type of kind DECLARED; for
   * top-level and static nested classes the enclosing type is a NoType of kind NONE, so this
   * returns false for them.
   */
  public boolean isMemberClass()
  {
    if (this.typeMirror.getKind() == TypeKind.DECLARED)
    {
      TypeMirror enclosingType = ((DeclaredType)this.typeMirror).getEnclosingType();
      return (enclosingType != null) && (enclosingType.getKind() == TypeKind.DECLARED);
    }
    return false;
  }
  
  /**
   * Decided from the binary name: true when the text after the last '$' is non-empty and all
   * digits. So "pkg/Outer$1" is true, "pkg/Outer$1Local" and "pkg/Outer$Inner" are false, and a
   * trailing '$' or a name without one gives false.
   */
  public boolean isAnonymousClass()
  {
	String vmName = getVMName();
    int index = vmName.lastIndexOf("$");
    if (index > 0)
    {
      int length = vmName.length();
      index++;
      if (index < length)
      {
        while (index < length)
        {
          char c = vmName.charAt(index++);
          if (!Character.isDigit(c)) {
            return false;
          }
        }
        return true;
      }
    }
    return false;
  }
  
  /**
   * Needs a digit right after the last '$' followed by at least one non-digit. "Outer$1Local" is
   * true, while "Outer$12" is false because the loop ends without meeting a non-digit.
   */
  public boolean isLocalClass()
  {
       String vmName = getVMName();
       int index = vmName.lastIndexOf("$");
       //we got a separator, move forward
       if (index > 0)
       {
           int length = vmName.length();
           index++;
           // we got a separator with digits after.
           if (index < length && Character.isDigit(vmName.charAt(index)))
           {
               index++;
               // digits followed by a name mean a local class.
               while (index < length)
               {
                   char c = vmName.charAt(index++);
                   if (!Character.isDigit(c))
                   {
                       return true;
                   }
               }
           }
       }
       return false;
  }
  
  /**
   * Arrays recurse through their component type, so String[][] gives "String[]" plus "[]". The
   * "Object[]" fallback covers a component that getJavaType cannot wrap.
   */
  public String getUnqualifiedName()
  {
    if (isArray())
    {
      JavaType componentType = getComponentType();
      if (componentType != null) {
        return componentType.getUnqualifiedName() + "[]";
      }
      return "Object[]";
    }
    return JavacUtils.getFullClassName(this, false);
  }
  
  public String getQualifiedName()
  {
    if (isArray())
    {
      JavaType componentType = getComponentType();
      if (componentType != null) {
        return componentType.getQualifiedName() + "[]";
      }
      return "java.lang.Object[]";
    }
    return JavacUtils.getFullClassName(this, true);
  }
  
  /**
   * For class-like elements this gives the qualified name without type arguments, so List<String>
   * yields "java.util.List". Other element kinds, such as a type parameter, yield their simple
   * name, and null is returned when there is no element.
   */
  public String getRawName()
  {
    if (isPrimitive()) {
      return getName();
    }
    if (isArray())
    {
      JavaType componentType = getComponentType();
      if (componentType != null) {
        return componentType.getRawName() + "[]";
      }
      return "java.lang.Object[]";
    }
    Element element = getElement();
    if (element != null) {
      switch (element.getKind())
      {
      case CLASS: 
      case INTERFACE: 
      case ANNOTATION_TYPE: 
      case ENUM: 
        return ((TypeElement)element).getQualifiedName().toString();
      default: 
        return element.getSimpleName().toString();
      }
    }
    return null;
  }
  
  /**
   * Uses the binary name with dots turned into slashes, so nested pkg.Outer.Inner becomes
   * "pkg/Outer$Inner", which isAnonymousClass and isLocalClass depend on. Arrays append "[]" to
   * the component's VM name rather than using descriptor form. Anything else, such as a primitive,
   * gives "".
   */
  public String getVMName()
  {
    Element element = getElement();
    if (element instanceof TypeElement) {
      return getJavacFile().getElements().getBinaryName((TypeElement)element).toString().replace('.', '/');
    }
    if (isArray())
    {
      JavaType componentType = getComponentType();
      if (componentType != null) {
        return componentType.getVMName() + "[]";
      }
      return "java/lang/Object[]";
    }
    return "";
  }
  
  /**
   * A new package wrapper is built on each call; null when there is no element.
   */
  public JavaPackage getPackage()
  {
    Element element = getElement();
    if (element != null)
    {
      JavacFile javacFile = getJavacFile();
      PackageElement packageElement = javacFile.getElements().getPackageOf(element);
      if (packageElement != null) {
        return new JavacJavaPackage(packageElement, javacFile);
      }
    }
    return null;
  }
  
  /**
   * Falls back to "" when getPackage finds nothing, for example for primitives.
   */
  public String getPackageName()
  {
    JavaPackage javaPackage = getPackage();
    if (javaPackage != null) {
      return javaPackage.getName();
    }
    return "";
  }
  
  /**
   * The element's interfaces are written in terms of the declaration's own type variables;
   * asDirectSupertype swaps each one for the matching direct supertype of this mirror, so the type
   * arguments of this use are carried through. Entries that cannot be wrapped are dropped.
   */
  public Collection<JavaType> getInterfaces()
  {
    Element element = getElement();
    if (element instanceof TypeElement)
    {
      List<? extends TypeMirror> typeMirrors = ((TypeElement)element).getInterfaces();
      List<JavaType> interfaces = new ArrayList<JavaType>(typeMirrors.size());
      for (TypeMirror type : typeMirrors)
      {
        JavaType oneInterface = this.javacFile.getJavaType(asDirectSupertype(type), this);
        if (oneInterface != null) {
          interfaces.add(oneInterface);
        }
      }
      return interfaces;
    }
    return Collections.emptySet();
  }
  
  /**
   * Unlike getInterfaces, this does no substitution and keeps only raw names, so any type
   * arguments are lost.
   */
  public Collection<UnresolvedType> getUnresolvedInterfaces()
  {
    Element element = getElement();
    if (element instanceof TypeElement)
    {
      List<? extends TypeMirror> typeMirrors = ((TypeElement)element).getInterfaces();
      List<UnresolvedType> interfaces = new ArrayList<UnresolvedType>(typeMirrors.size());
      for (TypeMirror type : typeMirrors)
      {
        JavaType javaType = this.javacFile.getJavaType(type, this);
        if (javaType != null) {
          interfaces.add(QuickUnresolvedType.createUnresolvedType(javaType.getRawName()));
        }
      }
      return interfaces;
    }
    return Collections.emptySet();
  }
  
  /**
   * Computed on the first call, after which the same set is returned; nothing in this class clears
   * it.
   */
  public Set<JavaType> getHierarchy()
  {
    if (this.hierarchy == null) {
      this.hierarchy = JavacUtils.getHierarchy(getJavacFile(), this, this.typeMirror);
    }
    return this.hierarchy;
  }
  
  /**
   * The subject is the source of the assignment and this type is the target.
   */
  public boolean isAssignableFrom(JavaType subject)
  {
    return JavacUtils.isAssignable(getJavacFile(), subject, this.typeMirror);
  }
  
  public boolean isSubtypeOf(JavaType superType)
  {
    return JavacUtils.isSubtypeOf(getJavacFile(), this.typeMirror, superType);
  }
  
  /**
   * From here to getClass every member lookup reports nothing for this type: collections are empty
   * and single lookups return null.
   */
  public Collection<JavaField> getDeclaredFields()
  {
    return Collections.emptyList();
  }
  
  public JavaField getDeclaredField(String name)
  {
    return null;
  }
  
  public Collection<JavaMethod> getDeclaredConstructors()
  {
    return Collections.emptyList();
  }
  
  public JavaMethod getDeclaredConstructor(JavaType[] parameterTypes)
  {
    return null;
  }
  
  public Collection<JavaMethod> getDeclaredMethods()
  {
    return Collections.emptyList();
  }
  
  public Collection<JavaMethod> getDeclaredMethods(String name)
  {
    return Collections.emptyList();
  }
  
  public JavaMethod getDeclaredMethod(String name, JavaType[] parameterTypes)
  {
    return null;
  }
  
  public Collection<JavaClass> getDeclaredClasses()
  {
    return Collections.emptyList();
  }
  
  public JavaClass getDeclaredClass(String name)
  {
    return null;
  }
  
  /**
   * Unlike the lookups around it, this one and getDeclaredLocalClasses throw rather than return
   * empty.
   */
  public Collection<JavaClass> getDeclaredAnonymousClasses()
  {
    throw new UnsupportedOperationException();
  }
  
  public Collection<JavaClass> getDeclaredLocalClasses()
  {
    throw new UnsupportedOperationException();
  }
  
  public JavaMethod getClinitMethod()
  {
    return null;
  }
  
  public Collection<JavaField> getFields()
  {
    return Collections.emptyList();
  }
  
  public JavaField getField(String name)
  {
    return null;
  }
  
  public Collection<JavaMethod> getMethods()
  {
    return Collections.emptyList();
  }
  
  public Collection<JavaMethod> getMethods(String name)
  {
    return Collections.emptyList();
  }
  
  public JavaMethod getMethod(String name, JavaType[] parameterTypes)
  {
    return null;
  }
  
  public Collection<JavaClass> getClasses()
  {
    return Collections.emptyList();
  }
  
  public JavaClass getClass(String name)
  {
    return null;
  }
  
  public URL getURL()
  {
    return this.url;
  }
  
  public void setURL(URL url)
  {
    this.url = url;
  }
  
  /**
   * Looks up any public method named getAnnotationMirrors on the mirror's runtime class by
   * reflection and invokes it. The first List result is returned with its AnnotationMirror entries
   * wrapped and other entries skipped. If invoke throws an InvocationTargetException or
   * IllegalAccessException, the loop goes on to the next method, and an empty list is returned
   * when nothing yields a List.
   */
  public Collection<JavaAnnotation> getTypeAnnotations()
  {
    Method[] methods = this.typeMirror.getClass().getMethods();
    for (Method method : methods) {
      if ("getAnnotationMirrors".equals(method.getName())) {
        try
        {
          Object result = method.invoke(this.typeMirror, new Object[0]);
          if (result instanceof List)
          {
            List<?> objects = (List<?>)result;
            List<JavaAnnotation> annotations = new ArrayList<JavaAnnotation>(objects.size());
            for (Object object : objects) {
              if (object instanceof AnnotationMirror) {
                annotations.add(new JavacJavaAnnotation((AnnotationMirror)object, this));
              }
            }
            return annotations;
          }
        }
        catch (InvocationTargetException e) {}catch (IllegalAccessException e) {}
      }
    }
    return Collections.emptyList();
  }
  
  public boolean isErasedType()
  {
    return false;
  }
  
  /**
   * An inner class is resolved directly from its enclosing instance type. An error-typed enclosing
   * type returns null at once, without trying the element walk below.
   */
  public JavaClass getOwningClass()
  {
    if (this.typeMirror.getKind() == TypeKind.DECLARED)
    {
      TypeMirror ownerType = ((DeclaredType)this.typeMirror).getEnclosingType();
      if (JavacUtils.isErrorType(ownerType)) {
        return null;
      }
      if (ownerType.getKind() == TypeKind.DECLARED) {
        return getJavacFile().getJavacJavaClass(ownerType);
      }
    }
    // When the enclosing type is not declared, as for static nested or local classes, walk outward
    // to the nearest type element that can be wrapped. A type with no element, such as a wildcard,
    // has none.
    Element element = getElement();
    // Climbs past any type element that JavacJavaClass.create cannot wrap and tries the next one
    // out.
    for (Element owner = element != null ? element.getEnclosingElement() : null; owner != null; owner = owner.getEnclosingElement()) {
      if (owner instanceof TypeElement)
      {
        JavacJavaClass clazz = JavacJavaClass.create(owner.asType(), this.javacFile);
        if (clazz != null) {
          return clazz;
        }
      }
    }
    return null;
  }
  
  /**
   * A type nested in another type is owned by that class. A local or anonymous class declared in a
   * method or constructor is owned by a fresh JavacJavaMethod built on its owning class. Top-level
   * types, and cases where no owning class is found, give null.
   */
  public JavaElement getOwner()
  {
    Element element = getElement();
    if (element != null)
    {
      element = element.getEnclosingElement();
      if (element instanceof TypeElement) {
        return getOwningClass();
      }
      if (element instanceof ExecutableElement)
      {
        JavacJavaClass owningClass = (JavacJavaClass)getOwningClass();
        if (owningClass != null)
        {
          TypeMirror asType = element.asType();
          if (asType instanceof ExecutableType) {
            return new JavacJavaMethod((ExecutableElement)element, (ExecutableType)asType, owningClass, this.javacFile);
          }
        }
      }
    }
    return null;
  }
  
  public JavaType getResolvedType()
  {
    return this;
  }
  
  public UnresolvedType getUnresolvedType()
  {
    return QuickUnresolvedType.createUnresolvedType(this);
  }
  
  public boolean hasTypeParameters()
  {
    return false;
  }
  
  public Collection<JavaTypeVariable> getTypeParameters()
  {
    return Collections.emptySet();
  }
  
  public JavaTypeVariable getTypeParameter(String name)
  {
    return null;
  }
  
  public boolean hasActualTypeArguments()
  {
    return false;
  }
  
  public Collection<JavaType> getActualTypeArguments()
  {
    return Collections.emptySet();
  }
  
  /**
   * Primitives and arrays have no element and report 0.
   */
  public int getModifiers()
  {
    Element element = getElement();
    if (element != null) {
      return JavacHasModifiers.getModifiers(element.getModifiers());
    }
    return 0;
  }
  
  /**
   * Views the element as a member of this declared type, so type variables are replaced by this
   * type's arguments. Null is returned for a null element, a non-declared mirror, or any exception
   * from asMemberOf, such as IllegalArgumentException when the element is not valid for the type.
   */
  TypeMirror getTypeAsMemberOf(Element element)
  {
    try
    {
      if (element == null) {
        return null;
      }
      if (!(this.typeMirror instanceof DeclaredType)) {
        return null;
      }
      return getJavacFile().getTypes().asMemberOf((DeclaredType)this.typeMirror, element);
    }
    catch (Exception e) {}
    return null;
  }
  
  /**
   * The direct supertype of this type (JLS 4.10.2) of the same class as the given supertype of its
   * declaration, so Depot<String, Truck> gives Registry<String, List<Truck>> for Registry<K, List<V>>
   * and a raw type the erasure; the given one when there is none.
   */
  TypeMirror asDirectSupertype(TypeMirror declared)
  {
    Types types = getJavacFile().getTypes();
    for (TypeMirror superType : types.directSupertypes(this.typeMirror)) {
      // Matching is by element identity, so type arguments play no part in choosing; the first
      // direct supertype of the same class wins.
      if (types.asElement(superType) == types.asElement(declared)) {
        return superType;
      }
    }
    return declared;
  }
  
  /**
   * Builds the type one dimension higher, so String gives String[] and String[] gives String[][].
   */
  JavacJavaClass getArrayType()
  {
    JavacFile javacFile = getJavacFile();
    ArrayType arrayType = javacFile.getTypes().getArrayType(this.typeMirror);
    return JavacJavaClass.create(arrayType, javacFile);
  }
  
  /**
   * typeMirror and javacFile are shared with subclasses; url is only stored and returned by the
   * accessors above.
   */
  protected TypeMirror typeMirror;
  protected JavacFile javacFile;
  protected URL url;
  /**
   * Null until getHierarchy first fills it.
   */
  private Set<JavaType> hierarchy;
}
