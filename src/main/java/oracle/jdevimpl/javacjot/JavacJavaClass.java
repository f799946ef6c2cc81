/*
 * Adapts a javac TypeMirror for a class, interface, enum, annotation type, primitive or array to
 * the parser's JavaClass model, answering names, descriptors, supertypes, members and type
 * parameters through the javax.lang.model API. Declared members are read lazily and once, by
 * loadDeclaredMembers, into name-keyed maps; every getDeclared* accessor and getClinitMethod calls
 * it first. Inherited-member lookups and most descriptor and signature text are delegated to
 * CommonUtilities. Related types such as components, type arguments and owners are turned back
 * into JavaType objects through the shared JavacFile. Source-level answers prefer an attached
 * SourceClass and otherwise search through the owner or the JavaModel.
 */
package oracle.jdevimpl.javacjot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.TypeParameterElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.ArrayType;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.ExecutableType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;

import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.common.QuickUnresolvedType;
import oracle.javatools.parser.java.v2.common.Value;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaField;
import oracle.javatools.parser.java.v2.model.JavaFile;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaTypeVariable;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceMethod;
import oracle.javatools.parser.java.v2.model.UnresolvedType;
import oracle.javatools.parser.java.v2.model.expression.CompiledTmpVariable;
import oracle.jdeveloper.java.JavaModel;

/**
 * Like JavacJavaType but handles JavaClass, JavaEnum, and JavaAnnotationType.
 */
class JavacJavaClass extends JavacJavaType implements JavaClass {

	/**
	 * Fields and enum constants keyed by simple name in declaration order (LinkedHashMap); a
	 * repeated name keeps only the last element. Null until loadDeclaredMembers runs, and never
	 * null afterwards.
	 */
	private Map<String,JavaField> fields;
	private List<JavaMethod> constructors;
	/**
	 * Methods grouped by simple name, so each list holds one name's overloads in declaration
	 * order.
	 */
	private Map<String,List<JavaMethod>> methods;
	/**
	 * Also acts as the loaded flag: loadDeclaredMembers returns at once when this is non-null, so
	 * it is only set inside that method.
	 */
	private Map<String,JavaClass> classes;
	/**
	 * Stays null unless javac lists a STATIC_INIT element for this type.
	 */
	private JavaMethod clInit;

	/**
	 * When set, this takes precedence in getFile, getSourceElement and isDeprecated.
	 */
	SourceClass sourceClass;

	/**
	 * Cache for getRawName, filled on first use and never reset.
	 */
	private String rawName;

	/**
	 * Returns null for a null mirror, and also when isInterface throws on the new object. That
	 * call reaches through to the declared type's element, so a type that would fail later is
	 * rejected here.
	 */
	static JavacJavaClass create(TypeMirror typeMirror, JavacFile javacFile) {
		if (typeMirror == null)
			return null;
		JavacJavaClass clazz = new JavacJavaClass(typeMirror, javacFile);
		try {
			clazz.isInterface(); // check if isInterface throws
			return clazz;
		}
		catch (Exception ex) {
			return null;
		}
	}

	private JavacJavaClass(TypeMirror typeMirror, JavacFile javacFile) {
		super(typeMirror, javacFile);
	}

    /**
     * Builds a new wrapper for the javac erasure, e.g. List<String> becomes List. It returns this
     * object when the erasure is null or undefined.
     */
    public JavaClass getTypeErasure() {
		try
		{
			JavacFile javacFile = getJavacFile();
			TypeMirror erasure = javacFile.getTypes().erasure(this.typeMirror);
			if (erasure == null)
				return this;
			return new JavacJavaClass(erasure, javacFile);
		}
		catch (IllegalArgumentException iae)
		{
			// erasure is not defined for every kind of type
			return this;
		}
	}

	/**
	 * Left empty, so the lazily loaded members and the cached raw name are not reset by this call.
	 */
	public void clearCompiledInfo() {
	}

	@Deprecated
    public JavaClass getClosestClass() {
		return getTypeErasure();
	}

    public CompiledTmpVariable getThisValue() {
		return Value.createValue(this);
	}

	// -----------------------------------------------------------------------
	// JavaType
	// -----------------------------------------------------------------------

    public boolean isPrimitive() {
		// The NULL and VOID kinds also count as primitive here, so getRawNameImpl gives "null" and
		// "void" through getName.
		switch (this.typeMirror.getKind()) {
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
			default:
				return false;
		}
	}

    public boolean isArray() {
		return this.typeMirror.getKind() == TypeKind.ARRAY;
	}

    /**
     * Strips only one array level: int[][] gives int[], and a non-array gives null.
     */
    public JavaType getComponentType() {
		if (isArray()) {
			ArrayType arrayType = (ArrayType)this.typeMirror;
			return javacFile.getJavaType(arrayType.getComponentType(), this);
		}
		return null;
	}

    /**
     * Counts nested ArrayType levels, e.g. String[][] gives 2 and any non-array gives 0.
     */
    public int getArrayDimensions() {
		int count = 0;
		TypeMirror type = this.typeMirror;
		while (type != null && type.getKind() == TypeKind.ARRAY) {
			count++;
			type = ((ArrayType)type).getComponentType();
		}
		return count;
	}

    /**
     * Walks through every array level, e.g. String[][] gives String; a non-array gives null.
     */
    public JavaType getBaseComponentType() {
		TypeMirror type = null;
		if (isArray()) {
			for (type = this.typeMirror; type != null && type.getKind() == TypeKind.ARRAY; )
				type = ((ArrayType)type).getComponentType();
			return javacFile.getJavaType(type, this);
		}
		return null;
	}

    /**
     * ElementKind.isInterface is also true for ANNOTATION_TYPE, so annotation types report true
     * here. Arrays and primitives, which are not DECLARED, report false.
     */
    public boolean isInterface() {
	if (this.typeMirror.getKind() == TypeKind.DECLARED)
		return ((DeclaredType)this.typeMirror).asElement().getKind().isInterface();
	return false;
    }
    
    public boolean isEnum() {
	if (this.typeMirror.getKind() == TypeKind.DECLARED)
		return ((DeclaredType)this.typeMirror).asElement().getKind() == ElementKind.ENUM;
	return false;
    }
        
    public boolean isAnnotation() {
	if (this.typeMirror.getKind() == TypeKind.DECLARED)
		return ((DeclaredType)this.typeMirror).asElement().getKind() == ElementKind.ANNOTATION_TYPE;
	return false;
    }

    /**
     * isLocalClass and isAnonymousClass are inherited from JavacJavaType.
     */
    public boolean isExported() {
		return !isLocalClass() && !isAnonymousClass();
	}

	/**
	 * Gives simple names only. Arrays recurse on the component, e.g. a Map.Entry array gives
	 * "Entry[]". Kinds not listed here, such as type variables, give "<unknown>", and so does a
	 * declared type with no element.
	 */
	public String getName() {
		switch (this.typeMirror.getKind())
		{
			case BOOLEAN:
				return "boolean";
			case BYTE:
				return "byte";
			case CHAR:
				return "char";
			case DOUBLE:
				return "double";
			case FLOAT:
				return "float";
			case INT:
				return "int";
			case LONG:
				return "long";
			case NULL:
				return "null";
			case SHORT:
				return "short";
			case VOID:
				return "void";
			case ARRAY:
			{
				JavaType componentType = getComponentType();
				if (componentType != null)
					return componentType.getName() + "[]";
				return "Object[]";
			}
			case DECLARED:
			{
				Element element = this.javacFile.getTypes().asElement(this.typeMirror);
				if (element != null)
					return element.getSimpleName().toString();
				break;
			}
			case WILDCARD:
			{
				return "?";
			}
		}
		return "<unknown>";
	}

    /**
     * Memoized in rawName; the first call fixes the answer for this object.
     */
    public String getRawName() {
		if (rawName == null)
			rawName = getRawNameImpl();
		return rawName;
	}

	/**
	 * Type elements give their qualified name, e.g. java.util.Map.Entry, and array names append
	 * "[]" per level. Any other element kind, such as a type parameter, gives only its simple
	 * name, e.g. "T".
	 */
	private String getRawNameImpl() {
		if (isPrimitive())
			return getName();
		if (isArray()) {
			JavaType componentType = getComponentType();
			if (componentType != null)
				return componentType.getRawName() + "[]";
			return "java.lang.Object[]";
		}
		Element element = getElement();
		if (element != null)
		{
			switch (element.getKind())
			{
				case ANNOTATION_TYPE:
				case CLASS:
				case ENUM:
				case INTERFACE:
					return ((TypeElement)element).getQualifiedName().toString();
				default:
					return element.getSimpleName().toString();
			}
		}
		return "<unknown>";
	}

	/**
	 * The binary name has dots turned into slashes, so java.util.Map$Entry becomes
	 * java/util/Map$Entry. Arrays append "[]" to the component's VM name, and a primitive gives
	 * "".
	 */
	public String getVMName() {
		Element element = getElement();
		if (element instanceof TypeElement)
			return getJavacFile().getElements().getBinaryName((TypeElement)element).toString().replace('.', '/');
		if (isArray()) {
			JavaType componentType = getComponentType();
			if (componentType != null)
				return componentType.getVMName() + "[]";
			return "java/lang/Object[]";
		}
		return "";
	}

	/**
	 * Each array level prepends '[' to the component's descriptor. Non-array types are handled by
	 * CommonUtilities, and an unresolvable component falls back to the Object array descriptor.
	 */
	public String getDescriptor() {
		if (isArray()) {
			JavaType componentType = getComponentType();
			if (componentType != null)
				return '[' + componentType.getDescriptor();
			return "[Ljava/lang/Object;";
		}
		return CommonUtilities.getDescriptor(this);
	}

    /**
     * Same per-level '[' recursion as getDescriptor; an unresolvable component falls back to
     * getDescriptor itself.
     */
    public String getTypeSignature() {
		if (isArray()) {
			JavaType componentType = getComponentType();
			if (componentType != null)
				return '[' + componentType.getTypeSignature();
			return getDescriptor();
		}
		return CommonUtilities.getTypeSignature(this);
	}

    /**
     * Uses the same recursion and fallback as getTypeSignature, but builds on the component's
     * getSignature.
     */
    public String getSignature() {
		if (isArray()) {
			JavaType componentType = getComponentType();
			if (componentType != null)
				return '[' + componentType.getSignature();
			return getDescriptor();
		}
		return CommonUtilities.getSignature(this);
	}

    public String getUniqueIdentifier() {
		return CommonUtilities.getUniqueIdentifier(this);
	}

    /**
     * Plain interfaces have no superclass here, but annotation types go on to ask their element.
     * asDirectSupertype is inherited from JavacJavaType.
     */
    public JavaType getSuperclass() {
		if (isInterface() && !isAnnotation())
			return null;
		Element element = getElement();
		if (element instanceof TypeElement) {
			return javacFile.getJavaType(asDirectSupertype(((TypeElement)element).getSuperclass()), this);
		}
		return null;
	}

    /**
     * Unlike getSuperclass, this has no interface check. It goes through the raw name, so type
     * arguments of the supertype are dropped.
     */
    public UnresolvedType getUnresolvedSuperclass() {
		Element element = getElement();
		if (element instanceof TypeElement) {
			TypeMirror superType = ((TypeElement)element).getSuperclass();
			JavaType superJavaType = javacFile.getJavaType(superType, this);
			if (superJavaType != null)
				return QuickUnresolvedType.createUnresolvedType(superJavaType.getRawName());
		}
		return null;
	}

    /**
     * Returns a live view of the internal map's values, not a copy.
     */
    public Collection<JavaField> getDeclaredFields() {
		loadDeclaredMembers();
		return fields.values();
	}

    public JavaField getDeclaredField(String name) {
		loadDeclaredMembers();
		return fields.get(name);
	}

    /**
     * Returns the internal list itself, or the shared empty list when there are no constructors.
     */
    public Collection<JavaMethod> getDeclaredConstructors() {
		loadDeclaredMembers();
		return constructors;
	}

    public JavaMethod getDeclaredConstructor(JavaType[] parameterTypes) {
		return CommonUtilities.getDeclaredConstructor(this, parameterTypes);
	}

    /**
     * Builds a fresh flattened list on each call, in name-group order and then declaration order
     * inside each group.
     */
    public Collection<JavaMethod> getDeclaredMethods() {
		loadDeclaredMembers();
		Collection<List<JavaMethod>> methodLists = methods.values();
		List<JavaMethod> methods = new ArrayList<JavaMethod>();
		for (List<JavaMethod> methodList : methodLists)
			methods.addAll(methodList);
		return methods;
	}

    /**
     * Returns the internal overload list, or an empty list for an unknown name.
     */
    public Collection<JavaMethod> getDeclaredMethods(String name) {
		loadDeclaredMembers();
		List<JavaMethod> methodsWithName = methods.get(name);
		return methodsWithName != null ? methodsWithName : Collections.<JavaMethod>emptyList();
	}

    public JavaMethod getDeclaredMethod(String name, JavaType[] parameterTypes) {
		return CommonUtilities.getDeclaredMethod(this, name, parameterTypes);
	}

    public Collection<JavaClass> getDeclaredClasses() {
		loadDeclaredMembers();
		return classes.values();
	}

    public JavaClass getDeclaredClass(String name) {
		loadDeclaredMembers();
		return classes.get(name);
	}

	/**
	 * Makes one pass over the enclosed elements, and only for DECLARED mirrors. Arrays and
	 * primitives just get empty collections. getTypeAsMemberOf, from the superclass, types each
	 * member as a member of this mirror, so a parameterized type's members reflect its type
	 * arguments.
	 */
	private void loadDeclaredMembers() {
		if (classes != null)
			return;

		if (this.typeMirror.getKind() == TypeKind.DECLARED) {
			Element element = getElement();
			if (element != null) {
				for (Element enclosedElement : element.getEnclosedElements()) {
					switch (enclosedElement.getKind())
					{
						case CONSTRUCTOR:
						{
							if (constructors == null) {
								constructors = new ArrayList<JavaMethod>();
							}
							// The casts assume javac always pairs a CONSTRUCTOR, METHOD or
							// STATIC_INIT element with an ExecutableElement and an ExecutableType.
							TypeMirror methodType = getTypeAsMemberOf(enclosedElement);
							constructors.add(new JavacJavaMethod((ExecutableElement)enclosedElement, (ExecutableType)methodType, this, this.javacFile));
							break;
						}
						case METHOD:
						{
							if (methods == null) {
								methods = new LinkedHashMap<String,List<JavaMethod>>();
							}
							String name = enclosedElement.getSimpleName().toString();
							List<JavaMethod> methodsWithName = methods.get(name);
							if (methodsWithName == null) {
								methodsWithName = new ArrayList<JavaMethod>();
								methods.put(name, methodsWithName);
							}
							TypeMirror methodType = getTypeAsMemberOf(enclosedElement);
							methodsWithName.add(new JavacJavaMethod((ExecutableElement)enclosedElement, (ExecutableType)methodType, this, this.javacFile));
							break;
						}
						case ENUM_CONSTANT:
						case FIELD:
						{
							if (fields == null) {
								fields = new LinkedHashMap<String,JavaField>();
							}
							TypeMirror fieldType = getTypeAsMemberOf(enclosedElement);
							String name = enclosedElement.getSimpleName().toString();
							fields.put(name, new JavacJavaField((VariableElement)enclosedElement, fieldType, this, this.javacFile));
							break;
						}
						case ANNOTATION_TYPE:
						case CLASS:
						case ENUM:
						case INTERFACE:
						{
							if (classes == null) {
								classes = new LinkedHashMap<String,JavaClass>();
							}
							// When getTypeAsMemberOf yields null, the element's own declared type
							// is used instead. A nested type that JavacFile cannot wrap is left
							// out, and the key is the wrapper's simple name.
							TypeMirror classType = getTypeAsMemberOf(enclosedElement);
							if (classType != null) {
								JavacJavaClass clazz = this.javacFile.getJavacJavaClass(classType);
								if (clazz != null)
									classes.put(clazz.getName(), clazz);
							}
							else if (enclosedElement instanceof TypeElement) {
								JavacJavaClass clazz = this.javacFile.getJavacJavaClass(enclosedElement.asType());
								if (clazz != null)
									classes.put(clazz.getName(), clazz);
							}
							break;
						}
						// The class initializer, which javac lists only for a class read from a
						// class file. getClinitMethod returns null when there is none.
						case STATIC_INIT:
						{
							TypeMirror methodType = getTypeAsMemberOf(enclosedElement);
							clInit = new JavacJavaMethod((ExecutableElement)enclosedElement, (ExecutableType)methodType, this, this.javacFile);
							break;
						}
						default:
						{
						}
					}
				}
			}
		}

		// Empty defaults are filled in after the loop, so the accessors never see null. Setting
		// classes here also stops any later reload.
		if (this.classes == null) {
			this.classes = Collections.emptyMap();
		}
		if (this.fields == null) {
			this.fields = Collections.emptyMap();
		}
		if (this.methods == null) {
			this.methods = Collections.emptyMap();
		}
		if (this.constructors == null) {
			this.constructors = Collections.emptyList();
		}
	}

    public Collection<JavaClass> getDeclaredAnonymousClasses() {
		throw new UnsupportedOperationException();
	}

    public Collection<JavaClass> getDeclaredLocalClasses() {
		throw new UnsupportedOperationException();
	}

    /**
     * Loads members first, because clInit is only assigned during that pass.
     */
    public JavaMethod getClinitMethod() {
		loadDeclaredMembers();
		return clInit;
	}

    /**
     * Members visible through supertypes are collected by CommonUtilities starting from this
     * class; the methods below through getClass follow the same pattern.
     */
    public Collection<JavaField> getFields() {
		return CommonUtilities.getFields(this);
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

    public JavaMethod getMethod(String name, JavaType[] parameterTypes) {
		return CommonUtilities.getMethod(this, name, parameterTypes);
	}

    public Collection<JavaClass> getClasses() {
		return CommonUtilities.getClasses(this);
	}

    public JavaClass getClass(String name) {
		return CommonUtilities.getClass(this, name);
	}

    /**
     * True for a generic declaration used without arguments. Raw List has no arguments and has
     * parameter E, so it gives true; List<String> and non-generic String give false.
     */
    public boolean isErasedType() {
		return getActualTypeArguments().isEmpty() && !getTypeParameters().isEmpty();
	}

	// -----------------------------------------------------------------------
	// JavaMember
	// -----------------------------------------------------------------------

    public JavaClass getOwningClass() {
		// Prefers the enclosing type on the mirror, which keeps the outer parameterization, e.g.
		// Outer<String> for an inner class. Otherwise it uses an enclosing type element, as for a
		// static nested class. A top-level type, whose owner is a package, gives null, and each
		// call builds a new wrapper.
		if (this.typeMirror.getKind() == TypeKind.DECLARED) {
			TypeMirror enclosingType = ((DeclaredType)this.typeMirror).getEnclosingType();
			if (enclosingType != null && enclosingType.getKind() == TypeKind.DECLARED)
				return new JavacJavaClass(enclosingType, getJavacFile());
		}

		Element element = getElement();
		if (element == null)
			return null;
		Element owner = element.getEnclosingElement();
		if (owner == null)
			return null;
		if (owner instanceof TypeElement) {
			TypeMirror asType = owner.asType();
			if (asType != null)
				return new JavacJavaClass(asType, this.javacFile);
		}
		return null;
	}

    public int getElementKind() {
		return 3;
	}

    /**
     * Primitives and arrays have no file. Otherwise it walks enclosing elements up to the package
     * and wraps it, using the inherited url.
     */
    public JavaFile getFile() {
		if (isPrimitive() || isArray())
			return null;

		if (this.sourceClass != null) {
			return this.sourceClass.getOwningSourceFile();
		}

		Element element = getElement().getEnclosingElement();
		while (element != null && element.getKind() != ElementKind.PACKAGE)
			element = element.getEnclosingElement();
		return element != null ? new JavacJavaFile(this, this.url, (PackageElement)element, this.javacFile) : null;
	}

    /**
     * Only a type owner is returned. A class enclosed by a method or by a package gives null.
     */
    public JavaElement getOwner() {
		Element element = getElement();
		if (element == null)
			return null;
		element = element.getEnclosingElement();
		if (element instanceof TypeElement)
			return this.javacFile.getJavaType(element.asType(), this);
		return null;
	}

    public JavaType getResolvedType() {
		return this;
	}

    public UnresolvedType getUnresolvedType() {
		return QuickUnresolvedType.createUnresolvedType(this);
	}

    /**
     * Looks at the declaration's parameters, not the mirror's arguments, so raw List still gives
     * true.
     */
    public boolean hasTypeParameters() {
		if (this.typeMirror.getKind() == TypeKind.DECLARED) {
			TypeElement type = (TypeElement)getElement();
			return !type.getTypeParameters().isEmpty();
		}
		return false;
	}

    /**
     * Builds a new list of wrappers on each call. A non-declared type gives an empty set.
     */
    public Collection<JavaTypeVariable> getTypeParameters() {
		if (this.typeMirror.getKind() == TypeKind.DECLARED) {
			TypeElement type = (TypeElement)getElement();
			List<? extends TypeParameterElement> typeParams = type.getTypeParameters();
			List<JavaTypeVariable> typeVars = new ArrayList<JavaTypeVariable>(typeParams.size());
			for (TypeParameterElement typeParam : typeParams) {
				typeVars.add(new JavacJavaTypeVariable(typeParam, this.javacFile, this));
			}
			return typeVars;
		}
		return Collections.emptySet();
	}

    /**
     * Linear scan by exact name; gives null when no parameter matches.
     */
    public JavaTypeVariable getTypeParameter(String name) {
		Collection<JavaTypeVariable> typeParams = getTypeParameters();
		Iterator<JavaTypeVariable> iter = typeParams.iterator();
		while (iter.hasNext()) {
			JavaTypeVariable typeParam = iter.next();
			if (typeParam.getName().equals(name)) {
				return typeParam;
			}
		}
		return null;
	}

	/**
	 * Looks at this mirror's arguments: List<String> gives true and raw List gives false.
	 */
	@Override
    public boolean hasActualTypeArguments() {
		if (this.typeMirror.getKind() == TypeKind.DECLARED) {
			DeclaredType type = (DeclaredType)this.typeMirror;
			return !type.getTypeArguments().isEmpty();
		}
		return false;
	}

	/**
	 * Arguments that JavacFile cannot wrap are skipped, so the result can be shorter than the
	 * mirror's argument list.
	 */
	@Override
    public Collection<JavaType> getActualTypeArguments() {
		if (hasActualTypeArguments()) {
			if (this.typeMirror.getKind() == TypeKind.DECLARED) {
				DeclaredType type = (DeclaredType)this.typeMirror;
				List<? extends TypeMirror> typeArgs = type.getTypeArguments();
				List<JavaType> actualTypeArgs = new ArrayList<JavaType>(typeArgs.size());
				for (TypeMirror typeArg : typeArgs) {
					JavaType actualTypeArg = javacFile.getJavaType(typeArg, this);
					if (actualTypeArg != null)
						actualTypeArgs.add(actualTypeArg);
				}
				return actualTypeArgs;
			}
		}
		return Collections.emptySet();
	}

	/**
	 * Lookup order: the attached source class first, then the owner's source. A class owner is
	 * searched for a nested class by simple name, and its result is returned even when null. A
	 * method owner is scanned for a local class by name. Last comes the JavaModel, by qualified
	 * raw name.
	 */
	@Override
    public SourceClass getSourceElement() {
		if (this.sourceClass != null) {
			return this.sourceClass;
		}

		JavaElement element = getOwner();
		if (element != null) {
			SourceElement ownerSourceElement = element.getSourceElement();
			if (ownerSourceElement != null) {
				int kind = ownerSourceElement.getSymbolKind();
				if (kind == 3) {
					return ((SourceClass)ownerSourceElement).getSourceClass(getName());
				}
				else if (ownerSourceElement instanceof SourceMethod) {
					List<SourceClass> localClasses = ((SourceMethod)ownerSourceElement).getSourceLocalClasses();
					for (SourceClass localClass : localClasses) {
						if (getName().equals(localClass.getName())) {
							return localClass;
						}
					}
				}
			}
		}

		JavaModel javaModel = this.getJavacFile().getJavaModel();
		if (javaModel != null)
			return javaModel.getSourceClass(getRawName());
		return null;
	}

	/**
	 * An attached source class decides; otherwise the inherited answer is used.
	 */
	@Override
	public boolean isDeprecated() {
		if (this.sourceClass != null) {
			return this.sourceClass.isDeprecated();
		}
		else {
			return super.isDeprecated();
		}
	}
	public JavaProvider getProvider() {
		return this.javacFile.getProvider();
	}
	/**
	 * The qualifying type is always derived from the owning class, so the setter below has nothing
	 * to store.
	 */
	public JavaType getQualifyingType() {
		return getOwningClass();
	}
	public void setQualifyingType(JavaType qualifyingType) {
	}
}
