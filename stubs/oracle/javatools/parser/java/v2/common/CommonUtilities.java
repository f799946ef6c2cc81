/*
 * Stand-in for the host library's CommonUtilities, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.javatools.parser.java.v2.model.JavaAnnotation;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaField;
import oracle.javatools.parser.java.v2.model.JavaFile;
import oracle.javatools.parser.java.v2.model.JavaHasName;
import oracle.javatools.parser.java.v2.model.JavaIsGeneric;
import oracle.javatools.parser.java.v2.model.JavaMember;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaPackage;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaTypeVariable;
import oracle.javatools.parser.java.v2.model.JavaVariable;
import oracle.javatools.parser.java.v2.model.JavaWildcardType;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceMethod;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;

/**
 * Identity, names and member look-ups over the model interfaces. Model getters delegate here, so
 * nothing in this class calls the getter that delegated to it on the same object: identity is
 * computed from names and erasures, and inherited members come from the declared members of the
 * types in a class's getHierarchy() (getSuperclass() and getInterfaces() for other types).
 */
public class CommonUtilities {
  // ---------------------------------------------------------------------------------------------
  // Identity
  // ---------------------------------------------------------------------------------------------

  /**
   * Members are equal when they are of the same kind and have the same identifier: classes by
   * erasure, fields by owner and name, methods by owner, name and erased parameter types, type
   * variables by owning class or method and name. Other kinds compare by object identity.
   */
  public static boolean equals(JavaMember a, JavaMember b) {
    if (a == b) {
      return true;
    }
    if (a == null || b == null || a.getElementKind() != b.getElementKind()) {
      return false;
    }
    String id = memberId(a);
    return id != null && id.equals(memberId(b));
  }

  public static boolean equals(JavaPackage a, JavaPackage b) {
    if (a == b) {
      return true;
    }
    return a != null && b != null && String.valueOf(a.getName()).equals(String.valueOf(b.getName()));
  }

  public static int hashCode(JavaMember member) {
    String id = memberId(member);
    return id != null ? member.getElementKind() * 31 + id.hashCode() : System.identityHashCode(member);
  }

  public static int hashCode(JavaPackage pkg) {
    return String.valueOf(pkg.getName()).hashCode();
  }

  /** The identifier behind equals, or null for kinds compared by identity. */
  private static String memberId(JavaMember member) {
    switch (member.getElementKind()) {
      case 3:
        return classId((JavaType) member);
      case 5:
        return classId(member.getOwningClass()) + "." + member.getName();
      case 8:
        return methodId((JavaMethod) member);
      case 10:
        return typeVariableId((JavaTypeVariable) member);
      default:
        return null;
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Identifiers, descriptors and signatures
  // ---------------------------------------------------------------------------------------------

  /** The VM name of the erasure, e.g. "java/util/Map$Entry", "int" or "java/lang/String[]". */
  public static String getUniqueIdentifier(JavaClass type) {
    return classId(type);
  }

  /** The owning class and the name, e.g. "p/Demo.count". */
  public static String getUniqueIdentifier(JavaField field) {
    return memberId(field);
  }

  /** The owning class, the name and the erased parameter types, e.g. "p/Demo.twice(I)". */
  public static String getUniqueIdentifier(JavaMethod method) {
    return methodId(method);
  }

  public static String getUniqueIdentifier(JavaPackage pkg) {
    return pkg.getName();
  }

  /** The owning class or method and the name, e.g. "p/Demo.id(Ljava/lang/Object;):T". */
  public static String getUniqueIdentifier(JavaTypeVariable type) {
    return typeVariableId(type);
  }

  public static String getUniqueIdentifier(JavaWildcardType type) {
    return type.getRawName();
  }

  public static String getDescriptor(JavaClass type) {
    return erasedDescriptor(type);
  }

  public static String getDescriptor(JavaField field) {
    return erasedDescriptor(field.getResolvedType());
  }

  /** "(params)return"; a missing return type, as for a constructor, gives V. */
  public static String getDescriptor(JavaMethod method) {
    JavaType returnType = method.getReturnType();
    return parameterDescriptors(method) + (returnType != null ? erasedDescriptor(returnType) : "V");
  }

  public static String getDescriptor(JavaTypeVariable type) {
    return erasedDescriptor(type);
  }

  public static String getTypeSignature(JavaClass type) {
    return typeSignature(type);
  }

  /** "(params)return" with generic types, without type parameters or thrown types. */
  public static String getTypeSignature(JavaMethod method) {
    StringBuilder signature = new StringBuilder("(");
    for (JavaType parameter : method.getParameterTypes()) {
      signature.append(typeSignature(parameter));
    }
    JavaType returnType = method.getReturnType();
    return signature.append(')').append(returnType != null ? typeSignature(returnType) : "V").toString();
  }

  public static String getTypeSignature(JavaTypeVariable type) {
    return typeSignature(type);
  }

  /** A type used as a type: the same as its type signature. */
  public static String getSignature(JavaClass type) {
    return typeSignature(type);
  }

  public static String getSignature(JavaField field) {
    return typeSignature(field.getResolvedType());
  }

  /**
   * The generic method signature: formal type parameters, the type signature and, when a thrown
   * type is a type variable, the thrown types.
   */
  public static String getSignature(JavaMethod method) {
    StringBuilder signature = new StringBuilder();
    Collection<JavaTypeVariable> typeParameters = method.getTypeParameters();
    if (!typeParameters.isEmpty()) {
      signature.append('<');
      for (JavaTypeVariable typeParameter : typeParameters) {
        signature.append(typeParameter.getName());
        Collection<JavaType> bounds = typeParameter.getBounds();
        if (bounds.isEmpty()) {
          signature.append(":Ljava/lang/Object;");
        }
        boolean first = true;
        for (JavaType bound : bounds) {
          // An interface as first bound leaves the class bound empty.
          signature.append(first && bound.isInterface() ? "::" : ":").append(typeSignature(bound));
          first = false;
        }
      }
      signature.append('>');
    }
    signature.append(getTypeSignature(method));
    Collection<JavaType> exceptions = method.getExceptions();
    for (JavaType exception : exceptions) {
      if (exception.getElementKind() == 10) {
        for (JavaType thrown : exceptions) {
          signature.append('^').append(typeSignature(thrown));
        }
        break;
      }
    }
    return signature.toString();
  }

  public static String getSignature(JavaTypeVariable type) {
    return typeSignature(type);
  }

  private static String classId(JavaType type) {
    if (type == null) {
      return "?";
    }
    if (type.isArray()) {
      return classId(type.getComponentType()) + "[]";
    }
    int kind = type.getElementKind();
    if (kind == 10 || kind == 11) {
      JavaClass erasure = type.getTypeErasure();
      return erasure != null && erasure != type ? classId(erasure) : type.getName();
    }
    if (type.isPrimitive()) {
      return type.getName();
    }
    String vmName = type.getVMName();
    if (vmName == null || vmName.isEmpty()) {
      vmName = String.valueOf(type.getRawName()).replace('.', '/');
    }
    return vmName;
  }

  private static String methodId(JavaMethod method) {
    return classId(method.getOwningClass()) + "." + method.getName() + parameterDescriptors(method);
  }

  private static String typeVariableId(JavaTypeVariable type) {
    JavaElement owner = type.getOwner();
    String ownerId;
    if (owner instanceof JavaMember && ((JavaMember) owner).getElementKind() == 8) {
      ownerId = methodId((JavaMethod) owner);
    }
    else {
      ownerId = classId(owner instanceof JavaClass ? (JavaClass) owner : type.getOwningClass());
    }
    return ownerId + ":" + type.getName();
  }

  private static String parameterDescriptors(JavaMethod method) {
    StringBuilder descriptor = new StringBuilder("(");
    for (JavaType parameter : method.getParameterTypes()) {
      descriptor.append(erasedDescriptor(parameter));
    }
    return descriptor.append(')').toString();
  }

  private static String erasedDescriptor(JavaType type) {
    if (type == null) {
      return "?";
    }
    if (type.isArray()) {
      return "[" + erasedDescriptor(type.getComponentType());
    }
    int kind = type.getElementKind();
    if (kind == 10 || kind == 11) {
      JavaClass erasure = type.getTypeErasure();
      return erasure != null && erasure != type ? erasedDescriptor(erasure) : "Ljava/lang/Object;";
    }
    if (type.isPrimitive()) {
      return primitiveDescriptor(type.getName());
    }
    return "L" + classId(type) + ";";
  }

  private static String primitiveDescriptor(String name) {
    switch (String.valueOf(name)) {
      case "boolean":
        return "Z";
      case "byte":
        return "B";
      case "char":
        return "C";
      case "short":
        return "S";
      case "int":
        return "I";
      case "long":
        return "J";
      case "float":
        return "F";
      case "double":
        return "D";
      case "void":
        return "V";
      default:
        return "L" + name + ";";
    }
  }

  private static String typeSignature(JavaType type) {
    if (type == null) {
      return "?";
    }
    if (type.isArray()) {
      return "[" + typeSignature(type.getComponentType());
    }
    switch (type.getElementKind()) {
      case 10:
        return "T" + type.getName() + ";";
      case 11:
        return type.getTypeSignature();
      default:
        break;
    }
    if (type.isPrimitive()) {
      return primitiveDescriptor(type.getName());
    }
    StringBuilder signature = new StringBuilder("L").append(classId(type));
    Collection<JavaType> arguments = type.getActualTypeArguments();
    if (!arguments.isEmpty()) {
      signature.append('<');
      for (JavaType argument : arguments) {
        signature.append(typeSignature(argument));
      }
      signature.append('>');
    }
    return signature.append(';').toString();
  }

  // ---------------------------------------------------------------------------------------------
  // Declared members
  // ---------------------------------------------------------------------------------------------

  public static JavaField getDeclaredField(JavaType type, String name) {
    return (JavaField) named(type.getDeclaredFields(), name);
  }

  public static Collection<JavaMethod> getDeclaredMethods(JavaType type, String name) {
    List<JavaMethod> methods = new ArrayList<JavaMethod>();
    for (JavaMethod method : type.getDeclaredMethods()) {
      if (method.getName().equals(name)) {
        methods.add(method);
      }
    }
    return methods;
  }

  public static JavaMethod getDeclaredMethod(JavaType type, String name, JavaType[] parameters) {
    for (JavaMethod method : type.getDeclaredMethods()) {
      if (method.getName().equals(name) && matchMethod(method, parameters)) {
        return method;
      }
    }
    return null;
  }

  public static JavaMethod getDeclaredConstructor(JavaType type, JavaType[] parameters) {
    for (JavaMethod constructor : type.getDeclaredConstructors()) {
      if (matchMethod(constructor, parameters)) {
        return constructor;
      }
    }
    return null;
  }

  public static JavaClass getDeclaredClass(JavaType type, String name) {
    return (JavaClass) named(type.getDeclaredClasses(), name);
  }

  public static JavaTypeVariable getTypeParameter(JavaIsGeneric owner, String name) {
    return (JavaTypeVariable) named(owner.getTypeParameters(), name);
  }

  /** Same number of parameters and the same erasure at each position; null means none. */
  public static boolean matchMethod(JavaMethod method, JavaType[] parameters) {
    JavaType[] own = method.getParameterTypes();
    int count = parameters != null ? parameters.length : 0;
    if (own.length != count) {
      return false;
    }
    for (int i = 0; i < count; i++) {
      if (!erasedDescriptor(own[i]).equals(erasedDescriptor(parameters[i]))) {
        return false;
      }
    }
    return true;
  }

  /** The resolved types of the method's parameters, in order. */
  public static JavaType[] getParameterTypes(JavaMethod method) {
    Collection<JavaVariable> parameters = method.getParameters();
    JavaType[] types = new JavaType[parameters.size()];
    int i = 0;
    for (JavaVariable parameter : parameters) {
      types[i++] = parameter.getResolvedType();
    }
    return types;
  }

  public static JavaClass getClass(JavaType type, String name) {
    return (JavaClass) named(getClasses(type), name);
  }

  public static JavaClass getClass(JavaFile file, String name) {
    return (JavaClass) named(file.getClasses(), name);
  }

  private static JavaHasName named(Collection<? extends JavaHasName> elements, String name) {
    for (JavaHasName element : elements) {
      if (element.getName().equals(name)) {
        return element;
      }
    }
    return null;
  }

  // ---------------------------------------------------------------------------------------------
  // Inherited members
  // ---------------------------------------------------------------------------------------------

  /** Declared and inherited fields; a nearer field hides a further one of the same name. */
  public static Collection<JavaField> getFields(JavaType type) {
    List<JavaField> fields = new ArrayList<JavaField>();
    Set<String> names = new HashSet<String>();
    for (JavaType t : hierarchy(type)) {
      for (JavaField field : t.getDeclaredFields()) {
        if (inherited(type, t, field) && names.add(field.getName())) {
          fields.add(field);
        }
      }
    }
    return fields;
  }

  public static JavaField getField(JavaType type, String name) {
    return (JavaField) named(getFields(type), name);
  }

  /**
   * Declared and inherited methods, constructors excluded. A method hides the methods of further
   * types with the same name and erased parameter types; between two interfaces, the method of
   * the subinterface is kept.
   */
  public static Collection<JavaMethod> getMethods(JavaType type) {
    Map<String, JavaMethod> methods = new LinkedHashMap<String, JavaMethod>();
    for (JavaType t : hierarchy(type)) {
      for (JavaMethod method : t.getDeclaredMethods()) {
        if (method.isConstructor() || !inherited(type, t, method)) {
          continue;
        }
        String signature = method.getName() + parameterDescriptors(method);
        JavaMethod nearer = methods.get(signature);
        if (nearer == null) {
          methods.put(signature, method);
        }
        else if (t.isInterface() && nearer.getOwningClass().isInterface()
            && t.isSubtypeOf(nearer.getOwningClass())) {
          methods.put(signature, method);
        }
      }
    }
    return new ArrayList<JavaMethod>(methods.values());
  }

  /**
   * Every method of that name in the type and its supertypes, constructors excluded: first those
   * getMethods(type) gives, so the first match is the nearest, then the ones they override or
   * hide, in the order of the hierarchy (the superclass chain, then the interfaces).
   */
  public static Collection<JavaMethod> getMethods(JavaType type, String name) {
    List<JavaMethod> methods = new ArrayList<JavaMethod>();
    for (JavaMethod method : getMethods(type)) {
      if (method.getName().equals(name)) {
        methods.add(method);
      }
    }
    for (JavaType t : hierarchy(type)) {
      for (JavaMethod method : t.getDeclaredMethods()) {
        if (method.getName().equals(name) && !method.isConstructor() && inherited(type, t, method)
            && !methods.contains(method)) {
          methods.add(method);
        }
      }
    }
    return methods;
  }

  public static JavaMethod getMethod(JavaType type, String name, JavaType[] parameters) {
    for (JavaMethod method : getMethods(type, name)) {
      if (matchMethod(method, parameters)) {
        return method;
      }
    }
    return null;
  }

  /** Declared and inherited member classes; a nearer class hides a further one of that name. */
  public static Collection<JavaClass> getClasses(JavaType type) {
    List<JavaClass> classes = new ArrayList<JavaClass>();
    Set<String> names = new HashSet<String>();
    for (JavaType t : hierarchy(type)) {
      for (JavaClass clazz : t.getDeclaredClasses()) {
        if (inherited(type, t, clazz) && names.add(clazz.getName())) {
          classes.add(clazz);
        }
      }
    }
    return classes;
  }

  /**
   * The type and its supertypes: for a class its hierarchy, where type arguments are carried to
   * the supertypes (the superclass chain, then the interfaces); for other types the superclass
   * chain and interfaces depth first. Each erasure is taken once, which also stops cycles.
   */
  private static List<JavaType> hierarchy(JavaType type) {
    List<JavaType> types = new ArrayList<JavaType>();
    Set<String> visited = new HashSet<String>();
    if (type instanceof JavaClass) {
      visited.add(classId(type));
      types.add(type);
      for (JavaType supertype : ((JavaClass) type).getHierarchy()) {
        if (visited.add(classId(supertype))) {
          types.add(supertype);
        }
      }
    }
    else {
      addHierarchy(type, types, visited);
    }
    return types;
  }

  private static void addHierarchy(JavaType type, List<JavaType> types, Set<String> visited) {
    if (type == null || !visited.add(classId(type))) {
      return;
    }
    types.add(type);
    addHierarchy(type.getSuperclass(), types, visited);
    for (JavaType superInterface : type.getInterfaces()) {
      addHierarchy(superInterface, types, visited);
    }
  }

  /**
   * Members of the type itself always count. From a supertype, private members, package-private
   * members of another package and static interface methods are not inherited.
   */
  private static boolean inherited(JavaType type, JavaType from, JavaMember member) {
    if (from == type) {
      return true;
    }
    int modifiers = member.getModifiers();
    if ((modifiers & 2) != 0 || (from.isInterface() && member.getElementKind() == 8 && (modifiers & 8) != 0)) {
      return false;
    }
    return (modifiers & 5) != 0 || String.valueOf(from.getPackageName()).equals(String.valueOf(type.getPackageName()));
  }

  // ---------------------------------------------------------------------------------------------
  // Anonymous and local classes of source members
  // ---------------------------------------------------------------------------------------------

  public static List<SourceClass> getSourceAnonymousClasses(SourceClass sourceClass) {
    List<SourceClass> classes = new ArrayList<SourceClass>();
    addClasses(sourceClass, true, classes);
    return classes;
  }

  public static List<SourceClass> getSourceAnonymousClasses(SourceMethod sourceMethod) {
    List<SourceClass> classes = new ArrayList<SourceClass>();
    addClasses(sourceMethod, true, classes);
    return classes;
  }

  /** Classes declared in the blocks of the class's methods, constructors and initializers. */
  public static List<SourceClass> getSourceLocalClasses(SourceClass sourceClass) {
    List<SourceClass> classes = new ArrayList<SourceClass>();
    addClasses(sourceClass, false, classes);
    return classes;
  }

  /**
   * Collects the classes met below the element without entering any class: the anonymous ones, or
   * the named ones not declared directly in a class body (kind 4).
   */
  private static void addClasses(SourceElement element, boolean anonymous, List<SourceClass> classes) {
    for (SourceElement child : element.getChildren()) {
      if (child == null) {
        continue;
      }
      if (child.getSymbolKind() != 3) {
        addClasses(child, anonymous, classes);
      }
      else if (((SourceClass) child).isAnonymousClass()
          ? anonymous : !anonymous && element.getSymbolKind() != 4) {
        classes.add((SourceClass) child);
      }
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Annotations
  // ---------------------------------------------------------------------------------------------

  /**
   * The declared annotations, then the @Inherited annotations of the superclass chain whose type
   * is not already present.
   */
  public static Collection<JavaAnnotation> getAnnotations(JavaClass type) {
    List<JavaAnnotation> annotations = new ArrayList<JavaAnnotation>(type.getDeclaredAnnotations());
    Set<String> types = new HashSet<String>();
    for (JavaAnnotation annotation : annotations) {
      types.add(classId(annotation.getAnnotationType()));
    }
    Set<String> visited = new HashSet<String>();
    visited.add(classId(type));
    for (JavaType t = type.getSuperclass(); t instanceof JavaMember && visited.add(classId(t)); t = t.getSuperclass()) {
      for (JavaAnnotation annotation : ((JavaMember) t).getDeclaredAnnotations()) {
        if (isInheritedAnnotation(annotation) && types.add(classId(annotation.getAnnotationType()))) {
          annotations.add(annotation);
        }
      }
    }
    return annotations;
  }

  public static JavaAnnotation getAnnotation(JavaClass type, JavaType annotationType) {
    return annotationType != null ? ofType(getAnnotations(type), annotationType) : null;
  }

  public static JavaAnnotation getDeclaredAnnotation(JavaElement element, JavaType annotationType) {
    if (annotationType == null) {
      return null;
    }
    if (element instanceof JavaMember) {
      return ofType(((JavaMember) element).getDeclaredAnnotations(), annotationType);
    }
    if (element instanceof JavaVariable) {
      return ofType(((JavaVariable) element).getDeclaredAnnotations(), annotationType);
    }
    return null;
  }

  private static JavaAnnotation ofType(Collection<JavaAnnotation> annotations, JavaType type) {
    String id = classId(type);
    for (JavaAnnotation annotation : annotations) {
      if (id.equals(classId(annotation.getAnnotationType()))) {
        return annotation;
      }
    }
    return null;
  }

  /** Whether the annotation's type is itself annotated with @java.lang.annotation.Inherited. */
  public static boolean isInheritedAnnotation(JavaAnnotation annotation) {
    return metaAnnotation(annotation, "java.lang.annotation.Inherited") != null;
  }

  /**
   * Whether the @Target of the annotation's type lists TYPE_USE. With explicit false, an
   * annotation type without any @Target counts as well.
   */
  public static boolean isTypeUseAnnotation(JavaAnnotation annotation, boolean explicit) {
    JavaAnnotation target = metaAnnotation(annotation, "java.lang.annotation.Target");
    if (target == null) {
      return !explicit && annotation.getAnnotationType() != null;
    }
    Object value = target.getArguments().get("value");
    Object[] values = value instanceof Object[] ? (Object[]) value : new Object[] {value};
    for (Object element : values) {
      if (element instanceof JavaField && "TYPE_USE".equals(((JavaField) element).getName())) {
        return true;
      }
    }
    return false;
  }

  private static JavaAnnotation metaAnnotation(JavaAnnotation annotation, String rawName) {
    JavaType type = annotation.getAnnotationType();
    if (type instanceof JavaMember) {
      for (JavaAnnotation meta : ((JavaMember) type).getDeclaredAnnotations()) {
        JavaType metaType = meta.getAnnotationType();
        if (metaType != null && rawName.equals(metaType.getRawName())) {
          return meta;
        }
      }
    }
    return null;
  }

  // ---------------------------------------------------------------------------------------------
  // Types
  // ---------------------------------------------------------------------------------------------

  /** The erasure of the leftmost bound, else of the superclass (java.lang.Object). */
  public static JavaClass getTypeErasure(JavaTypeVariable type) {
    Iterator<JavaType> bounds = type.getBounds().iterator();
    JavaType bound = bounds.hasNext() ? bounds.next() : type.getSuperclass();
    return bound != null ? bound.getTypeErasure() : null;
  }

  /**
   * The single abstract method of a functional interface, inherited ones included; default,
   * static and private methods and those matching a public method of Object do not count. Null
   * for any other type.
   */
  public static JavaMethod getFunctionalInterfaceMethod(JavaType type) {
    if (type == null || !type.isInterface() || type.isAnnotation()) {
      return null;
    }
    JavaMethod found = null;
    for (JavaMethod method : getMethods(type)) {
      int modifiers = method.getModifiers();
      String signature = method.getName() + parameterDescriptors(method);
      if ((modifiers & 0x400) == 0 || (modifiers & 0x20a) != 0 || signature.equals("equals(Ljava/lang/Object;)")
          || signature.equals("hashCode()") || signature.equals("toString()")) {
        continue;
      }
      if (found != null) {
        return null;
      }
      found = method;
    }
    return found;
  }

  /**
   * The types an expression is expected to have from where it stands: the left side of an
   * assignment, the declared type of the variable it initializes, the parameter of the call or
   * instance creation it is an argument of (for the variable-arity parameter its component type,
   * then the array type), the return type of the enclosing method, or the type of a cast.
   * Parentheses are looked through. Empty when there is none.
   */
  public static Collection<JavaType> getTargetType(SourceExpression expression, Object context) {
    SourceElement child = expression;
    SourceElement parent = expression.getParent();
    while (parent != null && parent.getSymbolKind() == 65) {
      child = parent;
      parent = parent.getParent();
    }
    List<JavaType> targets = new ArrayList<JavaType>();
    switch (parent != null ? parent.getSymbolKind() : 0) {
      case 52:
        if (((SourceExpression) parent).getSecondOperand() == child) {
          targets.add(((SourceExpression) parent).getFirstOperand().getResolvedType());
        }
        break;
      case 10:
      case 17:
      case 63:
        targets.add(parent.getResolvedType());
        break;
      case 44:
        for (SourceElement e = parent.getParent(); e != null && e.getSymbolKind() != 67; e = e.getParent()) {
          if (e.getSymbolKind() == 19) {
            targets.add(((JavaMethod) e).getReturnType());
            break;
          }
        }
        break;
      case 55:
        addParameterTypes(parent, child, targets);
        break;
      default:
        break;
    }
    targets.removeIf(t -> t == null);
    return targets;
  }

  /** The parameter types an argument of a call (57) or instance creation (59) may be passed to. */
  private static void addParameterTypes(SourceElement arguments, SourceElement argument, List<JavaType> targets) {
    SourceElement call = arguments.getParent();
    if (call == null || (call.getSymbolKind() != 57 && call.getSymbolKind() != 59)) {
      return;
    }
    Object resolved = ((SourceExpression) call).getResolvedObject();
    if (!(resolved instanceof JavaMethod)) {
      return;
    }
    JavaMethod method = (JavaMethod) resolved;
    JavaType[] parameters = method.getParameterTypes();
    int index = ((SourceExpression) arguments).getOperands().indexOf(argument);
    int last = parameters.length - 1;
    if (index < 0 || last < 0) {
      return;
    }
    if (method.isVarargs() && index >= last && parameters[last] != null) {
      targets.add(parameters[last].getComponentType());
    }
    if (index <= last) {
      targets.add(parameters[index]);
    }
  }
}
