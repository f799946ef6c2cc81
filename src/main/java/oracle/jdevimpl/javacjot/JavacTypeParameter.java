/*
 * Adapts a javac TypeParameterTree to the parser model's source type-parameter and type
 * interfaces, so a declaration such as <T extends Number & Runnable> can be queried like any other
 * type. Structural queries read the tree's name and bound list, wrapping each bound in a
 * JavacTypeReference. Bound queries split those bounds: the first resolved non-interface bound
 * acts as the superclass, and every resolved interface bound acts as an interface. Erasure,
 * hierarchy, assignability and subtype questions ask the owning JavacFile for the TypeMirror at
 * this tree path and pass it to the javax.lang.model Types API or to JavacUtils. Most class-style
 * queries (members, modifiers, annotations, package) return fixed false, zero, null or empty
 * answers, and the name setters throw UnsupportedOperationException.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.Tree;
import com.sun.source.tree.TypeParameterTree;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.lang.model.element.Name;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;

import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.common.Value;
import oracle.javatools.parser.java.v2.model.JavaAnnotation;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaField;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaPackage;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaTypeVariable;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.SourceTypeParameter;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.javatools.parser.java.v2.model.UnresolvedType;
import oracle.javatools.parser.java.v2.model.expression.CompiledTmpVariable;

/**
 * JavacTypeParameter
 * 
 * This class represents a type parameter of a generic declaration, backed by
 * a TypeParameterTree. It is identified by a name and may have bounds.
 * 
 */
class JavacTypeParameter extends JavacElement<TypeParameterTree, JavacElement>
  implements SourceTypeParameter
{
  /**
   * The base class stores the tree and owner. This class keeps no fields of its own, so every
   * query below reads the tree or the file again each time it is called.
   */
  JavacTypeParameter(TypeParameterTree tree, JavacElement owner)
  {
    super(tree, owner);
  }

  @Override
  public int getSymbolKind()
  {
    return 26;
  }

  /**
   * Builds the children in source order: first the name element, if one is found, then one type
   * reference per bound. For <T extends Number & Comparable<T>> that gives [T, Number,
   * Comparable<T>]. A parameter with no bounds yields only the name.
   */
  @Override
  protected List<SourceElement> getChildrenImpl()
  {
    List<SourceElement> elements = new ArrayList<SourceElement>();

    // add the name of the generic
    SourceName iden = getNameElementImpl();
    if(iden != null)
    {
      elements.add(iden);
    }
    
    // The null check lets a tree that reports no bound list produce just the name child instead of
    // failing.
    List<?extends com.sun.source.tree.Tree> bounds = getTree().getBounds();
    if(bounds != null)
    {
      for(Tree bound : bounds)
      {
        elements.add(new JavacTypeReference(bound, this));
      }
    }
    return(elements);
  }

  @Override
  public int getElementKind()
  {
    return 10;
  }

  /**
   * Creates fresh JavacTypeReference wrappers on each call, in the same order as the bound
   * children. The superclass and interface queries below rely on this list.
   */
  public List<SourceTypeReference> getSourceBounds()
  {
    List<SourceTypeReference> elements = new ArrayList<SourceTypeReference>();
    List<?extends com.sun.source.tree.Tree> bounds = getTree().getBounds();
    if(bounds != null)
    {
      for(Tree bound : bounds)
      {
        elements.add(new JavacTypeReference(bound, this));
      }
    }
    return(elements);
  }

  /**
   * No annotations are reported for the parameter, whatever the source contains.
   */
  public List<SourceAnnotation> getSourceAnnotations()
  {
    return(Collections.emptyList());
  }

  /**
   * Looks up the name among the children by kind code rather than calling getNameElementImpl
   * directly.
   */
  public SourceName getNameElement()
  {
    return((SourceName) getChild((byte) 20));
  }
  
  /**
   * Returns null when the tree has no name or this element has no tokens. Otherwise the name
   * element takes its start and end offsets from the first token whose value equals the constant
   * tested below. If no token matches, the result is null.
   */
  private SourceName getNameElementImpl()
  {
    Name iden = getTree().getName();
    if(iden == null)
    {
      return(null);
    }
    
    List<SourceToken> tokens = getTokens();
    if(tokens.isEmpty())
    {
      return(null);
    }

    for(int x = 0 ; x < tokens.size() ; x++)
    {
      SourceToken token = tokens.get(x);
      if(token.getTokenValue() == 4)
      {
        // should be it
        return(new JavacName(iden, this, token.getTokenStart(), token.getTokenEnd()));
      }
    }
    return(null);
  }

  /**
   * Names are read-only in this model, so both setters throw instead of editing the tree.
   */
  public void setNameElement(SourceName newName)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Falls back to an empty string when the tree has no name. The unqualified, qualified, raw and
   * VM names below all return this same value.
   */
  @Override
  public String getName()
  {
    Name name = getTree().getName();
    if(name != null)
    {
      return(name.toString());
    }
    return("");
  }

  public void setName(String newName)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Resolves each bound child and drops any that do not resolve, so the result can be shorter than
   * the source list. With <T extends Missing & Runnable>, where Missing cannot be resolved, only
   * Runnable is returned.
   */
  public Collection<JavaType> getBounds()
  {
    List<SourceTypeReference> bounds = getChildren((byte) 27);
    List<JavaType> javaTypes = new ArrayList<JavaType>(bounds.size());
    for(SourceTypeReference bound : bounds)
    {
      JavaType type = bound.getResolvedType();
      if(type != null)
      {
        javaTypes.add(type);
      }
    }
    return(javaTypes);
  }

  /**
   * Same walk as getBounds, but keeps each bound's unresolved form and skips bounds whose
   * unresolved type is null.
   */
  public Collection<UnresolvedType> getUnresolvedBounds()
  {
    List<SourceTypeReference> bounds = getChildren((byte) 27);
    List<UnresolvedType> javaTypes = new ArrayList<UnresolvedType>(bounds.size());
    for(SourceTypeReference bound : bounds)
    {
      UnresolvedType type = bound.getUnresolvedType();
      if(type != null)
      {
        javaTypes.add(type);
      }
    }
    return(javaTypes);
  }

  /**
   * Deprecated alias that returns the same value as getTypeErasure.
   */
  @Deprecated
  public JavaClass getClosestClass()
  {
    return getTypeErasure();
  }

  /**
   * Erases the type variable's mirror with Types.erasure and wraps the result only when it is a
   * DECLARED type that JavacJavaClass.create accepts. For <T extends Number> the erasure is
   * Number. A null mirror, a non-declared erasure, a null wrapper or an IllegalArgumentException
   * from the Types API all fall through to java.lang.Object.
   */
  @Override
  public JavaClass getTypeErasure()
  {
    JavacFile file =getJavacFile();
    try
    {
      TypeMirror mirror = file.getTypeMirror(getTreePath());
      if(mirror != null)
      {
        mirror = file.getTypes().erasure(mirror);
        if(mirror != null && mirror.getKind() == TypeKind.DECLARED)
        {
          JavaClass clazz = JavacJavaClass.create(mirror, file);
          if(clazz != null)
          {
            return clazz;
          }
        }
      }
    }
    catch(IllegalArgumentException iae)
    {
      // fall back to java.lang.Object below
    }

    // Looks up Object through the file, so the fallback comes from the same source as other types
    // in this file.
    return file.getJavaType("java.lang.Object");
  }

  @Override
  public CompiledTmpVariable getThisValue()
  {
    // Wraps this element as a value object through Value.createValue.
    return(Value.createValue(this));
  }
  
  @Override
  public boolean isPrimitive()
  {
    return(false);
  }

  @Override
  public boolean isArray()
  {
    return(false);
  }

  @Override
  public JavaType getComponentType()
  {
    return(null);
  }
  
  public int getArrayDimensions()
  {
    return(0);
  }
  @Override
  public JavaType getBaseComponentType()
  {
    return(null);
  }
  
  @Override
  public boolean isInterface()
  {
    return(false);
  }

  @Override
  public boolean isEnum()
  {
    return(false);
  }
  
  @Override
  public boolean isAnnotation()
  {
    return(false);
  }
  
  @Override
  public boolean isExported()
  {
    return(false);
  }
  
  public boolean isMemberClass()
  {
    return(false);
  }

  @Override
  public boolean isAnonymousClass()
  {
    return(false);
  }

  @Override
  public boolean isLocalClass()
  {
    return(false);
  }

  @Override
  public String getUnqualifiedName()
  {
    return(getName());
  }

  @Override
  public String getQualifiedName()
  {
    return(getName());
  }

  @Override
  public String getRawName()
  {
    return(getName());
  }
  
  @Override
  public String getVMName()
  {
    return(getName());
  }
  
  /**
   * The descriptor and signature helpers take a JavaTypeVariable, so these casts depend on
   * SourceTypeParameter being one.
   */
  @Override
  public String getDescriptor()
  {
    return(CommonUtilities.getDescriptor((JavaTypeVariable)this));
  }
  
  @Override
  public String getTypeSignature()
  {
    return(CommonUtilities.getTypeSignature((JavaTypeVariable)this));
  }

  @Override
  public String getSignature()
  {
    return(CommonUtilities.getSignature((JavaTypeVariable)this));
  }
  
  public String getUniqueIdentifier()
  {
    return(CommonUtilities.getUniqueIdentifier((JavaTypeVariable)this));
  }

  public JavaPackage getPackage()
  {
    return(null);
  }
  
  @Override
  public String getPackageName()
  {
    return(null);
  }
  
  /**
   * Only the first bound is checked, since Java requires a class bound to come first. <T extends
   * Number & Runnable> gives Number, while <T extends Runnable & Serializable> gives null. An
   * unresolved first bound also gives null, with no fallback to Object.
   */
  @Override
  public JavaType getSuperclass()
  {
    List<SourceTypeReference> bounds = getSourceBounds();
    if(!bounds.isEmpty())
    {
      // get the first item and try that
      SourceTypeReference reference = bounds.get(0);
      JavaType type = reference.getResolvedType();
      if(type != null && !type.isInterface())
      {
        return(type);
      }
    }

    return(null);
  }

  /**
   * Resolves the first bound before converting it to unresolved form. A first bound that cannot be
   * resolved therefore yields null here, even though getUnresolvedBounds would still list it.
   */
  @Override
  public UnresolvedType getUnresolvedSuperclass()
  {
    List<SourceTypeReference> bounds = getSourceBounds();
    if(!bounds.isEmpty())
    {
      // get the first item and try that
      SourceTypeReference reference = bounds.get(0);
      JavaType type = reference.getResolvedType();
      if(type != null && !type.isInterface())
      {
        return(type.getUnresolvedType());
      }
    }

    return(null);
  }

  /**
   * Collects the resolved bounds that are interfaces, in source order. For <T extends Number &
   * Runnable & Serializable> the result is [Runnable, Serializable].
   */
  @Override
  public Collection<JavaType> getInterfaces()
  {
    List<SourceTypeReference> bounds = getSourceBounds();
    List<JavaType> interfaces = new ArrayList<JavaType>(bounds.size());
    for(SourceTypeReference bound : bounds)
    {
      JavaType type = bound.getResolvedType();
      if(type != null && type.isInterface())
      {
        interfaces.add(type);
      }
    }
    return(interfaces);
  }
  
  /**
   * Returns the shared empty list when there are no interfaces, otherwise a new list built in the
   * same order as getInterfaces.
   */
  public Collection<UnresolvedType> getUnresolvedInterfaces()
  {
    Collection<JavaType> iFaces = getInterfaces();
    List<UnresolvedType> list = new ArrayList<UnresolvedType>();
    for (JavaType t: iFaces)
    {
      list.add(t.getUnresolvedType());
    }
    return list.isEmpty() ? Collections.<UnresolvedType> emptyList() : list;
  }

  /**
   * Delegates to JavacUtils using this type's mirror, and returns an empty set when the file has
   * no mirror for this path.
   */
  public Set<JavaType> getHierarchy()
  {
    JavacFile file =getJavacFile();
    TypeMirror mirror = file.getTypeMirror(getTreePath());
    if(mirror != null)
    {
      return JavacUtils.getHierarchy(file, this, mirror);
    }
    return Collections.emptySet();
  }

  /**
   * Passes the subject as the value being assigned and this parameter's mirror as the target.
   * Without a mirror the answer is false.
   */
  @Override
  public boolean isAssignableFrom(JavaType subject)
  {
    JavacFile file =getJavacFile();
    TypeMirror mirror = file.getTypeMirror(getTreePath());
    if(mirror != null)
    {
      return JavacUtils.isAssignable(file, subject, mirror);
    }
    return false;
  }
  
  
  /**
   * Argument order is reversed from isAssignableFrom: this mirror is the candidate subtype.
   * Without a mirror the answer is false.
   */
  @Override
  public boolean isSubtypeOf(JavaType supertype)
  {
    JavacFile file =getJavacFile();
    TypeMirror mirror = file.getTypeMirror(getTreePath());
    if(mirror != null)
    {
      return JavacUtils.isSubtypeOf(file, mirror, supertype);
    }
    return false;

  }

  /**
   * All member lookups from here down to getClass report no fields, constructors, methods or
   * nested classes, returning empty sets or null.
   */
  @Override
  public Collection<JavaField> getDeclaredFields()
  {
    return(Collections.<JavaField>emptySet());
  }
  
  @Override
  public JavaField getDeclaredField(String name)
  {
    return(null);
  }
  
  @Override
  public Collection<JavaMethod> getDeclaredConstructors()
  {
    return(Collections.<JavaMethod>emptySet());
  }
  
  @Override
  public JavaMethod getDeclaredConstructor(JavaType[] params)
  {
    return(null);
  }
  
  @Override
  public Collection<JavaMethod> getDeclaredMethods()
  {
    return(Collections.<JavaMethod>emptySet());
  }
  
  @Override
  public Collection<JavaMethod> getDeclaredMethods(String name)
  {
    return(Collections.<JavaMethod>emptySet());
  }
  
  @Override
  public JavaMethod getDeclaredMethod(String name, JavaType[] params)
  {
    return(null);
  }
  
  @Override
  public Collection<JavaClass> getDeclaredClasses()
  {
    return(Collections.<JavaClass>emptySet());
  }
  
  public JavaClass getDeclaredClass(String name)
  {
    return(null);
  }

  public Collection<JavaClass> getDeclaredAnonymousClasses()
  {
    return(Collections.<JavaClass>emptySet());
  }
  
  public Collection<JavaClass> getDeclaredLocalClasses()
  {
    return(Collections.<JavaClass>emptySet());
  }

  public JavaMethod getClinitMethod()
  {
    return(null);
  }

  public Collection<JavaField> getFields()
  {
    return(Collections.<JavaField>emptySet());
  }
  
  @Override
  public JavaField getField(String name)
  {
    return(null);
  }
  
  public Collection<JavaMethod> getMethods()
  {
    return(Collections.<JavaMethod>emptySet());
  }
  
  @Override
  public Collection<JavaMethod> getMethods(String name)
  {
    return(Collections.<JavaMethod>emptySet());
  }
  
  @Override
  public JavaMethod getMethod(String name, JavaType[] params)
  {
    return(null);
  }
  
  public Collection<JavaClass> getClasses()
  {
    return(Collections.<JavaClass>emptySet());
  }
  
  @Override
  public JavaClass getClass(String name)
  {
    return(null);
  }
  
  /**
   * The URL is that of the enclosing JavacFile.
   */
  public URL getURL()
  {
    return(getJavacFile().getURL());
  }

  public Collection<JavaAnnotation> getTypeAnnotations()
  {
    return(Collections.<JavaAnnotation>emptySet());
  }
  
  public boolean isErasedType()
  {
    return(false);
  }
  
  /**
   * Walks up the parents to the first one whose symbol kind equals the constant checked here, then
   * casts it to JavaClass. The result is null if no ancestor matches.
   */
  @Override
  public JavaClass getOwningClass()
  {
    SourceElement parent = getParent();
    while(parent != null)
    {
      if(parent.getSymbolKind() == 3)
      {
        return((JavaClass)parent);
      }
      parent = parent.getParent();
    }
    return(null);
  }
  
  /**
   * Every modifier query answers false and getModifiers returns 0, whatever modifiers or
   * annotations the source holds.
   */
  @Override
  public boolean isPublic()
  {
    return(false);
  }

  public boolean isProtected()
  {
    return(false);
  }

  @Override
  public boolean isPrivate()
  {
    return(false);
  }
  
  
  @Override
  public boolean isStatic()
  {
    return(false);
  }

  public boolean isAbstract()
  {
    return(false);
  }

  public boolean isPackagePrivate()
  {
    return(false);
  }

  public Collection<JavaAnnotation> getDeclaredAnnotations()
  {
    return(Collections.<JavaAnnotation>emptySet());
  }
  
  public Collection<JavaAnnotation> getAnnotations()
  {
    return(Collections.<JavaAnnotation>emptySet());
  }
  
  public JavaAnnotation getDeclaredAnnotation(JavaType annotationType)
  {
    return(null);
  }
  
  public JavaAnnotation getAnnotation(JavaType annotationType)
  {
    return(null);
  }

  /**
   * The parameter reports no type parameters or actual type arguments of its own.
   */
  public boolean hasTypeParameters()
  {
    return(false);
  }
  
  @Override
  public Collection<JavaTypeVariable> getTypeParameters()
  {
    return(Collections.<JavaTypeVariable>emptySet());
  }

  public JavaTypeVariable getTypeParameter(String name)
  {
    return(null);
  }

  public boolean hasActualTypeArguments()
  {
    return(false);
  }
  
  @Override
  public Collection<JavaType> getActualTypeArguments()
  {
    return(Collections.<JavaType>emptySet());
  }
  
  /**
   * The compiled and source views are both this same object.
   */
  @Override
  public JavaElement getCompiledObject()
  {
    return(this);
  }
  
  @Override
  public int getModifiers()
  {
    return(0);
  }
  
  public boolean isFinal()
  {
    return(false);
  }

  @Override
  public SourceTypeParameter getSourceElement()
  {
    return(this);
  }
  
  /**
   * The provider comes from the enclosing JavacFile.
   */
  public JavaProvider getProvider()
  {
    return(getJavacFile().getProvider());
  }
  
  /**
   * No qualifying type is reported, and the setter below ignores its argument.
   */
  public JavaType getQualifyingType()
  {
    return(null);
  }

  public void setQualifyingType(JavaType newType)
  {
  }
}
