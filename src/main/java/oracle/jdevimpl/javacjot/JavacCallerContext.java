package oracle.jdevimpl.javacjot;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.ArrayType;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.ExecutableType;
import javax.lang.model.type.IntersectionType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.type.TypeVariable;
import javax.lang.model.type.WildcardType;
import javax.lang.model.util.Types;

import oracle.javatools.parser.java.v2.CallerContext;
import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.common.QuickMethod;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaField;
import oracle.javatools.parser.java.v2.model.JavaHasName;
import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.JavaMember;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaPackage;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaTypeVariable;
import oracle.javatools.parser.java.v2.model.JavaVariable;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceBlock;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceFile;
import oracle.javatools.parser.java.v2.model.SourceLambdaParameter;
import oracle.javatools.parser.java.v2.model.SourceLocalVariable;
import oracle.javatools.parser.java.v2.model.SourceLocalVariableDeclaration;
import oracle.javatools.parser.java.v2.model.SourceMethod;
import oracle.javatools.parser.java.v2.model.SourceVariable;
import oracle.javatools.parser.java.v2.model.expression.SourceAssignmentExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceLambdaExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceMethodReferenceExpression;
import oracle.javatools.parser.java.v2.model.statement.SourceCatchClause;
import oracle.javatools.parser.java.v2.model.statement.SourceForStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceSwitchStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceTryStatement;

/**
 * Resolves names, methods and completion lists relative to one javac-backed element. Every lookup
 * starts from that element and its file.
 */
class JavacCallerContext extends CallerContext
{
  private JavacElement javacElement;
  private JavacClass outerClass;

  JavacCallerContext(JavacElement javacElement)
  {
    this.javacElement = javacElement;
  }

  public SourceElement getSourceScope()
  {
    return javacElement;
  }

  /**
   * Only a result that is itself a type is returned. A variable or other non-type name yields
   * null.
   */
  public JavaType resolveTypeName(String name)
  {
    JavaHasType hasType = JavacUtils.resolveType(name, javacElement, javacElement.getJavacFile());
    if (hasType instanceof JavaType) {
      return hasType.getResolvedType();
    }
    return null;
  }

  /**
   * Searches only the member classes of the resolved lhs type. A null lhs or an unresolved lhs
   * type gives null.
   */
  public JavaType resolveTypeName(JavaHasType lhs, String name)
  {
    if (lhs == null) {
      return null;
    }
    JavaType lhsType = lhs.getResolvedType();
    if (lhsType == null) {
      return null;
    }
    JavaClass memberClass = lhsType.getClass(name);
    if (memberClass != null) {
      return memberClass;
    }
    return null;
  }

  /**
   * The counterpart of resolveTypeName: a type result is dropped, so only non-type names come
   * back.
   */
  public JavaHasType resolveExpressionName(String name)
  {
    JavaHasType hasType = JavacUtils.resolveName(name, javacElement, javacElement.getJavacFile());
    if (!(hasType instanceof JavaType)) {
      return hasType;
    }
    return null;
  }

  /**
   * Only fields of the resolved lhs type are searched, never member classes.
   */
  public JavaHasType resolveExpressionName(JavaHasType lhs, String name)
  {
    if (lhs == null) {
      return null;
    }
    JavaType lhsType = lhs.getResolvedType();
    if (lhsType == null) {
      return null;
    }
    JavaField field = lhsType.getField(name);
    if (field != null) {
      return field;
    }
    return null;
  }

  /**
   * Returns whatever the name resolves to, whether a type or not.
   */
  public JavaHasType resolveAmbiguousName(String name)
  {
    return JavacUtils.resolveName(name, javacElement, javacElement.getJavacFile());
  }

  public JavaHasType resolveAmbiguousName(JavaHasType lhs, String name)
  {
    // A field wins over a member class with the same name, because it is tried first.
    JavaHasType hasType = resolveExpressionName(lhs, name);
    if (hasType != null) {
      return hasType;
    }
    return resolveTypeName(lhs, name);
  }

  /**
   * The argument expressions are not consulted; matching uses argumentTypes only.
   */
  public JavaMethod resolveMethod(JavaHasType lhs, String name, JavaType[] typeArguments, 
    JavaHasType[] arguments, JavaType[] argumentTypes)
  {
    if (lhs == null || name == null) {
      return null;
    }
    JavaType lhsType = lhs.getResolvedType();
    if (lhsType == null) {
      return null;
    }
    JavaMethod method = resolveMethod(lhsType.getMethods(name), lhsType, typeArguments, argumentTypes);
    // The methods of an interface leave out those of Object, whose public ones are members too.
    if (method == null && lhsType.isInterface()) {
      JavaClass objectClazz =
        javacElement.getJavacFile().getProvider().getClassByVMName("java/lang/Object");
      if (objectClazz != null) {
        method = resolveMethod(objectClazz.getMethods(name), lhsType, typeArguments, argumentTypes);
        if (method != null && !method.isPublic()) {
          method = null;
        }
      }
    }
    return method;
  }

  /**
   * A null argumentTypes is treated as a call with no arguments. As in JLS 15.12.2, the methods
   * applicable without boxing come first, then those applicable with boxing, then those that take
   * varargs one by one; among them the most specific wins, and of equally specific ones the first.
   * Only the methods accessible here through the qualifier are candidates (JLS 15.12.2.1).
   */
  private JavaMethod resolveMethod(Collection<JavaMethod> methods, JavaType qualifier,
    JavaType[] typeArguments, JavaType[] argumentTypes)
  {
    if (argumentTypes == null) {
      argumentTypes = new JavaType[0];
    }
    JavaMethod found = null;
    int foundPhase = 4;

    methodLoop:
    for (JavaMethod method: methods) {
      if (!isVisible(method, qualifier)) {
        continue;
      }
      // A null typeArguments, or a method that is not generic, skips this check (JLS 15.12.2.1).
      // Otherwise the count must equal the method's type parameter count, and each argument must
      // lie within the bounds of its parameter, with the arguments put for the parameters.
      List<? extends TypeVariable> typeVars = typeVariables(method);
      TypeMirror[] typeArgs = null;
      if (typeArguments != null && !typeVars.isEmpty()) {
        if (typeArguments.length != typeVars.size()) {
          continue;
        }
        typeArgs = Arrays.stream(typeArguments).map(JavacCallerContext::mirror).toArray(TypeMirror[]::new);
        if (Arrays.asList(typeArgs).contains(null)) {
          continue;
        }
        for (int x = 0; x < typeArgs.length; x++) {
          for (TypeMirror bound : bounds(typeVars.get(x))) {
            if (!getTypes().isSubtype(typeArgs[x], substitute(bound, typeVars, typeArgs, false))) {
              continue methodLoop;
            }
          }
        }
      }
 
      JavaType[] paramTypes = method.getParameterTypes();
      // Every declared parameter but a varargs one needs an argument. Only a varargs method may
      // take more arguments than it declares.
      if ((paramTypes.length > argumentTypes.length + (method.isVarargs() ? 1 : 0)) ||
          ((argumentTypes.length > paramTypes.length) && !method.isVarargs())) {
        continue;
      }
      int phase = argumentTypes.length < paramTypes.length ? 3 : 1;

      for (int x = 0; x < argumentTypes.length; x++) {
        JavaType argType = argumentTypes[x];
        JavaType paramType;
        // Positions before the varargs one use the declared type as is, and so does a single
        // argument in the varargs position that fits the array type. For m(String, int...)
        // called with four arguments, positions 1 to 3 are checked against the component type
        // int.
        if (x < paramTypes.length - 1 || !method.isVarargs() ||
            (argumentTypes.length == paramTypes.length && argType != null &&
             paramTypes[x] != null && accepts(paramTypes[x], argType, typeVars, typeArgs))) {
          paramType = paramTypes[x];
        }
        else {
          paramType = parameterType(method, x, true);
          phase = 3;
        }
        // An unresolved argument or parameter type rejects the candidate rather than matching it
        // loosely.
        if (argType == null || paramType == null || !accepts(paramType, argType, typeVars, typeArgs)) {
          continue methodLoop;
        }
        if (boxes(argType, paramType)) {
          phase = Math.max(phase, 2);
        }
      }

      if (phase < foundPhase || (phase == foundPhase &&
          isMoreSpecific(method, found, argumentTypes.length, phase == 3) &&
          !isMoreSpecific(found, method, argumentTypes.length, phase == 3))) {
        found = method;
        foundPhase = phase;
      }
    }

    return found;
  }

  /**
   * JLS 15.12.2.5: m1 is more specific than m2 when each of its parameter types, taken one by one
   * for the arguments, is a subtype of that of m2; with varargs expanded, also the one after the
   * count when m2 has count + 1 parameters. A type variable of m2 takes any type within its bounds.
   */
  private boolean isMoreSpecific(JavaMethod m1, JavaMethod m2, int count, boolean expanded)
  {
    int n = expanded && m2.getParameterTypes().length == count + 1 ? count + 1 : count;
    for (int x = 0; x < n; x++) {
      JavaType type1 = parameterType(m1, x, expanded);
      JavaType type2 = parameterType(m2, x, expanded);
      if (type1 == null || type2 == null || boxes(type1, type2) ||
          !accepts(type2, type1, typeVariables(m2), null)) {
        return false;
      }
    }
    return true;
  }

  /**
   * JLS 15.12.2.2-4 without inference: whether an argument of argType may be passed to paramType,
   * where each of typeVars, the method's own type variables, stands for its type argument in
   * typeArgs or, with none, for any type within its bounds: up to each bound in turn, in which
   * the method's type variables stand for their erasures.
   */
  private boolean accepts(JavaType paramType, JavaType argType, List<? extends TypeVariable> typeVars,
    TypeMirror[] typeArgs)
  {
    TypeMirror param = mirror(paramType);
    if (param == null || typeVars.isEmpty()) {
      return paramType.isAssignableFrom(argType);
    }
    TypeMirror[] erasures = typeVars.stream().map(getTypes()::erasure).toArray(TypeMirror[]::new);
    for (int bound = 0; ; bound++) {
      TypeMirror[] values = typeArgs != null ? typeArgs : new TypeMirror[typeVars.size()];
      boolean more = false;
      for (int x = 0; typeArgs == null && x < values.length; x++) {
        List<? extends TypeMirror> bounds = bounds(typeVars.get(x));
        values[x] = substitute(bounds.get(Math.min(bound, bounds.size() - 1)), typeVars, erasures, true);
        more |= bound + 1 < bounds.size();
      }
      TypeMirror target = substitute(param, typeVars, values, typeArgs == null);
      if (!JavacUtils.isAssignable(javacElement.getJavacFile(), argType, target)) {
        return false;
      }
      if (!more) {
        return true;
      }
    }
  }

  /**
   * The type with each of typeVars replaced by its value, in a type argument by a wildcard bounded
   * by the value when bounded is set, so that it stands for any type up to the value; a type that
   * holds none of typeVars is returned as it is.
   */
  private TypeMirror substitute(TypeMirror type, List<? extends TypeVariable> typeVars,
    TypeMirror[] values, boolean bounded)
  {
    Types types = getTypes();
    switch (type.getKind()) {
      case TYPEVAR: {
        for (int x = 0; x < values.length; x++) {
          if (types.asElement(typeVars.get(x)).equals(types.asElement(type))) {
            return values[x];
          }
        }
        return type;
      }
      case ARRAY: {
        TypeMirror component = ((ArrayType) type).getComponentType();
        TypeMirror substituted = substitute(component, typeVars, values, bounded);
        return substituted == component ? type : types.getArrayType(substituted);
      }
      case WILDCARD: {
        // With bounded set, ? super T stands for any type argument, as T stands for any type up
        // to a bound.
        TypeMirror upper = ((WildcardType) type).getExtendsBound();
        TypeMirror bound = upper != null ? upper : ((WildcardType) type).getSuperBound();
        TypeMirror substituted = bound != null ? substitute(bound, typeVars, values, bounded) : null;
        if (substituted == bound) {
          return type;
        }
        return upper != null ? types.getWildcardType(substituted, null) :
          types.getWildcardType(null, bounded ? null : substituted);
      }
      case DECLARED: {
        List<? extends TypeMirror> args = ((DeclaredType) type).getTypeArguments();
        TypeMirror[] substituted = new TypeMirror[args.size()];
        boolean changed = false;
        for (int x = 0; x < substituted.length; x++) {
          substituted[x] = substitute(args.get(x), typeVars, values, bounded);
          if (substituted[x] != args.get(x)) {
            changed = true;
            if (bounded && substituted[x].getKind() != TypeKind.WILDCARD) {
              substituted[x] = types.getWildcardType(substituted[x], null);
            }
          }
        }
        TypeMirror outer = ((DeclaredType) type).getEnclosingType();
        return !changed ? type : types.getDeclaredType(outer.getKind() == TypeKind.DECLARED ?
          (DeclaredType) outer : null, (TypeElement) ((DeclaredType) type).asElement(), substituted);
      }
      default:
        return type;
    }
  }

  /**
   * The type variables of a method javac knows, as seen through its owner type; none for any
   * other.
   */
  private static List<? extends TypeVariable> typeVariables(JavaMethod method)
  {
    Element element = method instanceof JavacElement ? ((JavacElement) method).getElement() : null;
    TypeMirror type = method instanceof JavacJavaMethod ? ((JavacJavaMethod) method).getType() :
      element != null ? element.asType() : null;
    return type instanceof ExecutableType ? ((ExecutableType) type).getTypeVariables() :
      Collections.emptyList();
  }

  /**
   * The bounds of a type variable, each member of an intersection.
   */
  private static List<? extends TypeMirror> bounds(TypeVariable typeVar)
  {
    TypeMirror upper = typeVar.getUpperBound();
    return upper.getKind() == TypeKind.INTERSECTION ? ((IntersectionType) upper).getBounds() :
      Collections.singletonList(upper);
  }

  /**
   * javac's type of a type, null for one javac does not know.
   */
  private static TypeMirror mirror(JavaType type)
  {
    return type instanceof JavacJavaType ? ((JavacJavaType) type).typeMirror :
      type instanceof JavacElement ? ((JavacElement) type).getTypeMirror() : null;
  }

  private Types getTypes()
  {
    return javacElement.getJavacFile().getTypes();
  }

  /**
   * The type the argument at x is passed to; when varargs are expanded, the component type from
   * the varargs place on.
   */
  private static JavaType parameterType(JavaMethod method, int x, boolean expanded)
  {
    JavaType[] paramTypes = method.getParameterTypes();
    if (!expanded || x < paramTypes.length - 1) {
      return paramTypes[x];
    }
    JavaType varargsType = paramTypes[paramTypes.length - 1];
    return varargsType != null ? varargsType.getComponentType() : null;
  }

  /**
   * Whether passing a value of argType to paramType boxes or unboxes it; the null type does
   * neither.
   */
  private static boolean boxes(JavaType argType, JavaType paramType)
  {
    return argType.isPrimitive() != paramType.isPrimitive() && !"null".equals(argType.getName());
  }

  /**
   * Uses the same matching rules, applied to the declared constructors of target.
   */
  public JavaMethod resolveConstructor(JavaType target, JavaType[] typeArguments, JavaHasType[] arguments, 
    JavaType[] argumentTypes)
  {
    if (target == null) {
      return null;
    }
    return resolveMethod(target.getDeclaredConstructors(), target, typeArguments, argumentTypes);
  }

  /**
   * Adds an element under its simple name only once, a method under its name and parameter types,
   * so the first one added wins. Callers add nearer scopes and subtypes first so that those names
   * shadow the rest and overriding methods hide the overridden ones. Elements of a kind that
   * options.input leaves out, filtered or invisible elements, and members that the listed type
   * does not inherit, do not reserve the name.
   */
  private void process(JavaElement javaElement, InputOptions options, OutputImpl output)
  {
    if (!(javaElement instanceof JavaHasName)) {
      return;
    }
    int kind = javaElement.getElementKind();
    if ((options.input & (kind == 8 ? 1 : kind == 9 ? 2 : kind == 3 || kind == 10 ? 4 : 8)) == 0) {
      return;
    }
    if (!checkFilter(javaElement, options)) {
      return;
    }
    if (javaElement instanceof JavaMember && (!isVisible((JavaMember) javaElement, output.lhsType) ||
        !isMember((JavaMember) javaElement, output.lhsType))) {
      return;
    }
    String key = ((JavaHasName) javaElement).getName();
    if (kind == 8) {
      key += "(";
      for (JavaType type : ((JavaMethod) javaElement).getParameterTypes()) {
        key += (type != null ? type.getRawName() : null) + ",";
      }
    }
    if (output.containsKey(key)) {
      return;
    }
    output.add(key, javaElement);
  }

  /**
   * Bit 4 of options.input lists classes and bit 2 lists subpackages. A null package gives empty
   * output, and null options means defaults.
   */
  public CallerContext.Output listNames(JavaPackage lhs, InputOptions options)
  {
    OutputImpl output = new OutputImpl();
    if (lhs == null) {
      return output;
    }
    if (options == null) {
      options = new InputOptions();
    }
    boolean addTypes = (options.input & 4) != 0;
    boolean addPackages = (options.input & 2) != 0;
    if (addTypes) {
      Iterator<JavaClass> classes = lhs.getDeclaredClasses().iterator();
      while (classes.hasNext()) {
        JavaClass clazz = classes.next();
        process(clazz, options, output);
      }
    }
    if (addPackages) {
      Iterator packages = lhs.getPackages().iterator();
      while (packages.hasNext()) {
        JavaPackage pkg = (JavaPackage) packages.next();
        process(pkg, options, output);
      }
    }
    return output;
  }

  /**
   * A null lhs lists the names visible from this scope. Otherwise it lists the members of the lhs
   * type and its supertypes.
   */
  public Output listNames(JavaHasType lhs, InputOptions options)
  {
    OutputImpl output = new OutputImpl();
    if (options == null) {
      options = new InputOptions();
    }
    if (lhs == null) {
      listPrimaries(options, output);
    }
    else {
      JavaType lhsType = lhs.getResolvedType();
      output.lhsType = lhsType;
      Set<JavaType> processed = new HashSet<JavaType>();
      listMembersRecursive(lhsType, options, output, processed, null);
    }
    return output;
  }

  /**
   * Visits the type itself, then its superclass chain, then its interfaces. The processed set
   * stops revisits of types reachable along several paths and ends any cycle.
   */
  private void listMembersRecursive(JavaType targetClass, InputOptions options, OutputImpl output,
    Set<JavaType> processed, String name)
  {
    if (targetClass == null) {
      return;
    }

    if (!processed.add(targetClass)) {
      return;
    }

    listMembers(targetClass, options, output, name);
    // Constructors are not inherited.
    if ("<init>".equals(name)) {
      return;
    }
 
    JavaType baseClass = targetClass.getSuperclass();
    if (baseClass != null) {
      listMembersRecursive(baseClass, options, output, processed, name);
    }

    Iterator baseInterfaces = targetClass.getInterfaces().iterator();
    while (baseInterfaces.hasNext()) {
      JavaType baseInterface = (JavaType) baseInterfaces.next();
      listMembersRecursive(baseInterface, options, output, processed, name);
    }
  }

  /**
   * Bit 8 selects fields, bit 4 member classes and bit 1 methods. A name of "<init>" switches the
   * methods to constructors.
   */
  private void listMembers(JavaType targetClass, CallerContext.InputOptions options, OutputImpl output,
    String name)
  {
    boolean addVariables = (options.input & 8) != 0;
    boolean addTypes = (options.input & 4) != 0;
    boolean addMethods = (options.input & 1) != 0;

    if (addVariables) {
      Iterator fields = targetClass.getDeclaredFields().iterator();
      while (fields.hasNext()) {
        JavaField field = (JavaField) fields.next();
        process(field, options, output);
      }
    }
    if (addTypes) {
      Iterator classes = targetClass.getDeclaredClasses().iterator();
      while (classes.hasNext()) {
        JavaClass clazz = (JavaClass) classes.next();
        // Member classes that are not exported are never offered.
        if (!clazz.isExported()) {
          continue;
        }
        process(clazz, options, output);
      }
    }
    if (addMethods) {
      boolean isConstructor = "<init>".equals(name);
      Iterator methods;
      if (isConstructor) {
        methods = targetClass.getDeclaredConstructors().iterator();
      }
      else {
        methods = getDeclaredMethodsImpl(targetClass, name).iterator();
      }
      while (methods.hasNext()) {
        JavaMethod method = (JavaMethod) methods.next();
        process(method, options, output);
      }
    }
  }

  /**
   * A null targetName returns methods of every name.
   */
  protected Collection<JavaMethod> getDeclaredMethodsImpl(JavaType targetType, String targetName)
  {
    Collection<JavaMethod> declaredMethods;
    if (targetName == null) {
      declaredMethods = targetType.getDeclaredMethods();
    }
    else {
      declaredMethods = targetType.getDeclaredMethods(targetName);
    }

    // Patch up to add methods from Object class if the target type is an interface
    // declared as an interface with no superinterfaces. This type of interface can effectively
    // include the methods from Object even though they are not declared at the interface
    // level.
    if((targetType instanceof JavaClass) && targetType.isInterface() && 
      !targetType.isAnnotation() && targetType.getInterfaces().isEmpty()) {

      // Object methods are added to this copy rather than to the collection returned by
      // getDeclaredMethods.
      List<JavaMethod> allMethods = new ArrayList<JavaMethod>(declaredMethods);

      // Compare method with methods from Object and add if no matching methods found in the
      // current list of methods.
      JavaProvider provider = javacElement.getJavacFile().getProvider();
      if (provider != null) {
        JavaClass objectClazz = provider.getClassByVMName("java/lang/Object");
        if(objectClazz != null) {
          Collection<JavaMethod> objectMethods;
          if (targetName == null) {
            objectMethods = objectClazz.getDeclaredMethods();
          }
          else {
            objectMethods = objectClazz.getDeclaredMethods(targetName);
          }
          objectMethodLoop:
          for (JavaMethod objectMethod: objectMethods) {
            // Only public, non-constructor methods of Object are carried over.
            if (objectMethod.isConstructor() || !objectMethod.isPublic()) {
              continue;
            }
            String objectMethodName = objectMethod.getName();
            JavaType[] objectMethodParameterTypes = objectMethod.getParameterTypes();
            for (JavaMethod existingMethod: declaredMethods) {
              if (!existingMethod.getName().equals(objectMethodName)) {
                continue;
              }
              // An Object method is skipped when the interface already declares a method with that
              // name and matching parameter types.
              if (CommonUtilities.matchMethod(existingMethod, objectMethodParameterTypes)) {
                continue objectMethodLoop;
              }
            }

            // Adapted method
            int modifiers = objectMethod.getModifiers();
            // The combined flags are narrowed to char for createMethod, so only the low 16 bits
            // are kept.
            modifiers |= Modifier.ABSTRACT | 0x1000;
            allMethods.add(QuickMethod.createMethod((JavaClass)targetType, (char)modifiers, objectMethod.getReturnType(), 
                                                    objectMethod.getName(), objectMethod.getParameters(), objectMethod.getExceptions()));
          }
        }
      }

      return allMethods;
    }

    return declaredMethods;
  }

  /**
   * Walks from the element's parent up to the root, so names in nearer scopes are added first and
   * shadow outer ones. The element itself is not inspected as a scope.
   */
  private void listPrimaries(CallerContext.InputOptions options, OutputImpl output)
  {
    JavacElement parent = javacElement.getParent();
    JavacFile javacFile = javacElement.getJavacFile();

    while (parent != null) {
      switch (parent.getSymbolKind()) {
        // Parents of this kind are cast to SourceAnnotation. Its methods are offered only when
        // this element is the first operand of a kind 52 parent, and that parent's kind 55 parent
        // is a direct child of this annotation.
        case 1: {
          // Add the methods if the current element is the property name of an annotation value.
          SourceElement thisParent = javacElement.getParent();
          if (thisParent.getSymbolKind() == 52 &&
              javacElement.equals(((SourceAssignmentExpression) thisParent).getFirstOperand())) {
            thisParent = thisParent.getParent();
            if (thisParent.getSymbolKind() == 55 && thisParent.getParent() == parent) {
              SourceAnnotation annotation = (SourceAnnotation) parent;
              JavaType annotationType = annotation.getAnnotationType();
              if (annotationType != null) {
                Collection<JavaMethod> declaredMethods = annotationType.getDeclaredMethods();
                for (JavaMethod method: declaredMethods) {
                  process(method, options, output);
                }
              }
            }
          }
          break;
        }
        case 2: {
          SourceBlock block = (SourceBlock) parent;
          Collection<SourceLocalVariable> locals = block.getLocalVariables();
          Iterator<SourceLocalVariable> iter = locals.iterator();
          while (iter.hasNext()) {
            SourceLocalVariable local = iter.next();
            // Only locals declared before the place are in scope.
            if (local.getStartOffset() < javacElement.getStartOffset()) {
              process(local, options, output);
            }
          }
          List<SourceClass> classes = block.getLocalClasses();
          Iterator<SourceClass> iter1 = classes.iterator();
          while (iter1.hasNext()) {
            SourceClass localClass = iter1.next();
            if (JavacUtils.isInScope(localClass, javacElement)) {
              process(localClass, options, output);
            }
          }
          break;
        }
        case 3: {
          SourceClass clazz = (SourceClass) parent;
          Collection<JavaClass> classes = clazz.getClasses();
          for (JavaClass innerClazz: classes) {
            process(innerClazz, options, output);
          }
          Collection<JavaField> fields = clazz.getFields();
          for (JavaField field: fields) {
            process(field, options, output);
          }
          Collection<JavaTypeVariable> typeParams = clazz.getTypeParameters();
          for (JavaTypeVariable typeParam: typeParams) {
            process(typeParam, options, output);
          }
          for (JavaMethod method: ((JavacClass) parent).getMethods()) {
            process(method, options, output);
          }
          break;
        }
        case 6:
        case 19: {
          SourceMethod method = (SourceMethod) parent;
          Collection<JavaVariable> parameters = method.getParameters();
          Iterator<JavaVariable> iter = parameters.iterator();
          while (iter.hasNext()) {
            JavaVariable parameter = iter.next();
            process(parameter, options, output);
          }
          Collection<JavaTypeVariable> typeParams = method.getTypeParameters();
          for (JavaTypeVariable typeParam: typeParams) {
            process(typeParam, options, output);
          }
          break;
        }
        // Top-level classes of the file come first, then the names the javac file itself lists,
        // then the top-level packages.
        case 11: {
          Collection<JavaClass> classes = ((SourceFile)parent).getClasses();
          for (JavaClass clazz: classes) {
            process(clazz, options, output);
          }
          List<JavaHasType> names = javacFile.listNames();
          for (JavaHasType name: names) {
            process(name, options, output);
          }
          for (Object pkg: javacFile.getProvider().getPackage("").getPackages()) {
            process((JavaPackage) pkg, options, output);
          }
          break;
        }
        case 35: {
          SourceCatchClause catchClause = (SourceCatchClause) parent;
          SourceVariable catchVariable = catchClause.getCatchVariable();
          process(catchVariable, options, output);
          break;
        }
        case 42: {
          SourceForStatement forStmt = (SourceForStatement) parent;
          List<SourceLocalVariable> forVariables = forStmt.getForVariables();
          for (SourceLocalVariable forVar : forVariables) {
            process(forVar, options, output);
          }
          break;
        }
        case 67: {
          // List lambda parameters
          SourceLambdaExpression lambdaExpr = (SourceLambdaExpression) parent;
          List<SourceLambdaParameter> formalParameters = lambdaExpr.getFormalParameters();
          for (SourceLambdaParameter parameter : formalParameters) {
            process(parameter, options, output);
          }
          break;
        }

        // Every declared field of an enum control type is offered, but only when the element's
        // direct parent is of kind 23 and its nearest kind 45 ancestor is this switch.
        case 45: {
          // If the javacElement is an enum case label, then include the enum values in the
          // list of names.
          JavacElement thisParent = javacElement.getParent();
          if (thisParent.getSymbolKind() == 23) {
            if (thisParent.getParent(45) == parent) {
              JavaType controlType = ((SourceSwitchStatement)parent).getControlExpression().getResolvedType();
              if (controlType != null && controlType.isEnum()) {
                Collection<JavaField> declaredFields = controlType.getDeclaredFields();
                for (JavaField field : declaredFields) {
                  process(field, options, output);
                }
              }
            }
          }
          break;
        }

        case 48: {
          SourceTryStatement tryStmt = (SourceTryStatement) parent;
          if (tryStmt.hasResourceVariables()) {
            List<SourceLocalVariableDeclaration> decls = tryStmt.getResourceVariables();
            for (SourceLocalVariableDeclaration decl: decls) {
              List<SourceVariable> vars = decl.getVariables();
              for (SourceVariable var: vars) {
                process(var, options, output);
              }
            }
          }
          break;
        }

        default:
          break;
      }
      parent = parent.getParent();
    }
  }

  /**
   * A null lhs with the name this or super lists the constructors of this class or of its
   * superclass; any other null lhs lists the methods of that name visible from this scope, every
   * visible method for a null name.
   */
  public Output listMethods(JavaHasType lhs, String name, JavaType[] tArguments, InputOptions options)
  {
    OutputImpl output = new OutputImpl();
    if (options == null) {
      options = new InputOptions();
    }
    if (lhs == null && ("this".equals(name) || "super".equals(name))) {
      JavaHasType thisSuper = resolveAmbiguousName(name);
      if (thisSuper == null) {
        return output;
      }
      lhs = thisSuper;
      name = "<init>";
    }
    // Forces the method bit on and clears bits 2, 4 and 8, so only methods are listed. The
    // caller's options object is changed; for example, an input of 0xF becomes 0x1.
    options.input |= 1;
    options.input &= ~0xe;

    if (lhs == null) {
      listPrimaries(options, output);
      String methodName = name;
      output.all.removeIf(m -> methodName != null && !methodName.equals(((JavaHasName) m).getName()));
    }
    else {
      JavaType lhsType = lhs.getResolvedType();
      output.lhsType = lhsType;
      Set<JavaType> processed = new HashSet<JavaType>();
      listMembersRecursive(lhsType, options, output, processed, name);
    }
    return output;
  }

  /**
   * Whether lhs::methodName can implement the single abstract method of functionalInterface: a
   * method that takes that method's parameter types, static for a type lhs and bound otherwise;
   * for a type lhs also an instance method that takes the parameters after the first, which is
   * its receiver; for "<init>" a constructor of the lhs type. The lhs is a type unless the
   * reference at scope has this or super before the ::. The result must fit the return type.
   */
  public boolean isCompatibleMethodReference(SourceElement scope, JavaHasType lhs,
    List<JavaType> typeArguments, String methodName, JavaType functionalInterface)
  {
    JavaMethod target = CommonUtilities.getFunctionalInterfaceMethod(functionalInterface);
    if (lhs == null || methodName == null || target == null) {
      return false;
    }
    JavaType[] typeArgs = typeArguments == null || typeArguments.isEmpty() ? null :
      typeArguments.toArray(new JavaType[typeArguments.size()]);
    JavaType[] paramTypes = target.getParameterTypes();
    if ("<init>".equals(methodName)) {
      // JLS 15.13: an abstract class or an enum (0x4000) cannot be instantiated.
      return lhs.getResolvedType() != null && (lhs.getResolvedType().getModifiers() & (Modifier.ABSTRACT | 0x4000)) == 0 &&
        resolveConstructor(lhs.getResolvedType(), typeArgs, null, paramTypes) != null &&
        fitsResult(lhs.getResolvedType(), target);
    }
    JavaMethod method = resolveMethod(lhs, methodName, typeArgs, null, paramTypes);
    // this and super resolve to a class too, which takes an instance method as well.
    SourceExpression qualifier = scope instanceof SourceMethodReferenceExpression ?
      ((SourceExpression) scope).getFirstOperand() : null;
    boolean type = lhs instanceof JavaType &&
      (qualifier == null || !qualifier.getText().matches("(.*\\.)?(this|super)"));
    if (method != null && (method.isStatic() || !type)) {
      return fitsResult(method.getReturnType(), target);
    }
    if (type && paramTypes.length > 0 && paramTypes[0] != null &&
        lhs.getResolvedType().isAssignableFrom(paramTypes[0])) {
      method = resolveMethod(lhs, methodName, typeArgs, null,
        Arrays.copyOfRange(paramTypes, 1, paramTypes.length));
      return method != null && !method.isStatic() && fitsResult(method.getReturnType(), target);
    }
    return false;
  }

  /**
   * JLS 15.13.2: any result fits a void function type; otherwise the result must be assignable to
   * its return type. A type variable result, or a type variable or wildcard return type, is left
   * to inference and fits.
   */
  private static boolean fitsResult(JavaType result, JavaMethod target)
  {
    JavaType expected = target.getReturnType();
    return expected == null || "void".equals(expected.getName()) || expected.getElementKind() >= 10 ||
      result != null && (result.getElementKind() == 10 || expected.isAssignableFrom(result.getTypeErasure()));
  }

  /**
   * Caches the outermost enclosing class of the element, computed once for each context; null
   * outside any class.
   */
  private JavacClass getOuterClass()
  {
    if (outerClass == null) {
      outerClass = (JavacClass) javacElement.getParent(3);
      while (outerClass != null) {
        JavacClass outerOuterClass = (JavacClass) outerClass.getParent(3);
        if (outerOuterClass == null) {
          break;
        }
        outerClass = outerOuterClass;
      }
    }
    return outerClass;
  }

  /**
   * Public members are always visible. Otherwise, any member declared under the same top-level
   * class is visible, private ones included. A qualifier is the type the member is taken from,
   * null for a name in scope.
   */
  private boolean isVisible(JavaMember member, JavaType qualifier)
  {
    if (member.isPublic()) {
      return true;
    }
    JavacClass outerClass = getOuterClass();

    // First, get the outer class in which the member is declared; a class is its own start.
    JavaClass memberOuterClass = member instanceof JavaClass ? (JavaClass) member : member.getOwningClass();
    while (memberOuterClass != null) {
      JavaClass clsOwner = memberOuterClass.getOwningClass();
      if (clsOwner == null) {
        break;
      }
      memberOuterClass = clsOwner;
    }

    // A non-public member that is not a class and has no owning class is reported as not visible.
    if (memberOuterClass == null) {
      return false;
    }

    // Compare the outer classes. If they are equal, then the member may be visible.
    if (outerClass != null && outerClass.getRawName().equals(memberOuterClass.getRawName())) {
      return true;
    }
    else {
      // If the member is private, then it is not visible.
      if (member.isPrivate()) {
        return false;
      }
      // Check if they are both in the same package. If they are, we have protected
      // or default access level. Both those modifiers make the member visible within
      // the same package.
      if (memberOuterClass.getPackageName().equals(javacElement.getJavacFile().getPackageName())) {
        return true;
      }
      // JLS 6.6.2: a protected member is visible in the body of a subclass of its class, an
      // instance field or method only through a qualifier of that subclass or below.
      if ((member.getModifiers() & Modifier.PROTECTED) == 0) {
        return false;
      }
      for (JavacClass clazz = (JavacClass) javacElement.getParent(3); clazz != null;
           clazz = (JavacClass) clazz.getParent(3)) {
        if (clazz.isSubtypeOf(member.getOwningClass().getTypeErasure()) &&
            (qualifier == null || member.isStatic() || member instanceof JavaClass ||
             (member instanceof JavaMethod && ((JavaMethod) member).isConstructor()) ||
             qualifier.isSubtypeOf(clazz.getTypeErasure()))) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * JLS 8.2, 8.4.8: whether a member that a supertype of type declares is inherited, not being
   * private, a static method of an interface, nor of package access while a class from type up to
   * the one that declares it is in another package. A null type, for names in scope, has them all.
   */
  private static boolean isMember(JavaMember member, JavaType type)
  {
    JavaClass owner = member.getOwningClass();
    if (type == null || owner == null || owner.getRawName().equals(type.getRawName())) {
      return true;
    }
    if (member.isPrivate() || owner.isInterface() && member.isStatic() && member instanceof JavaMethod) {
      return false;
    }
    for (JavaType t = type; !owner.isInterface() && (member.getModifiers() & (Modifier.PUBLIC | Modifier.PROTECTED)) == 0 && t != null &&
         !owner.getRawName().equals(t.getRawName()); t = t.getSuperclass()) {
      // A type variable stands for its bound (JLS 4.4).
      if (t.getElementKind() < 10 && !owner.getPackageName().equals(t.getPackageName())) {
        return false;
      }
    }
    return true;
  }

  private boolean checkFilter(JavaElement element, CallerContext.InputOptions options)
    {
    // A null filter accepts every element.
    if (options.filter != null && !options.filter.accepts(element)) {
      return false;
    }
    return true;
  }

  /**
   * Remembers every name added so duplicates can be rejected. The key set is created on first use.
   */
  final static class OutputImpl extends Output
  {
    private Set<Object> keys;
    // The type whose members are listed, or null for the names in scope.
    JavaType lhsType;

    Set<Object> keys()
    {
      if (keys == null) {
        keys = new HashSet<Object>();
      }
      return keys;
    }

    boolean containsKey(Object key)
    {
      return keys().contains(key);
    }

    void add(Object key, Object value)
    {
      keys().add(key);
      // A null value still reserves its key, so later elements with that name are dropped.
      if (value != null) {
        all.add(value);
      }
    }
  }
}
