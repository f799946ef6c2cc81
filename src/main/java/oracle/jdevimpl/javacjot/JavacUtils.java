/*
 * Static helpers that connect javac's type model (TypeMirror, Element and the Types utility that
 * JavacFile supplies) with the parser's source model (SourceClass, SourceMethod, blocks and
 * variables). They collect a type's supertypes, format class names, test assignability and
 * subtyping, and resolve simple, qualified and array type names or plain identifiers. Most lookups
 * walk the parent chain outward from a scope element and return the first match, so inner
 * declarations shadow outer ones. getResolvedObject maps a javac Element back to its source
 * declaration, or builds a JavacJavaMethod or JavacJavaField and passes unmatched ones to
 * JavacFile.markStaticImportUsed. The remaining helpers classify types as error, numeric, integral
 * or boolean.
 */
package oracle.jdevimpl.javacjot;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.ExecutableType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;

import oracle.ide.util.Assert;
import oracle.javatools.parser.java.v2.JdkVersion;
import oracle.javatools.parser.java.v2.common.PrimitiveType;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaField;
import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.JavaIsGeneric;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaTypeVariable;
import oracle.javatools.parser.java.v2.model.JavaVariable;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceBlock;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceLambdaParameter;
import oracle.javatools.parser.java.v2.model.SourceLocalVariable;
import oracle.javatools.parser.java.v2.model.SourceLocalVariableDeclaration;
import oracle.javatools.parser.java.v2.model.SourceMemberVariable;
import oracle.javatools.parser.java.v2.model.SourceMethod;
import oracle.javatools.parser.java.v2.model.SourceVariable;
import oracle.javatools.parser.java.v2.model.doc.SourceDocComment;
import oracle.javatools.parser.java.v2.model.expression.SourceAssignmentExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceLambdaExpression;
import oracle.javatools.parser.java.v2.model.statement.SourceCatchClause;
import oracle.javatools.parser.java.v2.model.statement.SourceForStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceSwitchStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceTryStatement;

class JavacUtils {

    /**
     * Return the set of all supertypes implemented by the given type.
     */
    static Set<JavaType> getHierarchy(JavacFile javacFile,
                                             JavaType javaType,
                                             TypeMirror typeMirror) {

        Set<JavaType> hierarchy = new LinkedHashSet<JavaType>();
        Set<JavaType> interfaces = new LinkedHashSet<JavaType>();
        // Holds VM names rather than JavaType objects, so one supertype reached through several
        // paths is added only once.
        Set<String> processed = new HashSet<String>();
        getHierarchyImpl(javacFile, javaType, typeMirror, hierarchy,
                               interfaces, processed);
        hierarchy.addAll(interfaces);
        return hierarchy;
    }

    /**
     * Recursively add supertypes hierarchy.
     */
    private static void getHierarchyImpl(JavacFile javacFile,
                                         JavaType javaType,
                                         TypeMirror       typeMirror,
                                         Set<JavaType>    hierarchy,
                                         Set<JavaType>    interfaces,
                                         Set<String>      processed) {

        List<? extends TypeMirror> superTypes = javacFile.getTypes().directSupertypes(typeMirror);

        // Supertypes are visited depth first in the order Types.directSupertypes returns them:
        // superclass before interfaces, as javac reports them.
        for (TypeMirror superType : superTypes) {
            // A supertype of kind NONE is skipped together with its ancestors.
            if (superType.getKind() == TypeKind.NONE) {
                continue;
            }
            // A supertype that JavacFile cannot turn into a JavacJavaClass is skipped, and so are
            // all of its ancestors.
            JavacJavaClass clazz = javacFile.getJavacJavaClass(superType);
            if (clazz == null) {
                continue;
            }
            try {
                if (processed.add(clazz.getVMName())) {
                    // In recursive calls javaType is the supertype being walked, not the original
                    // type, so this check is made again at each level. When it holds, the
                    // supertype's sourceClass field is set in place as seen from that element.
                    if (javaType.isSourceElement()) {
                        clazz.sourceClass = resolvedSourceClass(clazz, (SourceElement) javaType);
                    }
                    // A non-interface supertype of a plain interface is left out. For an interface
                    // this is the Object supertype javac reports, so an interface's hierarchy
                    // holds only interfaces. Annotation types are interfaces too, but they keep
                    // the class.
                    if (clazz.isInterface()) {
                        interfaces.add(clazz);
                    } else if (!javaType.isInterface() || javaType.isAnnotation()) {
                        hierarchy.add(clazz);
                    }
                }
                // The recursion runs even when the supertype was already in processed. A shared
                // ancestor is walked again but never added twice.
                getHierarchyImpl(javacFile, clazz, superType,
                                 hierarchy, interfaces, processed);
            }
            catch (Exception ex) {
                Assert.printStackTrace(ex);
            }
        }
    }

    /**
     * The qualified form uses raw (package-qualified) names and the unqualified form uses simple
     * names. An anonymous class gives "". Local classes, element kind 10 and primitives give their
     * simple name with no type arguments.
     */
    static String getFullClassName(JavaType javaType, boolean qualified) {

        if (javaType.isAnonymousClass()) {
            return "";
        } else if (javaType.isLocalClass()) {
            return javaType.getName();
        } else if (javaType.getElementKind() == 10) {
            return javaType.getName();
        } else if (javaType.isPrimitive()) {
            return javaType.getName();
        }

        String prefix;
        JavaClass owningClass = javaType.getOwningClass();
        if (owningClass == null) {
            if (qualified) {
                prefix = javaType.getRawName();
            } else {
                prefix = javaType.getName();
            }
        } else if (qualified) {
            // A static nested type is prefixed with its owner's raw or simple name. A non-static
            // one uses the owner's getQualifiedName or getUnqualifiedName instead.
            String qualName = javaType.isStatic() ? owningClass.getRawName()
                    : owningClass.getQualifiedName();
            // An owner that yields an empty name leaves only the nested type's own simple name,
            // without a leading dot.
            if (qualName.isEmpty()) {
                prefix = javaType.getName();
            } else {
                prefix = qualName + '.' + javaType.getName();
            }
        } else {
            String unqualName = javaType.isStatic() ? owningClass.getName()
                    : owningClass.getUnqualifiedName();
            if (unqualName.isEmpty()) {
                prefix = javaType.getName();
            } else {
                prefix = unqualName + '.' + javaType.getName();
            }
        }
        // An empty prefix returns "" at once, so no type argument list is ever printed without a
        // name in front.
        if (prefix.length() == 0) {
            return "";
        }
        int count = javaType.getActualTypeArguments().size();
        if (count == 0) {
            return prefix;
        }
        // Arguments are joined with ", ". A null argument prints as "?". Example: java.util.Map
        // with arguments String and null, qualified, gives "java.util.Map<java.lang.String, ?>".
        StringBuilder buffer = new StringBuilder(prefix);
        buffer.append('<');
        boolean needComma = false;
        for (Iterator<JavaType> iter = javaType.getActualTypeArguments().iterator(); iter.hasNext(); ) {
            if (needComma) {
                buffer.append(", ");
            }
            JavaType arg = iter.next();
            if (arg != null) {
                if (qualified) {
                    buffer.append(arg.getQualifiedName());
                } else {
                    buffer.append(arg.getUnqualifiedName());
                }
            } else {
                buffer.append('?');
            }
            needComma = true;
        }
        buffer.append('>');
        return buffer.toString();
    }

    /**
     * The subject is the type being assigned and target is the destination. The check itself is
     * done by javac's Types.isAssignable.
     */
    static boolean isAssignable(JavacFile javacFile, JavaType subject, TypeMirror target) {

        // A class, an array or a type variable carries its own mirror. Any other type is looked up
        // by raw name, and the declared type of that element is used. An unknown name gives false.
        TypeMirror subjectMirror = getOwnMirror(subject);
        if (subjectMirror != null) {
            return javacFile.getTypes().isAssignable(subjectMirror, target);
        }
        String name = subject.getRawName();
        TypeElement subjectElement = javacFile.getTypeElement(name);
        if (subjectElement != null) {
            TypeMirror subjectType = subjectElement.asType();
            return javacFile.getTypes().isAssignable(subjectType, target);
        }
        return false;
    }

    /**
     * The roles are reversed from isAssignable: the mirror is the candidate subtype and the
     * JavaType is the supertype. The fallback to a raw-name lookup is the same, and an unknown
     * name gives false.
     */
    static boolean isSubtypeOf(JavacFile javacFile, TypeMirror typeMirror, JavaType superType) {

        TypeMirror superMirror = getOwnMirror(superType);
        if (superMirror != null) {
            return javacFile.getTypes().isSubtype(typeMirror, superMirror);
        }
        String name = superType.getRawName();
        TypeElement superElement = javacFile.getTypeElement(name);
        if (superElement != null) {
            TypeMirror superTypeMirror = superElement.asType();
            return javacFile.getTypes().isSubtype(typeMirror, superTypeMirror);
        }
        return false;
    }

    /**
     * The mirror that a class, an array or a type variable (of javac's model or of the source)
     * carries, so that "V" is compared as the type variable, not looked up as a class; else null.
     */
    static TypeMirror getOwnMirror(JavaType type) {
        // Both javac-backed classes share the typeMirror field through JavacJavaType. A source
        // type parameter exposes its mirror through getTypeMirror instead.
        if (type instanceof JavacJavaClass || type instanceof JavacJavaTypeVariable) {
            return ((JavacJavaType) type).typeMirror;
        }
        return type instanceof JavacTypeParameter ? ((JavacTypeParameter) type).getTypeMirror() : null;
    }

    /**
     * Return the source class that is being represented by the given
     * type as viewed from the given source element, or null if it is
     * not a source class.
     */
    static SourceClass resolvedSourceClass(JavaType javaType, SourceElement scope) {

        if (javaType == null) {
            return null;
        }
        // An array is reduced to its innermost component, so String[][] resolves as String.
        if (javaType.isArray()) {
            javaType = javaType.getBaseComponentType();
        }
        // The base component type can itself be null, so this is checked again after the array
        // step.
        if (javaType == null) {
            return null;
        }
        String name = javaType.getRawName();

        // A member type is resolved by first resolving its owner recursively, then asking that
        // owner for an inner class by simple name. If the owner is not a source class, the result
        // is null. A local class is no member of the class that encloses it (JLS 14.3).
        JavaType owningClass = javaType.getOwningClass();
        if (owningClass != null && !javaType.isLocalClass()) {
            SourceClass sourceClass = resolvedSourceClass(owningClass, scope);
            if (sourceClass != null) {
                return sourceClass.getSourceClass(javaType.getName());
            }
            return null;
        }

        // The outward walk starts at the scope element itself, not at its parent.
        SourceElement parent = scope;

        if (javaType.isLocalClass()) {
            // Only elements of kind 2 are searched, as blocks. The first local class with the same
            // simple name wins, so an inner block's class shadows one in an outer block.
            while (parent != null) {
                switch (parent.getSymbolKind()) {
                case 2: {
                    SourceBlock block = (SourceBlock) parent;
                    List<SourceClass> classes = block.getLocalClasses();
                    for (Iterator<SourceClass> iter = classes.iterator(); iter.hasNext(); ) {
                        SourceClass localClass = iter.next();
                        if (localClass.getName().equals(name)) {
                            return localClass;
                        }
                    }
                    break;
                }
                }
                parent = parent.getParent();
            }
        } else {
            // If the name is fully qualified and it isn't in the source
            // package then it isn't a source class.
            String packageName = scope.getOwningSourceFile().getPackageName();
            // The name must start with the scope package plus '.'. With package "a.b", "a.bc.X" is
            // rejected while "a.b.c.X" passes. In the default package (empty name) this filter is
            // skipped. Local classes and their member classes, whose raw names are not qualified
            // by the package, do not reach it.
            if (packageName.length() > 0 && !name.startsWith(packageName + ".")) {
                return null;
            }
            // For kind 11 the enclosing JavacFile is asked for the fully qualified name. For kind
            // 3 the class itself must have exactly that raw name, or one of its direct source
            // classes must.
            while (parent != null) {
                switch (parent.getSymbolKind()) {
                case 11: {
                    SourceClass clazz = ((JavacFile) parent).getSourceClassWithFqName(name);
                    if (clazz != null) {
                        return clazz;
                    }
                    break;
                }
                case 3: {
                    SourceClass clazz = (SourceClass) parent;
                    String rawName = clazz.getRawName();
                    // The startsWith test is only a quick filter. Example: scope inside p.A with
                    // name "p.A.B": "p.A.B" starts with "p.A" but is not equal, so the direct
                    // inner class whose raw name is "p.A.B" is returned.
                    if (name.startsWith(rawName)) {
                        if (name.equals(rawName)) {
                            return clazz;
                        }
                        List<SourceClass> classes = clazz.getSourceClasses();
                        for (SourceClass innerClazz : classes) {
                            String innerFqName = innerClazz.getRawName();
                            if (innerFqName.equals(name)) {
                                return innerClazz;
                            }
                        }
                    }
                    break;
                }
                }
                parent = parent.getParent();
            }
        }
        return null;
    }

    /**
     * Wraps resolveTypeImpl. A javac-backed class result is replaced by its type erasure when one
     * exists, so List<String> comes back as List. Source classes, type variables and null pass
     * through unchanged.
     */
    static JavaHasType resolveType(String name, JavacElement scope,
                                   JavacFile javacFile) {

        JavaHasType hasType = resolveTypeImpl(name, scope, javacFile);
        if (hasType instanceof JavacJavaClass) {
            JavaClass erased = ((JavacJavaClass) hasType).getTypeErasure();
            if (erased != null) {
                return erased;
            }
        }
        return hasType;
    }

    /**
     * Only the following are allowed:<ul>
     * <li>type parameter
     * <li>local class
     * <li>inner class
     * <li>top level class
     * </ul>
     * No members compete with types.
     * 
     * @param name the name to resolve
     * @param scope the scope to resolve the name
     * @param javacFile the owning file of the name
     * @return the JavaHasType that the provided name resolves to
     */
    private static JavaHasType resolveTypeImpl(String name, JavacElement scope,
                                               JavacFile javacFile) {
        // Every whitespace character is removed before matching, so "Map < K , V > []" is searched
        // as "Map<K,V>[]".
        StringBuilder buf = new StringBuilder();
        for (int x = 0; x < name.length(); x++) {
            char c = name.charAt(x);
            if (!Character.isWhitespace(c)) {
                buf.append(c);
            }
        }
        String nameToFind = buf.toString();
        // One "[]" is peeled per recursive call, and each level wraps the result with
        // getArrayType, so "int[][]" becomes the array type of the array type of int. If the
        // element does not resolve to a javac-backed class, the whole bracketed name goes on to
        // the scope walk below.
        if (nameToFind.endsWith("[]")) {
            JavaHasType hasType = resolveTypeImpl(nameToFind.substring(0, nameToFind.length() - 2),
                                                  scope, javacFile);
            if (hasType instanceof JavacJavaClass) {
                return ((JavacJavaClass) hasType).getArrayType();
            }
        }

        // The walk starts at scope itself and the first match returns, so inner scopes shadow
        // outer ones.
        JavacElement parent = scope;

        while (parent != null) {
            switch (parent.getSymbolKind()) {
            // File-level lookup accepts only a JavaType. Any other result, such as a field or
            // variable, is ignored and the walk continues.
            case 11: {
                JavaHasType result = resolveNameInFile(nameToFind, javacFile);
                if (result instanceof JavaType) {
                    return result;
                }
                break;
            }
            // A local class matches only where it is visible from the original scope, as isInScope
            // decides, not merely anywhere in the block.
            case 2: {
                SourceBlock block = (SourceBlock) parent;
                List<SourceClass> classes = block.getLocalClasses();
                for (Iterator<SourceClass> iter = classes.iterator(); iter.hasNext(); ) {
                    SourceClass localClass = iter.next();
                    if (localClass.getName().equals(nameToFind) && isInScope(localClass, scope)) {
                        return localClass;
                    }
                }
                break;
            }
            case 3: {
                JavacClass clazz = (JavacClass) parent;
                Collection<JavaClass> classes = clazz.getClasses();
                for (JavaClass innerClazz : classes) {
                    String innerName = innerClazz.getName();
                    String innerFqName = innerClazz.getRawName();
                    // A member class, declared or inherited, matches by simple name or by raw
                    // name, and member classes are tried before the class itself and its type
                    // parameters.
                    if (nameToFind.equals(innerName)
                        || innerFqName.equals(nameToFind)) {
                        return innerClazz;
                    }
                }
               
                // The class itself is matched by simple name or raw name, after its member classes
                // have been tried.
                if (nameToFind.equals(clazz.getName())
                || nameToFind.equals(clazz.getRawName())) {
                    return clazz;
                }
             
                JavaTypeVariable typeParameter = clazz.getTypeParameter(nameToFind);
                if (typeParameter != null) {
                    return typeParameter;
                }
                break;
            }

            // Kinds 6 and 19 are both cast to SourceMethod. Only method type parameters are
            // checked here, since value parameters do not name types.
            case 6:
            case 19: {
                SourceMethod method = (SourceMethod) parent;
                JavaTypeVariable typeParameter = method.getTypeParameter(nameToFind);
                if (typeParameter != null) {
                    return typeParameter;
                }
                break;
            }
            }
            parent = parent.getParent();
        }
        // A dotted name whose first part is a class in scope, as a member class, names a member
        // class of it (JLS 6.5.5.2).
        int dot = nameToFind.lastIndexOf('.');
        // The qualifier is resolved recursively by the same rules. Example: "Outer.Inner" resolves
        // "Outer", then asks it for class "Inner". A longer name such as "A.B.C" splits at its
        // last dot and recurses on "A.B". A dot at position 0, or no dot, gives null.
        JavaHasType outer = dot > 0 ? resolveTypeImpl(nameToFind.substring(0, dot), scope, javacFile) : null;
        return outer instanceof JavaClass ? ((JavaClass) outer).getClass(nameToFind.substring(dot + 1)) : null;
    }

    /**
     * JLS 6.3: a local class is in scope from the start of its declaration to the end of its
     * block, or of its switch block statement group, which the next switch label ends.
     */
    static boolean isInScope(SourceClass localClass, SourceElement place) {
        // The local class's parent must be the block that declares it, and all offsets are
        // positions in the same source text.
        int offset = place.getStartOffset();
        SourceElement block = localClass.getParent();
        for (SourceElement child : block.getChildren()) {
            // A child of kind 23 that starts after the class declaration and at or before the
            // place ends the visible region before the place is reached.
            if (child.getSymbolKind() == 23 && child.getStartOffset() > localClass.getStartOffset() &&
                child.getStartOffset() <= offset) {
                return false;
            }
        }
        // The range is half-open. Example: class at 100 in a block ending at 500: a place at 300
        // is in scope, and places at 50 or 500 are not.
        return localClass.getStartOffset() <= offset && offset < block.getEndOffset();
    }

    /**
     * Resolves the given name to a class in the given file. The name could be a
     * qualified or unqualified name.
     *
     * @return a JavaHasType object that the name resolves to, or null if no
     * match could be found.
     */
    static JavaHasType resolveNameInFile(String nameToFind,
                                         JavacFile javacFile) {

        // All file-level name lookup, qualified or simple, is done by JavacFile.resolveName.
        // resolveTypeImpl and resolveName reach it when their outward walk hits the file element.
        return javacFile.resolveName(nameToFind);
    }

    static SourceDocComment getDocComment(JavacElement element, int startOffset,
                                          int endOffset, JavacFile javacFile,
                                          List<SourceAnnotation> annotations) {

        // The doc comment for the element in the given offset range is found by the JavacFile,
        // which also receives the element's annotations.
        return javacFile.getDocComment(element, startOffset, endOffset,
                                       annotations);
    }

    static JavaHasType getResolvedObject(Element element,
                                         TypeMirror typeMirror, 
                                         JavacFile javacFile, 
                                         JavacElement scope) {

        // Any null argument gives null, so callers need not check each input.
        if (element == null || typeMirror == null 
                || javacFile == null ||  scope == null) {
            return null;
        }

        switch (element.getKind()) {
        case CLASS:
        case ENUM:
        case ANNOTATION_TYPE:
        case INTERFACE:
            // Type elements come back as the JavaType for the mirror as seen from scope.
            return javacFile.getJavaType(typeMirror, scope);
        case METHOD:
        case CONSTRUCTOR: {
            SourceMethod sourceMethod = getUnqualifiedMethod(
                                          (ExecutableElement) element, scope);
            if (sourceMethod != null) {
                boolean insideOwnMethod = false;
                for (SourceElement parentScope = scope; parentScope != null;
                                   parentScope = parentScope.getParent()) {
                    if (parentScope == sourceMethod) {
                        insideOwnMethod = true;
                        break;
                    }
                }
            }
            // The owning class comes from the element's enclosing element. When there is none, a
            // null mirror is passed to getJavacJavaClass.
            Element parentElement = element.getEnclosingElement();
            TypeMirror parentType = parentElement != null ? parentElement.asType() : null;
            JavacJavaClass parentClass = javacFile.getJavacJavaClass(parentType);
            // The mirror is used when it is an ExecutableType, as at a call site with its own
            // instantiation. Otherwise the element's declared type is used.
            JavacJavaMethod javacJavaMethod = new JavacJavaMethod(
                                                (ExecutableElement) element, 
                                                (ExecutableType) (typeMirror instanceof ExecutableType
                                                    ? typeMirror : element.asType()),
                                                parentClass, 
                                                javacFile);
            // Without a source method in any enclosing class, a method not reached through a
            // qualifier (a dot or a method reference) is passed to markStaticImportUsed.
            // Otherwise it is linked to its source declaration.
            if (sourceMethod == null) {
                if (scope.getSymbolKind() != 53 && scope.getSymbolKind() != 66) {
                    javacFile.markStaticImportUsed(javacJavaMethod);
                }
            } else {
                javacJavaMethod.sourceMethod = sourceMethod;
            }
            return javacJavaMethod;
        }
        case FIELD:
        case ENUM_CONSTANT: {
            String fieldName = element.getSimpleName().toString();
            // "this" is handled apart from real fields. The first enclosing class is returned,
            // a static nested one as well (JLS 15.8.3). Outer classes are never tried.
            if (!"this".equals(fieldName)) {
                JavacJavaClass parentClass = null;
                SourceMemberVariable sourceMember = null;
                Element parent = element.getEnclosingElement();
                if (parent != null) {
                    parentClass = javacFile.getJavacJavaClass(parent.asType());
                    // A source declaration is looked up only when the owning class resolves to a
                    // source class from this scope. Otherwise the field stays without source and,
                    // unless it is reached through a qualifier or is an enum constant naming a case
                    // label (JLS 14.11), is passed to markStaticImportUsed.
                    SourceClass sourceClass = resolvedSourceClass(parentClass, scope);
                    if (sourceClass != null) {
                        sourceMember = (SourceMemberVariable) ((JavacClass) sourceClass).getSourceMember(element);
                    }
                }
                // The field is always built from the javac element and mirror, whether or not a
                // source declaration was found.
                JavacJavaField field = new JavacJavaField((VariableElement) element, typeMirror, parentClass, javacFile);
                if (sourceMember != null) {
                    field.sourceMemberVariable = sourceMember;
                } else if (scope.getSymbolKind() != 53 && !(element.getKind() == ElementKind.ENUM_CONSTANT
                                                             && scope.getParent() instanceof JavacSwitchLabel)) {
                    javacFile.markStaticImportUsed(field);
                }
                return field;
            }
            for (SourceElement parent = scope; parent != null;
                                                parent = parent.getParent()) {
                if (parent.getSymbolKind() == 3) {
                    return (SourceClass) parent;
                }
            }
            return null;  // "this" but not in a class
        }
        case LOCAL_VARIABLE: {
            String elementName = element.getSimpleName().toString();
            // The search starts at the scope's parent and walks outward, so the innermost matching
            // declaration wins.
            for (SourceElement parent = scope.getParent(); parent != null;
                                                    parent = parent.getParent()) {
                switch (parent.getSymbolKind()) {
                case 2: {
                    SourceBlock block = (SourceBlock) parent;
                    Collection<SourceLocalVariable> locals = block.getLocalVariables();
                    for (Iterator<SourceLocalVariable> iter = locals.iterator(); iter.hasNext(); ) {
                        SourceLocalVariable local = iter.next();
                        // As in resolveName, only a local declared before the use binds it
                        // (JLS 6.3); a later one of the same name leaves the search going outward.
                        if (elementName.equals(local.getName())
                            && local.getStartOffset() < scope.getStartOffset()) {
                            return local;
                        }
                    }
                    break;
                }
                // For-statement variables are matched by name alone, without the
                // declaration-before-use offset test that blocks apply.
                case 42: {
                    SourceForStatement forStmt = (SourceForStatement) parent;
                    List<SourceLocalVariable> forVariables = forStmt.getForVariables();
                    for (SourceLocalVariable forVar : forVariables) {
                        if (elementName.equals(forVar.getName())) {
                            return forVar;
                        }
                    }
                    break;
                }
                // Only lambda expressions that enclose the scope are searched. Parameters of
                // sibling lambdas are never reached.
                case 67: {
                    SourceLambdaExpression lambdaExpr = (SourceLambdaExpression) parent;
                    List<SourceLambdaParameter> formalParameters = lambdaExpr.getFormalParameters();
                    for (SourceLambdaParameter parameter : formalParameters) {
                        if (elementName.equals(parameter.getName())) {
                            return parameter;
                        }
                    }
                    break;
                }
                }
            }
            return null;
        }
        case EXCEPTION_PARAMETER: {
            String elementName = element.getSimpleName().toString();
            // Each enclosing catch clause is checked in turn. A nested catch whose variable has
            // another name lets the search reach an outer catch with the matching name.
            for (SourceElement parent = scope.getParent(); parent != null; parent = parent.getParent()) {
                if (parent.getSymbolKind() == 35) {
                    SourceCatchClause catchClause = (SourceCatchClause) parent;
                    SourceVariable catchVariable = catchClause.getCatchVariable();
                    if (catchVariable != null && catchVariable.getName().equals(elementName)) {
                        return catchVariable;
                    }
                }
            }
            return null;
        }
        case PARAMETER: {
            String elementName = element.getSimpleName().toString();
            for (SourceElement parent = scope.getParent(); parent != null; parent = parent.getParent()) {
                int kind = parent.getSymbolKind();
                // Kinds 19 and 6 are cast to SourceMethod. When no parameter of the innermost
                // method matches, the walk goes on outward, so a parameter of an enclosing method
                // or lambda can still be found.
                if (kind == 19 || kind == 6) {
                    SourceMethod method = (SourceMethod) parent;
                    Collection<JavaVariable> parameters = method.getParameters();
                    for (Iterator<JavaVariable> iter = parameters.iterator(); iter.hasNext();) {
                        JavaVariable param = iter.next();
                        if (param.getName().equals(elementName)) {
                            return param;
                        }
                    }
                }
                // javac reports a lambda parameter as a PARAMETER too.
                if (kind == 67) {
                    for (SourceLambdaParameter parameter : ((SourceLambdaExpression) parent).getFormalParameters()) {
                        if (elementName.equals(parameter.getName())) {
                            return parameter;
                        }
                    }
                }
            }
            return null;
        }
        case RESOURCE_VARIABLE: {
            String elementName = element.getSimpleName().toString();
            for (SourceElement parent = scope.getParent(); parent != null; parent = parent.getParent()) {
                // Every variable of every resource declaration in an enclosing try statement is
                // checked. The first try outward that declares the name wins.
                if (parent.getSymbolKind() == 48) {
                    SourceTryStatement stmt = (SourceTryStatement) parent;
                    List<SourceLocalVariableDeclaration> decls = stmt.getResourceVariables();
                    for (SourceLocalVariableDeclaration decl : decls) {
                        List<SourceVariable> vars = decl.getVariables();
                        for (SourceVariable var : vars) {
                            if (var.getName().equals(elementName)) {
                                return var;
                            }
                        }
                    }
                }
            }
            return null;
        }
        case TYPE_PARAMETER: {
            String elementName = element.getSimpleName().toString();
            for (SourceElement parent = scope.getParent(); parent != null;
                                                    parent = parent.getParent()) {
                int kind = parent.getSymbolKind();
                // Classes (kind 3) and both method kinds are cast to JavaIsGeneric. The innermost
                // generic declaration with a type variable of that name wins, so a method's T
                // shadows its class's T.
                if (kind == 19
                    || kind == 3
                    || kind == 6) {
                    JavaIsGeneric isGeneric = (JavaIsGeneric) parent;
                    Collection<JavaTypeVariable> typeVars = isGeneric.getTypeParameters();
                    for (Iterator<JavaTypeVariable> iter = typeVars.iterator(); iter.hasNext(); ) {
                        JavaTypeVariable typeVar = iter.next();
                        if (typeVar.getName().equals(elementName)) {
                            return typeVar;
                        }
                    }
                }
            }
            return null;
        }
        // Other element kinds, such as packages, give null.
        default: {
            return null;
        }
        }
    }

    /**
      * Get the source method declared in an enclosing class of the given
      * scope that corresponds to the given element.
      * @param executableElement the element of the method to find
      * @param scope the scope to start searching from
      * @return the source method corresponding to the given
      * element, or null if no such method exists
      */
    static SourceMethod getUnqualifiedMethod(ExecutableElement executableElement,
                                             JavacElement scope) {

        // The walk starts at scope itself. Only class elements (kind 3) are asked, and the
        // innermost class that knows the element as a source member returns it.
        for (SourceElement parent = scope; parent != null; 
                                     parent = parent.getParent()) {
            int parentKind = parent.getSymbolKind();
            switch (parentKind) {
            case 3: {
                SourceMethod method = (SourceMethod) ((JavacClass) parent)
                                             .getSourceMember(executableElement);
                if (method != null) {
                    return method;
                }
                break;
            }
            }
        }
        return null;
    }

    static SourceMethod findMethod(JavacFile javacFile, SourceClass clazz,
                                   String name, Element element) {

        // A constructor element is matched against all source constructors. Any other element is
        // matched against the source methods that have the given name.
        Collection<SourceMethod> methods = element.getKind() == ElementKind.CONSTRUCTOR
                                           ? clazz.getSourceConstructors()
                                           : clazz.getSourceMethods(name);
        for (SourceMethod method : methods) {
            // Each candidate's tree path is mapped back to its javac Element and compared by
            // identity. Overloads of one name are therefore told apart by javac's own element, not
            // by comparing signatures.
            if (javacFile.getElement(((JavacMethod) method).getTreePath()) == element) {
                return method;
            }
        }
        return null;
    }

    static JavaHasType resolveName(String name, JavacElement scope,
                                   JavacFile javacFile) {

        // "this" is the nearest enclosing class (kind 3), or null when the scope is in none.
        if ("this".equals(name)) {
            return (SourceClass) scope.getParent(3);
        }
        // "super" gives that class's superclass: the written one, else as javac has it, so also
        // one that no extends clause names: Object, or the class an anonymous class extends. With
        // no enclosing class it falls through and "super" is looked up as an ordinary name.
        if ("super".equals(name)) {
            SourceClass clazz = (SourceClass) scope.getParent(3);
            if (clazz != null) {
                JavaType superclass = clazz.getSuperclass();
                if (superclass != null) {
                    return superclass;
                }
                // With no written superclass, the class's own mirror is built from its tree path,
                // and javac's view of its superclass is returned.
                JavacJavaClass own = JavacJavaClass.create(javacFile.getTypeMirror(((JavacClass) clazz).getTreePath()), javacFile);
                return own != null ? own.getSuperclass() : null;
            }
        }

        // The walk starts at the scope's parent, so the scope element itself is never searched.
        JavacElement parent = scope.getParent();

        JavaClass outerOwner, outerClass = (JavaClass) scope.getParent(3);
        while (outerClass != null) {
            outerOwner = outerClass.getOwningClass();
            if (outerOwner == null) {
                break;
            }
            outerClass = outerOwner;
        }
        while (parent != null) {
            switch (parent.getSymbolKind()) {
            case 1: {
                SourceElement thisParent = scope.getParent();
                // The scope must be the first operand of an assignment (kind 52), whose parent is
                // of kind 55 and sits directly under this annotation. Example: in @A(value = 1),
                // "value" resolves to method value() of A, looked up with null parameter types.
                if (thisParent.getSymbolKind() == 52 &&
                    scope.equals(((SourceAssignmentExpression)thisParent).getFirstOperand())) {
                    thisParent = thisParent.getParent();
                    if (thisParent.getSymbolKind() == 55 &&
                        thisParent.getParent() == parent) {
                        SourceAnnotation annotation = (SourceAnnotation) parent;
                        JavaType annotationType = annotation.getAnnotationType();
                        if (annotationType != null) {
                            JavaMethod declaredMethod = annotationType.getDeclaredMethod(name, null);
                            if (declaredMethod != null) {
                                return declaredMethod;
                            }
                        }
                    }
                }
                break;
            }
            case 2: {
                JavacBlock block = (JavacBlock) parent;
                Collection<SourceLocalVariable> locals = block.getLocalVariables();
                for (Iterator<SourceLocalVariable> iter = locals.iterator(); iter.hasNext(); ) {
                    SourceLocalVariable local = iter.next();
                    if (local.getName().equals(name)) {
                        // The declaration must start before the scope. Example: a local at offset
                        // 120 binds a use at 150, but a local of the same name at 200 is skipped.
                        if (local.getStartOffset() < scope.getStartOffset()) {
                            return local;
                        }
                    }
                }
                break;
            }
            // Lookup order inside a class is: its fields, the class itself, its member classes,
            // then its type parameters. A field obscures a class of the same name (JLS 6.4.2).
            case 3: {
                JavacClass clazz = (JavacClass) parent;
                Collection<JavaField> fields = clazz.getFields();
                for (JavaField field : fields) {
                    if (name.equals(field.getName())) {
                        return field;
                    }
                }
                if (name.equals(clazz.getName())) {
                    return clazz;
                }
                Collection<JavaClass> classes = clazz.getClasses();
                for (JavaClass innerClazz : classes) {
                    if (name.equals(innerClazz.getName())) {
                        return innerClazz;
                    }
                }
                JavaTypeVariable typeParameter = clazz.getTypeParameter(name);
                if (typeParameter != null) {
                    return typeParameter;
                }
                break;
            }
            // In a method, the order is: value parameters, then the method's type parameters, then
            // its local classes that isInScope allows.
            case 6:
            case 19: {
                SourceMethod method = (SourceMethod) parent;
                Collection<JavaVariable> parameters = method.getParameters();
                for (Iterator<JavaVariable> iter = parameters.iterator(); iter.hasNext(); ) {
                    JavaVariable parameter = iter.next();
                    if (parameter.getName().equals(name)) {   
                        return parameter;
                    }
                }
                JavaTypeVariable typeParameter = method.getTypeParameter(name);
                if (typeParameter != null) {
                    return typeParameter;
                }
                List<SourceClass> classes = method.getSourceLocalClasses();
                for (Iterator<SourceClass> iter = classes.iterator(); iter.hasNext(); ) {
                    SourceClass localClass = iter.next();
                    if (localClass.getName().equals(name) && isInScope(localClass, scope)) {
                        return localClass;
                    }
                }
                break;
            }
            case 11: {
                // Unlike resolveTypeImpl, any non-null file-level result is accepted here, not
                // only a type.
                JavaHasType result = resolveNameInFile(name, javacFile);
                if (result != null) {
                    return result;
                }
                break;
            }
            case 35: {
                SourceCatchClause catchClause = (SourceCatchClause) parent;
                SourceVariable catchVariable = catchClause.getCatchVariable();
                if (catchVariable != null && catchVariable.getName().equals(name)) {
                    return catchVariable;
                }
                break;
            }
            case 42: {
                SourceForStatement forStmt = (SourceForStatement) parent;
                List<SourceLocalVariable> forVariables = forStmt.getForVariables();
                for (SourceLocalVariable forVar : forVariables) {
                    if (forVar.getName().equals(name)) {
                        return forVar;
                    }
                }
                break;
            }
            case 45: {
                // A case label may name an enum constant of the control type.
                JavacElement thisParent = scope.getParent();
                // This applies only when the scope's parent is of kind 23 and that element's
                // nearest kind-45 ancestor is this switch. Example: in switch (color) { case RED:
                // }, RED is looked up as a declared field of color's enum type.
                if (thisParent.getSymbolKind() == 23 &&
                    thisParent.getParent(45) == parent) {
                    JavaType controlType = ((SourceSwitchStatement) parent)
                                                     .getControlExpression()
                                                         .getResolvedType();
                    if (controlType != null && controlType.isEnum()) {
                        JavaField declaredField = controlType.getDeclaredField(name);
                        if (declaredField != null) {
                            return declaredField;
                        }
                    }
                }
                break;
            }
            case 48: {
                SourceTryStatement tryStmt = (SourceTryStatement) parent;
                // Only a try statement with resource variables is searched. Each variable of each
                // declaration is matched by name.
                if (tryStmt.hasResourceVariables()) {
                    List<SourceLocalVariableDeclaration> decls = tryStmt.getResourceVariables();
                    for (SourceLocalVariableDeclaration decl : decls) {
                        List<SourceVariable> vars = decl.getVariables();
                        for (SourceVariable var : vars) {
                            if (var.getName().equals(name)) {
                                return var;
                            }
                        }
                    }
                }
                break;
            }
            case 67: {
                SourceLambdaExpression lambdaExpr = (SourceLambdaExpression) parent;
                List<SourceLambdaParameter> formalParameters = lambdaExpr.getFormalParameters();
                for (SourceLambdaParameter parameter : formalParameters) {
                    if (name.equals(parameter.getName())) {
                        return parameter;
                    }
                }
                break;
            }
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * Returns true if the type is missing or of error, none or other kind.
     */
    static boolean isErrorType(TypeMirror typeMirror) {

        // A missing mirror counts as an error type, so callers can pass an unresolved mirror
        // without a separate null check.
        if (typeMirror == null) {
            return true;
        }
        TypeKind kind = typeMirror.getKind();
        return kind == TypeKind.ERROR || kind == TypeKind.NONE
               || kind == TypeKind.OTHER;
    }

    static boolean isNumericType(JavaType type, JdkVersion jdkVersion) {

        if (type == null) {
            return false;
        }
        // A reference type is unboxed according to the given JDK version. Example: Integer unboxes
        // to int and is numeric. String does not unbox, gets null, and gives false.
        if (!type.isPrimitive()) {
            PrimitiveType primitive = PrimitiveType.applyUnboxingConversion(
                                                         type, jdkVersion);
            return primitive != null && primitive.isNumeric();
        }
        // For a primitive, the PrimitiveType is looked up by its raw name.
        PrimitiveType primitive = PrimitiveType.lookupPrimitive(type.getRawName());
        return primitive.isNumeric();
    }

    static boolean isIntegralOrBooleanType(JavaType type, JdkVersion jdkVersion) {

        if (type == null) {
            return false;
        }
        PrimitiveType primitive;
        if (!type.isPrimitive()) {
            primitive = PrimitiveType.applyUnboxingConversion(type, jdkVersion);
        } else {
            primitive = PrimitiveType.lookupPrimitive(type.getRawName());
        }
        // A type qualifies when its primitive is integral or its primCode is 0. A reference type
        // that does not unbox gives null and so false.
        return primitive != null
              && (primitive.isIntegral() || primitive.primCode == 0);
    }

    static boolean isBooleanType(JavaType type) {

        if (type == null) {
            return false;
        }
        // A reference type counts only when its raw name is exactly java.lang.Boolean. No
        // JDK-version unboxing is applied here, unlike the two checks above.
        if (!type.isPrimitive()) {
            return "java.lang.Boolean".equals(type.getRawName());
        }
        return "boolean".equals(type.getName());
    }
}
