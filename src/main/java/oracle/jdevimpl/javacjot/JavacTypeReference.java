package oracle.jdevimpl.javacjot;

import com.sun.source.tree.AnnotatedTypeTree;
import com.sun.source.tree.AnnotationTree;
import com.sun.source.tree.ArrayTypeTree;
import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.MemberSelectTree;
import com.sun.source.tree.ParameterizedTypeTree;
import com.sun.source.tree.Tree;
import com.sun.source.util.TreePath;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeMirror;

import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.SourceTypeArgument;
import oracle.javatools.parser.java.v2.model.SourceTypeArgumentList;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.javatools.parser.java.v2.model.SourceVariable;

/**
 * Read-only source-model view of a type as written, backed by a javac tree. The tree may be null,
 * and then there are no children and no resolved type unless one was passed in.
 */
class JavacTypeReference extends JavacElement<Tree, JavacElement> implements SourceTypeReference {

    /**
     * Filled lazily by getResolvedType and never recomputed once non-null. The three-argument
     * constructor may preset it.
     */
    private JavaType resolvedType;

    JavacTypeReference(final Tree tree, JavacElement parent) {
        super(tree, parent);
    }

    /**
     * Takes a type the caller already resolved, so getResolvedType returns it without consulting
     * the tree. Its import is marked used at once instead of on first lookup.
     */
    JavacTypeReference(final Tree type, JavacElement parent, JavaType resType) {
        super(type, parent);
        resolvedType = resType;
        getJavacFile().markImportUsed(resType);
    }

    @Override
    public int getSymbolKind() {
        return 27;
    }

    @Override
    protected List<SourceElement> getChildrenImpl() {
        // Set once the qualifying type and its own name were added. These replace the single name
        // element built further down.
        boolean hadChildren = false;
        List<SourceElement> childList = new ArrayList<SourceElement>(3);
        Tree type = getTree();
        if (type == null) {
            return childList; // no children
        }
        // Construct and add qualifying type
        if (type.getKind() == Tree.Kind.MEMBER_SELECT) {
            final MemberSelectTree mst = (MemberSelectTree) type;
            ExpressionTree expr = mst.getExpression();
            int start = this.getStartOffset();
            JavacFile file = getJavacFile();
            if (expr != null) {
                JavacTypeReference qualifyingType = new JavacTypeReference(expr, this);
                // The qualifier is split out only when it carries type arguments, as in
                // Outer<String>.Inner. For a plain dotted name the whole text becomes one name
                // element below.
                if (qualifyingType.isGeneric() || !qualifyingType.getTypeArguments().isEmpty()) {
                    hadChildren = true;
                    childList.add(qualifyingType);
                    // Scanning starts after the qualifier so that its tokens are never taken as
                    // the simple name.
                    start = file.getEndOffset(expr);
                    int end = getEndOffset();
                    // The name element starts at the first identifier after the qualifying type
                    // and extends over the following run of name tokens.
                    List<SourceToken> tokens = file.getTokens(start, end);
                    boolean foundStart = false;
                    for (SourceToken token : tokens) {
                        short tokenValue = token.getTokenValue();
                        if (!foundStart) {
                            if (tokenValue == 4) {
                                foundStart = true;
                                start = token.getTokenStart();
                                end = token.getTokenEnd();
                            }
                            continue;
                        }
                        // After the first token 4, the run continues only over tokens 4 and 43.
                        // Anything else ends the name.
                        if (tokenValue != 4 && tokenValue != 43) {
                            break;
                        }
                        end = token.getTokenEnd();
                    }
                    if (foundStart) {
                        childList.add(new JavacName(mst.getIdentifier(), this, start, end));
                    }
                }
            }
        }
        // This is also the path for every tree that is not a member select, and for qualifiers
        // without type arguments.
        if (!hadChildren) {
            // Construct and add type name
            SourceName sn = getNameElementImpl();
            if (sn != null) {
                childList.add(sn);
            }
        }
        // Construct and add the type arguments (note - we want this added even if it's an empty list, if we evaluated it as a generic type
        SourceTypeArgumentList stal = getTypeArgumentListImpl();
        // isGeneric keeps a parameterized type whose argument list is empty, which the second
        // check alone would drop.
        if (isGeneric() || !stal.getTypeArguments().isEmpty()) {
            childList.add(stal);
        }
        return childList;
    }

    @Override
    public int getElementKind() {
        return 0;
    }

    public void simplifyType() {
    }

    /**
     * Synchronized because resolvedType is set lazily here, so concurrent callers get one computed
     * value.
     */
    @Override
    public synchronized JavaType getResolvedType() {
        if (resolvedType == null) {
            JavacFile jf = getJavacFile();
            Tree tree = getTree();
            TreePath path = getTreePath();
            // When nothing resolves, resolvedType stays null and the lookup is repeated on the
            // next call.
            if (tree != null && path != null) {
                TypeMirror mirror = jf.getTypeMirror(path);
                if (mirror == null) {
                    // javac gave no mirror for the whole tree, so retry with the inner type tree
                    // of a parameterized or array type.
                    if (tree.getKind() == Tree.Kind.PARAMETERIZED_TYPE) {
                        ParameterizedTypeTree ptt = (ParameterizedTypeTree) tree;
                        path = new TreePath(path, ptt.getType());
                        mirror = jf.getTypeMirror(path);
                    } else if (tree.getKind() == Tree.Kind.ARRAY_TYPE) {
                        ArrayTypeTree att = (ArrayTypeTree) tree;
                        path = new TreePath(path, att.getType());
                        mirror = jf.getTypeMirror(path);
                    }
                }
                if (mirror != null) {
                    resolvedType = jf.getJavaType(mirror, this);
                    // The import is marked used only when resolution succeeds, and for the type
                    // the leftmost name stands for: Locale.Category credits Locale, while a fully
                    // qualified name starts with a package and credits none.
                    TreePath left = getTreePath();
                    for (Tree t = getLeftPart(left.getLeaf()); t != null; t = getLeftPart(t)) {
                        left = new TreePath(left, t);
                    }
                    Element leftElement = jf.getElement(left);
                    if (leftElement instanceof TypeElement) {
                        jf.markImportUsed(jf.getJavaType(leftElement.asType(), this));
                    }
                }
            }
        }
        return resolvedType;
    }

    /**
     * The part of a type tree that holds its leftmost name: the type of a parameterized or array
     * type, the qualifier of a dotted name; null for a simple name.
     */
    private static Tree getLeftPart(Tree tree) {
        switch (tree.getKind()) {
            case PARAMETERIZED_TYPE:
                return ((ParameterizedTypeTree) tree).getType();
            case ARRAY_TYPE:
                return ((ArrayTypeTree) tree).getType();
            case MEMBER_SELECT:
                return ((MemberSelectTree) tree).getExpression();
            default:
                return null;
        }
    }

    @Override
    public boolean isPrimitive() {
        JavaType jt = getResolvedType();
        return jt != null && jt.isPrimitive();
    }

    public SourceTypeReference getQualifyingType() {
        // 27 is the symbol kind this class reports, so this matches the qualifying type added in
        // getChildrenImpl.
        return (SourceTypeReference) getChild((byte) 27);
    }

    @SuppressWarnings("unchecked")
    public List<SourceTypeArgument> getTypeArguments() {
        // Forces the children to be built before the argument list child is looked up.
        getChildren();
        SourceTypeArgumentList stal = getTypeArgumentList();
        // Empty when the type is not generic and no argument list child was added.
        return stal != null ? stal.getTypeArguments() : Collections.EMPTY_LIST;
    }

    public void setTypeArguments(List<SourceTypeArgument> typeArguments) {
        throw new UnsupportedOperationException();
    }

    public SourceTypeArgumentList getTypeArgumentList() {
        return (SourceTypeArgumentList) getChild((byte) 29);
    }

    private SourceTypeArgumentList getTypeArgumentListImpl() {
        Tree type = getTree();
        // May be an annotated type. Use reflection to avoid JDK version parser version issue.
        if (type != null) {
            if ("ANNOTATED_TYPE".equals(type.getKind().toString())) {
                type = getUnderlyingType(type);
            } else if (type.getKind() == Tree.Kind.ARRAY_TYPE) {
                ArrayTypeTree arrayTypeTree = (ArrayTypeTree) type;
                type = arrayTypeTree.getType();
            }
            if (type != null && type.getKind() == Tree.Kind.PARAMETERIZED_TYPE) {
                ParameterizedTypeTree ptt = (ParameterizedTypeTree) type;
                @SuppressWarnings("unchecked")
                List<? extends Tree> typeArgs = ptt.getTypeArguments();
                if (typeArgs != null) {
                    return new JavacTypeArgumentList(typeArgs, this);
                }
            }
        }
        // Never returns null. A non-parameterized type gets an empty list owned by this reference.
        return new JavacTypeArgumentList(Collections.<Tree>emptyList(), this);
    }

    /**
     * Returns the underlying type of an annotated type tree, looked up by reflection.
     */
    private ExpressionTree getUnderlyingType(Tree type) {
        // Only the tree class's own declared methods are searched, not inherited ones. Returns
        // null when no getUnderlyingType call yields an ExpressionTree.
        Method[] methods = type.getClass().getDeclaredMethods();
        for (Method method : methods) {
            if ("getUnderlyingType".equals(method.getName())) {
                try {
                    Object result = method.invoke(type);
                    if (result instanceof ExpressionTree) {
                        return (ExpressionTree) result;
                    }
                } catch (InvocationTargetException | IllegalAccessException e) {
                    // try the next candidate
                }
            }
        }
        return null;
    }

    /**
     * Unlike getTypeArgumentListImpl, an array of a parameterized type does not count as generic
     * here.
     */
    public boolean isGeneric() {
        Tree type = this.getTree();
        if (type != null) {
            // May be an annotated type. Use reflection to avoid JDK version parser version issue.
            if ("ANNOTATED_TYPE".equals(type.getKind().toString())) {
                type = getUnderlyingType(type);
            }
            return type != null && type.getKind() == Tree.Kind.PARAMETERIZED_TYPE;
        }
        return false;
    }

    @Override
    public boolean isArray() {
        JavaType jt = getResolvedType();
        return jt != null && jt.isArray();
    }

    /**
     * Counts nesting through component types: int[][] -> int[] -> int gives 2. An unresolved type
     * gives 0.
     */
    public int getArrayDimension() {
        JavaType jt = getResolvedType();
        if (jt == null) {
            return 0;
        }
        int count = 0;
        while (jt.isArray()) {
            count++;
            jt = jt.getComponentType();
        }
        return count;
    }

    /**
     * Get the source form of the annotation instances defined with this type.
     * Since JSR 308, annotations can be part of a type, in which case they are embedded within AnnotatedType types.
     * These are represented as TypeUse annotations. Declaration annotations are represented directly on the parent
     * element of the type (See SourceHasAnnotations#getSourceAnnotations).
     * This method uses reflection to avoid JDK version parser version issues.
     * @return an ordered collection of annotations
     */
    @SuppressWarnings("unchecked")
    public List<SourceAnnotation> getSourceAnnotations() {
        Tree type = getTree();
        if (type != null) {
            if ("ANNOTATED_TYPE".equals(type.getKind().toString())) {
                // The first getAnnotations method returning a List wins. Entries that are not
                // AnnotationTree are dropped.
                Method[] methods = type.getClass().getDeclaredMethods();
                for (Method method : methods) {
                    if ("getAnnotations".equals(method.getName())) {
                        try {
                            Object result = method.invoke(type);
                            if (!(result instanceof List)) {
                                continue;
                            }
                            List annotations = (List) result;
                            List<SourceAnnotation> annos = new ArrayList<SourceAnnotation>(annotations.size());
                            for (Object annotation : annotations) {
                                if (annotation instanceof AnnotationTree) {
                                    annos.add(new JavacAnnotation((AnnotationTree) annotation, this));
                                }
                            }
                            return annos;
                        } catch (InvocationTargetException | IllegalAccessException e) {
                            // try the next candidate
                        }
                    }
                }
            } else if (this.getParent() instanceof SourceVariable) {
                // Type Use annotations for variables are decl annotations
                List<SourceAnnotation> annotations = ((SourceVariable) this.getParent()).getSourceAnnotations();
                List<SourceAnnotation> annos = new ArrayList<SourceAnnotation>(annotations.size());
                for (SourceAnnotation anno : annotations) {
                    // Only annotations that CommonUtilities classifies as type-use are kept from
                    // the variable's own list.
                    if (CommonUtilities.isTypeUseAnnotation(anno, true)) {
                        annos.add(anno);
                    }
                }
                return annos;

            }
        }
        // Empty when the tree is null, the reflective lookup fails, or the parent is not a
        // variable.
        return Collections.<SourceAnnotation>emptyList();
    }

    public SourceName getNameElement() {
        return (SourceName) getChild((byte) 20);
    }

    /**
     * The name covers the leading run of tokens 4 and 43, plus at most one closing token from the
     * listed set. Returns null for a negative start, an empty range, or no tokens.
     */
    private SourceName getNameElementImpl() {
        int start = getNameStart();
        if (start < 0) {
            return null;
        }
        int end = getEndOffset();
        if (end <= start) {
            return null;
        }
        // Scan the tokens of the type to find where its name ends.
        List<SourceToken> tokens = getTokens(start, end);
        if (tokens.isEmpty()) {
            return null;
        }
        // After a type annotation the name starts at the next token.
        start = tokens.get(0).getTokenStart();
        // If the very first token stops the scan, the name spans just one character from start.
        end = start + 1;
        int index = 0;
        scan:
        for (; index < tokens.size(); index++) {
            SourceToken token = tokens.get(index);
            short value = token.getTokenValue();
            switch (value) {
                case 4:
                case 43:
                    end = token.getTokenEnd();
                    break;
                case 97:
                case 99:
                case 102:
                case 108:
                case 113:
                case 120:
                case 122:
                case 130:
                case 141:
                    // a keyword token completes the name
                    end = token.getTokenEnd();
                    break scan;
                default:
                    break scan;
            }
        }
        return new JavacName(null, this, start, end);
    }

    /**
     * The start of the type, or the end of the last type annotation written before its name or
     * inside it, as in @NN String, @NN String[] or java.util.@NN List (JLS 9.7.4).
     */
    private int getNameStart() {
        int start = getStartOffset();
        Tree tree = getTree();
        List<AnnotationTree> annotations = new ArrayList<AnnotationTree>();
        while (tree instanceof AnnotatedTypeTree || tree instanceof ArrayTypeTree
               || tree instanceof ParameterizedTypeTree) {
            if (tree instanceof AnnotatedTypeTree) {
                annotations.addAll(((AnnotatedTypeTree) tree).getAnnotations());
                tree = ((AnnotatedTypeTree) tree).getUnderlyingType();
            } else {
                tree = getLeftPart(tree);
            }
        }
        JavacFile file = getJavacFile();
        for (AnnotationTree annotation : annotations) {
            if (start >= 0 && file.getStartOffset(annotation) < file.getEndOffset(tree)) {
                start = Math.max(start, file.getEndOffset(annotation));
            }
        }
        return start;
    }

    public void setNameElement(SourceName name) {
        throw new UnsupportedOperationException();
    }

    public String getName() {
        SourceName sn = getNameElement();
        if (sn != null) {
            return sn.getName();
        }
        return ""; // never null
    }

    public void setName(String name) {
        throw new UnsupportedOperationException();
    }

    public JavaElement getCompiledObject() {
        return this;
    }

    /**
     * Only the synthetic bit 4096 is ever set. It depends on the parent kind being 7, or being 15
     * with a grandparent of kind 3 that is an anonymous class.
     */
    public int getModifiers() {
        int result = 0;
        SourceElement parent = getParent();
        if (parent != null) {
            int parentKind = parent.getSymbolKind();
            if (parentKind == 7) {
                // synthetic
                result |= 4096;
            } else if (parentKind == 15) {
                // See if it's a synthetic anonymous type as well
                parent = parent.getParent();
                // The cast to SourceClass is guarded by the kind 3 check before it.
                if (parent != null && parent.getSymbolKind() == 3 && ((SourceClass) parent).isAnonymousClass()) {
                    result |= 4096;
                }
            }
        }
        return result;
    }

    public boolean isFinal() {
        return false;
    }
}
