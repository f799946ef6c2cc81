/*
 * Presents a javac ClassTree declaration as a SourceClass model element, so that code written
 * against the parser model can query a class that javac parsed. Structural queries go through
 * child elements built in getChildrenImpl, chiefly the class body, and when there is no body the
 * member lists come back empty. Type-level queries such as erasure, hierarchy, assignability and
 * binary name go through the owning JavacFile, which maps this class's tree path to javac Elements
 * and TypeMirrors. Several results are cached on the instance, some in plain fields filled on
 * first use and some behind weak references that the garbage collector may clear. The setters for
 * type kind, superclass, name and name element throw UnsupportedOperationException, while
 * setQualifyingType does nothing.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.AnnotationTree;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.ModifiersTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.TypeParameterTree;

import java.lang.ref.WeakReference;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.lang.model.element.Element;
import javax.lang.model.element.Name;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeMirror;

import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.common.QuickUnresolvedType;
import oracle.javatools.parser.java.v2.common.Value;
import oracle.javatools.parser.java.v2.model.JavaAnnotation;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaField;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaPackage;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaTypeVariable;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceClassBody;
import oracle.javatools.parser.java.v2.model.SourceClassInitializer;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceEnumConstant;
import oracle.javatools.parser.java.v2.model.SourceFieldDeclaration;
import oracle.javatools.parser.java.v2.model.SourceFieldVariable;
import oracle.javatools.parser.java.v2.model.SourceInterfacesClause;
import oracle.javatools.parser.java.v2.model.SourceMember;
import oracle.javatools.parser.java.v2.model.SourceMemberVariable;
import oracle.javatools.parser.java.v2.model.SourceMethod;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.SourcePackage;
import oracle.javatools.parser.java.v2.model.SourceSuperclassClause;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.SourceTypeParameter;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.javatools.parser.java.v2.model.SourceVariable;
import oracle.javatools.parser.java.v2.model.UnresolvedType;
import oracle.javatools.parser.java.v2.model.doc.SourceDocComment;
import oracle.javatools.parser.java.v2.model.expression.CompiledTmpVariable;

/**
 * Each instance wraps one ClassTree plus its parent element. Whether it counts as a member, local
 * or anonymous class is decided from the parent chain, not from the tree.
 */
class JavacClass extends JavacMember<ClassTree, JavacElement> implements SourceClass {
    // lazy initialized
    private Set<JavaType> hierarchy;

    // lazy initialized
    private Map<String, SourceMemberVariable> sourceMemberVariables;

    // lazy initialized
    private Map<Element, SourceMember> sourceMembersByElement;

    // lazy initialized
    private String rawName;

    /**
     * Cached result of getClasses. The weak reference lets the collection be reclaimed, after
     * which the next call rebuilds it.
     */
    private WeakReference<Collection<JavaClass>> classes;

    /**
     * Cached result of getFields, held and rebuilt the same way as the classes cache.
     */
    private WeakReference<Collection<JavaField>> fields;

    JavacClass(ClassTree decl, JavacFile parent) {
        super(decl, parent);
    }

    JavacClass(ClassTree decl, JavacClassBody parent) {
        super(decl, parent);
    }

    /**
     * Used for a class declared inside a block. Besides the normal parent link, the class
     * registers itself with the nearest enclosing method-kind ancestor so that method can report
     * its local classes.
     */
    JavacClass(ClassTree decl, JavacBlock blockParent) {
        super(decl, blockParent);
        JavacElement parent = blockParent.getParent();
        // Walks up from the block's parent. Kinds 6 and 19 are cast to JavacMethod; any other kind
        // moves one level up. If the walk reaches null, no method is told about the class.
        while (parent != null) {
            switch (parent.getSymbolKind()) {
            case 6:
            case 19:
                ((JavacMethod)parent).addLocalClass(this);
                break;
            default:
                parent = parent.getParent();
                continue;
            }
            // Reached only after registration, since the default branch continues the loop. This
            // leaves the while loop so the class is added once.
            break;
        }
    }

    JavacClass(ClassTree decl, JavacNewClassExpression parent) {
        super(decl, parent);
    }

    public int getSymbolKind() {
        return 3;
    }

    /**
     * Maps the javac element kind to 0 for a class, 1 for an interface, 2 for an enum and 3 for an
     * annotation type. Anonymous classes, a missing element and any other element kind all fall
     * back to 0, so isClass is true for them.
     */
    public int getTypeKind() {
        if (!isAnonymousClass()) {
            Element element = getElement();
            if (element != null) {
                switch (element.getKind()) {
                case CLASS:
                    return 0;
                case INTERFACE:
                    return 1;
                case ENUM:
                    return 2;
                case ANNOTATION_TYPE:
                    return 3;
                }
            }
        }
        return 0;
    }

    public void setTypeKind(int typeKind) {
        throw new UnsupportedOperationException();
    }

    public boolean isClass() {
        return getTypeKind() == 0;
    }

    public boolean isInterface() {
        // Annotation types count as interfaces too, so code that needs plain interfaces only must
        // also test isAnnotation.
        return getTypeKind() == 1 || isAnnotation();
    }

    public boolean isEnum() {
        return getTypeKind() == 2;
    }

    public boolean isAnnotation() {
        return getTypeKind() == 3;
    }

    public SourcePackage getSourcePackage() {
        // Package information comes from the enclosing JavacFile, so every class in one file
        // reports the same package.
        return getJavacFile().getSourcePackage();
    }

    public String getPackageName() {
        return getJavacFile().getPackageName();
    }

    /**
     * True only when the direct parent has symbol kind 4 or 11. A missing parent or any other kind
     * gives false.
     */
    public boolean isExported() {
        SourceElement parent = getParent();
        if (parent != null) {
            switch (parent.getSymbolKind()) {
            case 4:
            case 11:
                return true;
            }
        }
        return false;
    }

    @Deprecated
    public boolean isAnonymous() {
        // use isAnonymousClass() instead of this now deprecated method
        return isAnonymousClass();
    }

    public SourceSuperclassClause getSuperclassClause() {
        // Looks up the child added in getChildrenImpl. Anonymous classes never get this child, so
        // the result is null for them.
        return (SourceSuperclassClause)getChild((byte) 22);
    }

    public SourceInterfacesClause getInterfacesClause() {
        // Null for anonymous classes and also for classes whose implements list is empty, since
        // getChildrenImpl adds no clause in either case.
        return (SourceInterfacesClause)getChild((byte) 15);
    }

    public SourceClassBody getSourceBody() {
        // The body child exists whenever the tree's member list is non-null. When it is missing,
        // every body-backed accessor below returns an empty collection.
        return (SourceClassBody)getChild((byte) 4);
    }

    public List<SourceTypeParameter> getSourceTypeParameters() {
        return getChildren((byte) 26);
    }

    public SourceTypeReference getSourceSuperclass() {
        // Plain interfaces report no superclass. Annotation types pass this test and go on to the
        // clause lookup.
        if (isInterface() && !isAnnotation()) {
            return null;
        }
        SourceSuperclassClause clause = getSuperclassClause();
        if (clause != null) {
            return clause.getSourceType();
        }
        return null;
    }

    public void setSourceSuperclass(SourceTypeReference superclass)  {
        throw new UnsupportedOperationException();
    }

    public List<SourceTypeReference> getSourceInterfaces() {
        SourceInterfacesClause clause = getInterfacesClause();
        if (clause != null) {
            return clause.getSourceInterfaces();
        }
        return Collections.emptyList();
    }

    public List<SourceMember> getSourceMembers() {
        SourceClassBody body = getSourceBody();
        if (body != null) {
            return body.getSourceMembers();
        }
        return Collections.emptyList();
    }

    public Collection<SourceMemberVariable> getSourceMemberVariables() {
        SourceClassBody body = getSourceBody();
        if (body != null) {
            return body.getSourceMemberVariables();
        }
        return Collections.emptySet();
    }

    public SourceMemberVariable getSourceMemberVariable(String name) {
        // Built once from the body's member variables and reused, so the map reflects the body as
        // it was on the first call. With duplicate names, the variable put last replaces the
        // earlier ones, and only it can be found.
        if (sourceMemberVariables == null) {
            Collection<SourceMemberVariable> variables = getSourceMemberVariables();
            sourceMemberVariables = new HashMap<String, SourceMemberVariable>(variables.size());
            for (SourceMemberVariable variable : variables) {
                sourceMemberVariables.put(variable.getName(), variable);
            }
        }
        return sourceMemberVariables.get(name);
    }

    public List<SourceEnumConstant> getSourceEnumConstants() {
        SourceClassBody body = getSourceBody();
        if (body != null) {
            return body.getSourceEnumConstants();
        }
        return Collections.emptyList();
    }

    public List<SourceFieldDeclaration> getSourceFieldDeclarations() {
        SourceClassBody body = getSourceBody();
        if (body != null) {
            return body.getSourceFieldDeclarations();
        }
        return Collections.emptyList();
    }

    public Collection<SourceFieldVariable> getSourceFieldVariables() {
        // Flattens each declaration into its variables, so int a, b; gives two entries in source
        // order. Each variable is cast to SourceFieldVariable, and every call builds a new list.
        List<SourceFieldDeclaration> decls = getSourceFieldDeclarations();
        List<SourceFieldVariable> fields = new ArrayList<SourceFieldVariable>();
        for (SourceFieldDeclaration decl : decls) {
            for (SourceVariable variable : decl.getVariables()) {
                fields.add((SourceFieldVariable)variable);
            }
        }
        return fields;
    }

    public SourceFieldVariable getSourceFieldVariable(String name) {
        Collection<SourceFieldVariable> fields = getSourceFieldVariables();
        // Linear scan in declaration order that returns the first variable with the given name, or
        // null if none matches.
        for (Iterator<SourceFieldVariable> iter = fields.iterator(); iter.hasNext(); ) {
            SourceFieldVariable field = iter.next();
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    public List<SourceMethod> getSourceMethods() {
        SourceClassBody body = getSourceBody();
        if (body != null) {
            return body.getSourceMethods();
        }
        return Collections.emptyList();
    }

    public Collection<SourceMethod> getSourceMethods(String name) {
        // name must be non-null because name.equals is called on it. The result holds every
        // overload with that name in body order and may be empty.
        List<SourceMethod> list = new ArrayList<SourceMethod>();
        for (Iterator<SourceMethod> iterator = getSourceMethods().iterator(); iterator.hasNext();) {
            SourceMethod method = iterator.next();
            if (name.equals(method.getName())) {
                list.add(method);
            }
        }
        return list;
    }

    public SourceMethod getSourceMethod(String name, JavaType[] targetTypes) {
        return (SourceMethod)CommonUtilities.getDeclaredMethod(this, name, targetTypes);
    }

    public List<SourceMethod> getSourceConstructors() {
        SourceClassBody body = getSourceBody();
        if (body != null) {
            return body.getSourceConstructors();
        }
        return Collections.emptyList();
    }

    public SourceMethod getSourceConstructor(JavaType[] targetTypes) {
        SourceMethod method = (SourceMethod)CommonUtilities.getDeclaredConstructor(this, targetTypes);
        // A synthetic match yields null, just as no match does.
        if (method != null && !method.isSynthetic()) {
            return method;
        }
        return null;
    }

    public List<SourceClass> getSourceClasses() {
        SourceClassBody body = getSourceBody();
        if (body != null) {
            return body.getSourceClasses();
        }
        return Collections.emptyList();
    }

    public List<SourceClass> getSourceAnonymousClasses() {
        return CommonUtilities.getSourceAnonymousClasses(this);
    }

    public List<SourceClass> getSourceLocalClasses() {
        return CommonUtilities.getSourceLocalClasses(this);
    }

    public SourceClass getSourceClass(String name) {
        return (SourceClass)CommonUtilities.getDeclaredClass(this, name);
    }

    public List<SourceClassInitializer> getSourceInitializers() {
        SourceClassBody body = getSourceBody();
        if (body != null) {
            return body.getSourceInitializers();
        }
        return Collections.emptyList();
    }

    public String getUniqueIdentifier() {
        return CommonUtilities.getUniqueIdentifier(this);
    }

    // JavaElement implementation

    public int getElementKind() {
        return 3;
    }

    public JavaType getResolvedType() {
        return this;
    }

    public UnresolvedType getUnresolvedType() {
        return QuickUnresolvedType.createUnresolvedType(this);
    }

    public String getName() {
        // A null simple name gives an empty string rather than null.
        Name name = getTree().getSimpleName();
        if (name != null) {
            return name.toString();
        }
        return "";
    }

    public Collection<JavaAnnotation> getAnnotations() {
        return CommonUtilities.getAnnotations(this);
    }

    public JavaAnnotation getAnnotation(JavaType annotationType) {
        return CommonUtilities.getAnnotation(this, annotationType);
    }

    public SourceName getNameElement() {
        return (SourceName)getChild((byte) 20);
    }

    private SourceName getNameElementImpl() {
        JavacFile javacFile = getJavacFile();
        // Scans the tokens spanning the whole class tree, so the returned JavacName carries the
        // identifier's exact start and end offsets.
        List<SourceToken> tokens = getTokens(javacFile.getStartOffset(getTree()),
            javacFile.getEndOffset(getTree()));
        if (tokens.isEmpty()) {
            return null;
        }
        // the name is the identifier token following the class, interface or enum keyword
        for (int x = 0; x < tokens.size(); ++x) {
            SourceToken token = tokens.get(x);
            short value = token.getTokenValue();
            if ((value == 103 ||
                value == 121 ||
                value == 145) && x < tokens.size() - 1) {
                token = tokens.get(x + 1);
                // Only a token of value 4 directly after the keyword is taken as the name.
                // Otherwise the scan moves on to the next keyword.
                if (token.getTokenValue() == 4) {
                    return new JavacName(getTree().getSimpleName(), this, token.getTokenStart(), token.getTokenEnd());
                }
            }
        }
        return null;
    }

    public void setNameElement(SourceName name) {
        throw new UnsupportedOperationException();
    }

    public void setName(String name) {
        throw new UnsupportedOperationException();
    }

    public void clearCompiledInfo() {
    }

    @Deprecated
    public JavaClass getClosestClass() {
        return getTypeErasure();
    }

    public JavaClass getTypeErasure() {
        // Erases the class's own type mirror through javac Types and wraps the result. If there is
        // no mirror, the wrapper cannot be created, or an IllegalArgumentException is raised, the
        // class itself is returned, so the result is never null.
        try {
            JavacFile javacFile = getJavacFile();
            TypeMirror typeMirror = javacFile.getTypeMirror(getTreePath());
            if (typeMirror == null) {
                return this;
            }
            TypeMirror erasure = javacFile.getTypes().erasure(typeMirror);
            JavacJavaClass clazz = JavacJavaClass.create(erasure, javacFile);
            if (clazz == null) {
                return this;
            }
            return clazz;
        }
        catch (IllegalArgumentException e) {
            return this;
        }
    }

    public CompiledTmpVariable getThisValue() {
        return Value.createValue(this);
    }

    public boolean isPrimitive() {
        return false;
    }

    public boolean isArray() {
        return false;
    }

    public JavaType getComponentType() {
        return null;
    }

    public int getArrayDimensions() {
        return 0;
    }

    public JavaType getBaseComponentType() {
        return null;
    }

    public boolean isMemberClass() {
        // Walks the parent chain and answers from the nearest decisive ancestor. Kind 3, the kind
        // this class reports for itself, means member; kinds 6 and 19, cast to JavacMethod in the
        // block constructor, mean not a member. For a class inside a method of class A, the method
        // is met first and gives false, even though A lies further up.
        if (isAnonymousClass()) {
            return false;
        }
        SourceElement parent = getParent();
        while (parent != null) {
            int kind = parent.getSymbolKind();
            if (kind == 3) {
                return true;
            }
            if (kind == 19 ||
                kind == 6) {
                return false;
            }
            parent = parent.getParent();
        }
        return false;
    }

    public boolean isAnonymousClass() {
        // Decided only from the direct parent's kind, 59 or 7. getParent must be non-null here
        // because it is dereferenced without a check.
        int kind = getParent().getSymbolKind();
        return kind == 59 ||
               kind == 7;
    }

    public boolean isLocalClass() {
        // Uses the same walk as isMemberClass with the answers swapped, so a non-anonymous class
        // with a decisive ancestor is exactly one of member or local. If the chain ends without a
        // decisive ancestor, both methods return false.
        if (isAnonymousClass()) {
            return false;
        }
        SourceElement parent = getParent();
        while (parent != null) {
            int kind = parent.getSymbolKind();
            if (kind == 3) {
                return false;
            }
            if (kind == 19 ||
                kind == 6) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }

    public String getUnqualifiedName() {
        return JavacUtils.getFullClassName(this, false);
    }

    public String getQualifiedName() {
        return JavacUtils.getFullClassName(this, true);
    }

    public String getRawName() {
        // Takes the qualified name from the javac TypeElement and falls back to the simple name
        // when there is no element. The value is computed once and kept, even when it is empty.
        if (rawName == null) {
            Element element = getElement();
            if (element != null) {
                rawName = ((TypeElement)element).getQualifiedName().toString();
            }
            else {
                rawName = getName();
            }
        }
        return rawName;
    }

    public String getVMName() {
        // Asks javac for the binary name and turns dots into slashes, so a nested Map.Entry in
        // java.util gives java/util/Map$Entry. Unlike getRawName, this is not cached, and it
        // returns an empty string when no element is found.
        JavacFile javacFile = getJavacFile();
        Element element = javacFile.getElement(getTreePath());
        if (element != null) {
            return javacFile.getElements().getBinaryName((TypeElement)element).toString().replace('.', '/');
        }
        return "";
    }

    public String getDescriptor() {
        return CommonUtilities.getDescriptor(this);
    }

    public String getTypeSignature() {
        return CommonUtilities.getTypeSignature(this);
    }

    public String getSignature() {
        return CommonUtilities.getSignature(this);
    }

    public JavaPackage getPackage() {
        return getJavacFile().getPackage();
    }

    public JavaType getSuperclass() {
        // Returns null when there is no extends clause or the class is a plain interface, unlike
        // getUnresolvedSuperclass.
        SourceTypeReference reference = getSourceSuperclass();
        if (reference != null) {
            return reference.getResolvedType();
        }
        return null;
    }

    public UnresolvedType getUnresolvedSuperclass() {
        SourceTypeReference ref = getSourceSuperclass();
        if (ref != null) {
            return ref.getUnresolvedType();
        }
        // With no extends clause, including for plain interfaces, the unresolved superclass
        // defaults to java.lang.Object instead of null.
        return QuickUnresolvedType.createUnresolvedType("java.lang.Object");
    }

    public Collection<JavaType> getInterfaces() {
        List<JavaType> types = new ArrayList<JavaType>();
        // Anonymous classes have no interfaces clause child because getChildrenImpl skips it, so
        // references are built directly from the tree's implements clause. In both paths a
        // reference that does not resolve is left out rather than added as null.
        if (isAnonymousClass()) {
            List<? extends Tree> interfaces = getTree().getImplementsClause();
            if (interfaces != null) {
                for (Tree tree : interfaces) {
                    SourceTypeReference ref = new JavacTypeReference(tree, this);
                    JavaType javaType = ref.getResolvedType();
                    if (javaType != null) {
                        types.add(javaType);
                    }
                }
            }
            return types;
        }
        List<SourceTypeReference> interfaces = getSourceInterfaces();
        for (SourceTypeReference oneInterface : interfaces) {
            JavaType javaType = oneInterface.getResolvedType();
            if (javaType != null) {
                types.add(javaType);
            }
        }
        return types;
    }
    
    public Collection<UnresolvedType> getUnresolvedInterfaces() {
        List<UnresolvedType> list = new ArrayList<UnresolvedType>();
        // There is no anonymous-class path here, so for an anonymous class getSourceInterfaces
        // finds no clause and the list is empty. Unresolved types are kept as they are, whether or
        // not they resolve.
        List<SourceTypeReference> sourceInterfaces = getSourceInterfaces();
        for (SourceTypeReference ref : sourceInterfaces) {
            list.add(ref.getUnresolvedType());
        }
        return list;
    }
    
    public Set<JavaType> getHierarchy() {
        // JavacUtils computes the hierarchy from the type mirror on the first call and it is
        // cached. Without a mirror, an empty immutable set is cached instead, so later calls do
        // not try again.
        if (hierarchy == null) {
            JavacFile javacFile = getJavacFile();
            TypeMirror typeMirror = javacFile.getTypeMirror(getTreePath());
            if (typeMirror != null) {
                hierarchy = JavacUtils.getHierarchy(javacFile, this, typeMirror);
            }
            else {
                hierarchy = Collections.emptySet();
            }
        }
        return hierarchy;
    }

    public boolean isAssignableFrom(JavaType subject) {
        // Returns false when this class has no type mirror, so a class that cannot be resolved is
        // never assignable from anything.
        JavacFile javacFile = getJavacFile();
        TypeMirror typeMirror = javacFile.getTypeMirror(getTreePath());
        if (typeMirror != null) {
            return JavacUtils.isAssignable(javacFile, subject, typeMirror);
        }
        return false;
    }

    public boolean isSubtypeOf(JavaType supertype) {
        // The direction is the reverse of isAssignableFrom: this class is the candidate subtype
        // and the argument is the supertype. It is also false without a mirror.
        JavacFile javacFile = getJavacFile();
        TypeMirror typeMirror = javacFile.getTypeMirror(getTreePath());
        if (typeMirror != null) {
            return JavacUtils.isSubtypeOf(javacFile, typeMirror, supertype);
        }
        return false;
    }

    public Collection<JavaField> getDeclaredFields() {
        // Field variables come first in declaration order, followed by the enum constants. Each
        // call builds a new list.
        List<JavaField> fields = new ArrayList<JavaField>(getSourceFieldVariables());
        fields.addAll(getSourceEnumConstants());
        return fields;
    }

    public JavaField getDeclaredField(String name) {
        return CommonUtilities.getDeclaredField(this, name);
    }

    public Collection<JavaMethod> getDeclaredConstructors() {
        // Explicit constructors come first, then the default constructor the body may have
        // created. The cast relies on the body child being the JavacClassBody that getChildrenImpl
        // creates.
        List<JavaMethod> methods = new ArrayList<JavaMethod>(getSourceConstructors());
        SourceClassBody body = getSourceBody();
        if (body != null) {
            // body implementation creates a default constructor, use it if created
            JavaMethod defaultConstructor = ((JavacClassBody)body).defaultConstructor;
            if (defaultConstructor != null) {
                methods.add(defaultConstructor);
            }
        }
        return methods;
    }

    public JavaMethod getDeclaredConstructor(JavaType[] parameters) {
        return CommonUtilities.getDeclaredConstructor(this, parameters);
    }

    public Collection<JavaMethod> getDeclaredMethods() {
        return new ArrayList<JavaMethod>(getSourceMethods());
    }

    public Collection<JavaMethod> getDeclaredMethods(String name) {
        return CommonUtilities.getDeclaredMethods(this, name);
    }

    public JavaMethod getDeclaredMethod(String name, JavaType[] parameters) {
        return CommonUtilities.getDeclaredMethod(this, name, parameters);
    }

    public Collection<JavaClass> getDeclaredClasses() {
        return new ArrayList<JavaClass>(getSourceClasses());
    }

    public JavaClass getDeclaredClass(String name) {
        return CommonUtilities.getDeclaredClass(this, name);
    }

    public Collection<JavaClass> getDeclaredAnonymousClasses() {
        return new ArrayList<JavaClass>(CommonUtilities.getSourceAnonymousClasses(this));
    }

    public Collection<JavaClass> getDeclaredLocalClasses() {
        return new ArrayList<JavaClass>(CommonUtilities.getSourceLocalClasses(this));
    }

    public JavaMethod getClinitMethod() {
        return null;
    }

    public Collection<JavaField> getFields() {
        // Returns the cached collection while the weak reference still holds it. On the first
        // call, or once the reference has been cleared, CommonUtilities recomputes the collection
        // and it is cached again, so repeated hits return the same collection object.
        if (fields != null) {
            Collection<JavaField> cachedFields = fields.get();
            if (cachedFields != null) {
                return cachedFields;
            }
        }
        Collection<JavaField> cachedFields = CommonUtilities.getFields(this);
        fields = new WeakReference(cachedFields);
        return cachedFields;
    }

    public JavaField getField(String name) {
        return CommonUtilities.getField(this, name);
    }

    public Collection<JavaMethod> getMethods() {
        return CommonUtilities.getMethods(this);
    }

    public Collection<JavaMethod> getMethods(String name) {
        return CommonUtilities.getMethods(this, name);
    }

    public JavaMethod getMethod(String name, JavaType[] parameters) {
        return CommonUtilities.getMethod(this, name, parameters);
    }

    public Collection<JavaClass> getClasses() {
        // Uses the same weak caching scheme as getFields, applied to the CommonUtilities class
        // list.
        if (classes != null) {
            Collection<JavaClass> cachedClasses = classes.get();
            if (cachedClasses != null) {
                return cachedClasses;
            }
        }
        Collection<JavaClass> cachedClasses = CommonUtilities.getClasses(this);
        classes = new WeakReference(cachedClasses);
        return cachedClasses;
    }

    public JavaClass getClass(String name) {
        // Compares simple names against the cached getClasses result and returns the first match.
        // name must be non-null.
        for (JavaClass clazz : getClasses()) {
            if (name.equals(clazz.getName())) {
                return clazz;
            }
        }
        return null;
    }

    public java.net.URL getURL() {
        return getJavacFile().getURL();
    }

    // JavaType implementation

    public Collection<JavaAnnotation> getTypeAnnotations() {
        throw new UnsupportedOperationException();
    }

    public boolean isErasedType() {
        // getActualTypeArguments is always empty for this class, so the result reduces to having
        // type parameters: class Box<T> gives true and class Box gives false.
        return getActualTypeArguments().isEmpty() && !getTypeParameters().isEmpty();
    }

    public boolean hasTypeParameters() {
        // Reads the tree directly instead of building JavacTypeParameter children. A null or empty
        // list means no type parameters.
        List<? extends TypeParameterTree> list = getTree().getTypeParameters();
        return list != null && !list.isEmpty();
    }

    public Collection<JavaTypeVariable> getTypeParameters() {
        return getChildren((byte) 26);
    }

    public JavaTypeVariable getTypeParameter(String name) {
        return CommonUtilities.getTypeParameter(this, name);
    }

    public boolean hasActualTypeArguments() {
        return false;
    }

    public Collection<JavaType> getActualTypeArguments() {
        return Collections.emptySet();
    }

    // SourceClass and SourceElement implementation

    protected List<SourceElement> getChildrenImpl() {
        // Children are added in the order they appear in the declaration: doc comment,
        // annotations, name, type parameters, superclass clause, interfaces clause, body. The
        // getChild and getChildren lookups above find them by kind.
        List<SourceElement> children = new ArrayList<SourceElement>();
        List<SourceAnnotation> annotations = getSourceAnnotationsImpl();
        SourceDocComment comment = getDocCommentImpl(annotations);
        if (comment != null) {
            children.add(comment);
        }
        children.addAll(annotations);

        // Anonymous classes get no name, extends or implements children in this model, so those
        // three steps are skipped for them.
        if  (!isAnonymousClass()) {        
            SourceName nameElement = getNameElementImpl();
            if (nameElement != null) {
                children.add(nameElement);
            }
        }

        List<? extends TypeParameterTree> trees = getTree().getTypeParameters();
        if (trees != null) {
            for (TypeParameterTree tree : trees) {
                children.add(new JavacTypeParameter(tree, this));
            }
        }
        if (!isAnonymousClass()) {
            Tree superClass = getTree().getExtendsClause();
            if (superClass != null) {
                children.add(new JavacSuperclassClause(superClass, this));
            }
        }
        if (!isAnonymousClass()) {
            List<? extends Tree> interfaces = getTree().getImplementsClause();
            if (interfaces != null && !interfaces.isEmpty()) {
                children.add(new JavacInterfacesClause(interfaces, this));
            }
        }
        List<? extends Tree> members = getTree().getMembers();
        if (members != null) {
            // The body is created even for an empty member list. Only a null list leaves the class
            // without a body.
            children.add(new JavacClassBody(members, this));
        }
        return children;
    }

    protected List<? extends AnnotationTree> getAnnotationTrees() {
        ModifiersTree modifiers = getModifiersTree();
        if (modifiers != null) {
            return modifiers.getAnnotations();
        }
        return Collections.emptyList();
    }

    ModifiersTree getModifiersTree() {
        return getTree().getModifiers();
    }

    public int getModifiers() {
        // Adds bits that are implied rather than written. Every interface gets INTERFACE and
        // ABSTRACT, and a member interface is STATIC, and also PUBLIC when it sits inside another
        // interface. A nested interface written with no modifiers inside an interface therefore
        // gains 0x1 | 0x8 | 0x200 | 0x400 = 0x609 on top of what super reports.
        int modifiers = super.getModifiers();
        if (isInterface()) {
            modifiers |= Modifier.INTERFACE;
            modifiers |= Modifier.ABSTRACT;
            if (isMemberClass()) {
                // getOwningClass must be non-null for a member class because it is dereferenced
                // without a check.
                JavaClass owning = getOwningClass();
                if (owning.isInterface()) {
                    modifiers |= Modifier.PUBLIC;
                }
                modifiers |= Modifier.STATIC;
            }
            if (isAnnotation()) {
                modifiers |= 0x2000;
            }
        }
        else if (isEnum()) {
            // Enums get this bit, and also STATIC when they are member classes. Annotation types
            // get 0x2000 in the branch above.
            modifiers |= 0x4000;
            if (isMemberClass()) {
                modifiers |= Modifier.STATIC;
            }
        }
        return modifiers;
    }

    public boolean isDeprecated() {
        // Anonymous classes are never reported as deprecated, whatever their annotations say.
        // isHidden below applies the same rule.
        if (isAnonymousClass()) {
            return false;
        }
        return super.isDeprecated();
    }

    public boolean isHidden() {
        if (isAnonymousClass()) {
            return false;
        }
        return super.isHidden();
    }

    public int getStartOffset()  {
        // startOffset is inherited, and any value below -10 counts as not yet computed. The first
        // call fills it and later calls return the stored value.
        if (startOffset < -10) {
            startOffset = getStartOffsetImpl();
        }
        return startOffset;
    }

    private int getStartOffsetImpl() {
        int startOffset = super.getStartOffset();
        if (isAnonymousClass()) {
            // Only for an anonymous class whose parent has kind 7 is the start moved, to the first
            // token of value 49 found between the inherited start and the end. If no such token
            // exists, the inherited start is kept.
            if (getParent().getSymbolKind() == 7) {
                List<SourceToken> tokens = getTokens(startOffset, getEndOffset());
                for (SourceToken token : tokens) {
                    if (token.getTokenValue() == 49) {
                        return token.getTokenStart();
                    }
                }
            }
        }
        return startOffset;
    }

    SourceMember getSourceMember(Element element) {
        // maintain a lazy local cache of a mapping of the result of
        // JavacFile.getElement() to SourceMember object
        if (sourceMembersByElement == null) {
            JavacFile javacFile = getJavacFile();
            List<SourceMember> sourceMembers = getSourceMembers();
            sourceMembersByElement = new HashMap<Element, SourceMember>(sourceMembers.size());
            for (SourceMember sourceMember : sourceMembers) {
                if (sourceMember.getSymbolKind() == 9) {
                    List<SourceVariable> variables = ((SourceFieldDeclaration)sourceMember).getVariables();
                    for (SourceVariable variable : variables) {
                        Element variableElement = javacFile.getElement(((JavacElement)variable).getTreePath());
                        if (variableElement != null) {
                            sourceMembersByElement.put(variableElement, (SourceMember)variable);
                        }
                    }
                }
                else {
                    Element sourceMemberElement = javacFile.getElement(((JavacElement)sourceMember).getTreePath());
                    if (sourceMemberElement != null) {
                        sourceMembersByElement.put(sourceMemberElement, sourceMember);
                    }
                }
            }
        }
        return sourceMembersByElement.get(element);
    }

    public SourceClass getSourceElement() {
        return this;
    }
    
    public JavaProvider getProvider() {
        return getJavacFile().getProvider();
    }

    public JavaType getQualifyingType() {
        // The qualifying type is taken from getOwningClass.
        return getOwningClass();
    }

    /**
     * Ignores its argument, because getQualifyingType always derives the value from
     * getOwningClass.
     */
    public void setQualifyingType(JavaType qualifyingType) {
    }
}
