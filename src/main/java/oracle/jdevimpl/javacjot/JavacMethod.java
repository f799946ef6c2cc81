package oracle.jdevimpl.javacjot;

import com.sun.source.tree.AnnotationTree;
import com.sun.source.tree.BlockTree;
import com.sun.source.tree.MethodTree;
import com.sun.source.tree.ModifiersTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.TypeParameterTree;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Name;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.ExecutableType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.type.TypeVariable;

import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.model.JavaAnnotation;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaTypeVariable;
import oracle.javatools.parser.java.v2.model.JavaVariable;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceBlock;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceFormalParameterList;
import oracle.javatools.parser.java.v2.model.SourceMethod;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.SourceThrowsClause;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.SourceTypeParameter;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.javatools.parser.java.v2.model.SourceVariable;
import oracle.javatools.parser.java.v2.model.doc.SourceDocComment;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;

/**
 * Javac based implementation of SourceMethod.
 */
class JavacMethod extends JavacMember<MethodTree, JavacClassBody> implements SourceMethod
{
    /**
     * The kind of this method.
     */
    private int kind;
    /**
     * Any local classes declared directly in this method.
     */
    private List<SourceClass> localClasses = new ArrayList<SourceClass>();

    /**
     * Sole constructor from the member's tree and parent.
     *
     * @param decl The declaration tree of this member.
     * @param parent The parent to which the tree belongs.
     */
    JavacMethod(MethodTree decl, JavacClassBody parent)
    {
        super(decl, parent);
        // The kind is fixed here from the tree name and never changes. isConstructor compares
        // against this same value, so both places must change together.
        if ("<init>".equals(decl.getName().toString())) {
            this.kind = 6;
        } else {
            this.kind = 19;
        }
    }

/*
 * JavaConstruct implementation
 */

    /**
     * Inherited from JavaConstruct.
     *
     * @return See javadoc.
     * @see JavaConstruct
     */
    @Override
    public int getSymbolKind()
    {
        // This returns the value chosen in the constructor, either 6 or 19.
        return this.kind;
    }

/*
 * SourceMethod implementation
 */

    /**
     * Inherited from SourceMethod.
     *
     * @return See javadoc.
     */
    @Override
    public boolean isConstructor()
    {
        return this.kind == 6;
    }

/*
 * SourceMethod implementation
 */

    /**
     * Inherited from SourceMethod.
     *
     * @return See javadoc.
     * @see SourceMethod
     */
    public boolean isVarargs()
    {
        ExecutableElement element = (ExecutableElement)getElement();
        // An unresolved element reports false rather than failing, so a method whose declaration
        // javac has not attributed counts as non-varargs.
        return element!=null && element.isVarArgs();
    }

    /**
     * Builds the type parameters of this method from the tree.
     *
     * @return The type parameters.
     */
    private List<SourceTypeParameter> getSourceTypeParametersImpl()
    {
        // This builds new type parameter objects from the tree on every call. Nothing is cached
        // here.
        List<? extends TypeParameterTree> typeParams = getTree().getTypeParameters();
        List<SourceTypeParameter> sourceTypeParams = new ArrayList<SourceTypeParameter>(typeParams.size());
        for (TypeParameterTree tree:typeParams){
            sourceTypeParams.add(new JavacTypeParameter(tree, this));
        }
        return sourceTypeParams;
    }

/*
 * SourceMethod implementation
 */

    /**
     * Inherited from SourceMethod.
     *
     * @return See javadoc.
     * @see SourceMethod
     */
    @Override
    public List<SourceTypeParameter> getSourceTypeParameters()
    {
        // Before the children are populated, each call returns freshly built objects. After that,
        // it returns the cached children, so identity comparisons only hold once population has
        // happened.
        if (!hasPopulatedChildren()) {
            return getSourceTypeParametersImpl();
        } else {
            return getChildren((byte) 26);
        }
    }

/*
 * SourceMethod implementation
 */

    /**
     * Inherited from SourceMethod.
     *
     * @return See javadoc.
     * @see SourceMethod
     */
    public SourceTypeReference getSourceReturnType()
    {
        // Unlike getFormalParameterList, this has no fallback to the tree. It only sees the return
        // type after the children have been built.
        return (SourceTypeReference)getChild((byte) 27);
    }

    /**
     * Builds the return type reference of this method from the tree, as written before its name.
     *
     * @param name The name element of this method, or null.
     * @return The return type reference, or null if there is none.
     */
    private SourceTypeReference getSourceReturnTypeImpl(SourceName name)
    {
        JavaType resolvedType = null;
        TypeMirror typeMirror = getTypeMirror();
        // The resolved type is filled in only when javac gives an executable type. Otherwise the
        // reference is still built from the tree, with a null resolved type.
        if (typeMirror!=null && typeMirror.getKind() == TypeKind.EXECUTABLE) {
            resolvedType = getJavacFile().getJavaType(((ExecutableType)typeMirror).getReturnType(), this);
        }
        Tree type = getJavacFile().getWrittenType(getTree().getReturnType(),
                                                  name != null ? name.getStartOffset() : Integer.MAX_VALUE);
        // A constructor has no return type tree, so it yields null and no return type child is
        // added.
        if (type!=null) {
            return new JavacTypeReference(type, this, resolvedType);
        } else {
            return null;
        }
    }

    /**
     * Inherited from SourceMethod.
     *
     * @param type See javadoc.
     * @see SourceMethod
     */
    public void setSourceReturnType(SourceTypeReference type)
    {
        // The tree model is read-only, so every setter here throws.
        throw new UnsupportedOperationException();
    }

/*
 * SourceMethod implementation
 */

    /**
     * Inherited from SourceMethod.
     *
     * @return See javadoc.
     * @see SourceMethod
     */
    public List<SourceVariable> getSourceParameters()
    {
        // A missing parameter list gives an empty list, never null.
        SourceFormalParameterList list = getFormalParameterList();
        if (list!=null) {
            return list.getSourceParameters();
        } else {
            return Collections.emptyList();
        }
    }

/*
 * SourceMethod implementation
 */

    /**
     * Inherited from SourceMethod.
     *
     * @return See javadoc.
     * @see SourceMethod
     */
    public List<SourceTypeReference> getSourceExceptions()
    {
        // When the throws clause is absent, which is the case when it declares no exceptions, this
        // gives an empty list.
        SourceThrowsClause clause = getThrowsClause();
        if (clause!=null) {
            return clause.getSourceExceptions();
        } else {
            return Collections.emptyList();
        }
    }

/*
 * SourceMethod implementation
 */

    /**
     * Inherited from SourceMethod.
     *
     * @return See javadoc.
     * @see SourceMethod
     */
    public SourceFormalParameterList getFormalParameterList()
    {
        // This mirrors getSourceTypeParameters. While the children are unbuilt, each call wraps
        // the tree's parameters in a new list object.
        if (hasPopulatedChildren()) {
            return (SourceFormalParameterList)getChild((byte) 12);
        } else {
            return getFormalParameterListImpl();
        }
    }

    /**
     * Builds the formal parameter list of this method from the tree.
     *
     * @return The formal parameter list.
     */
    protected SourceFormalParameterList getFormalParameterListImpl()
    {
        return new JavacFormalParameterList(getTree().getParameters(), this);
    }

/*
 * SourceMethod implementation
 */

    /**
     * Inherited from SourceMethod.
     *
     * @return See javadoc.
     * @see SourceMethod
     */
    public SourceThrowsClause getThrowsClause()
    {
        return (SourceThrowsClause)getChild((byte) 24);
    }

    /**
     * Inherited from SourceMethod.
     *
     * @return See javadoc.
     * @see SourceMethod
     */
    public List<SourceClass> getSourceAnonymousClasses()
    {
        // Anonymous classes are found by the shared utility, not tracked here like local classes.
        return CommonUtilities.getSourceAnonymousClasses(this);
    }

    /**
     * Inherited from SourceMethod.
     *
     * @return See javadoc.
     * @see SourceMethod
     */
    public List<SourceClass> getSourceLocalClasses()
    {
        // This is the live list, not a copy, so later addLocalClass calls show through to earlier
        // callers.
        return this.localClasses;
    }

    /**
     * Explicitly add a local class to this method.
     *
     * @param localClass The class to add.
     */
    void addLocalClass(JavacClass localClass){
        // Duplicates are not checked; adding the same class twice lists it twice.
        this.localClasses.add(localClass);
    }

    /**
     * Inherited from SourceMethod.
     *
     * @return See javadoc.
     * @see SourceMethod
     */
    public List<SourceAnnotation> getSourceReceiverAnnotations()
    {
        // A receiver parameter is taken to be a first parameter literally named "this". Its
        // annotations become the receiver annotations, and any other first name gives an empty
        // list.
        List<SourceVariable> parameters = getSourceParameters();
        if (parameters.size() > 0){
            SourceVariable firstParameter = parameters.get(0);
            if ("this".equals(firstParameter.getName())){
                return firstParameter.getSourceAnnotations();
            }
        }
        return Collections.emptyList();
    }

/*
 * SourceMethod implementation
 */

    /**
     * Inherited from SourceMethod.
     *
     * @return See javadoc.
     * @see SourceMethod
     */
    public String getUniqueIdentifier()
    {
        return CommonUtilities.getUniqueIdentifier((JavaMethod)this);
    }

/*
 * JavaElement implementation
 */

    /**
     * Inherited from JavaElement.
     *
     * @return See javadoc.
     * @see JavaElement
     */
    public int getElementKind(){
        return 8;
    }

/*
 * JavaMember implementation
 */

    /**
     * Inherited from JavaMember.
     *
     * @return See javadoc.
     * @see SourceMethod
     */
    public String getName()
    {
        // A null tree name gives an empty string rather than null.
        Name name = getTree().getName();
        if (name!=null){
            return name.toString();
        } else {
            return "";
        }
    }

/*
 * JavaAnnotatable implementation
 */

    /**
     * Inherited from JavaAnnotatable.
     *
     * @return See javadoc.
     * @see JavaAnnotatable
     */
    public Collection<JavaAnnotation> getAnnotations()
    {
        // This copies the list, so callers may modify the result without touching the model.
        return new ArrayList<JavaAnnotation>(getSourceAnnotations());
    }

/*
 * JavaAnnotatable implementation
 */

    /**
     * Inherited from JavaAnnotatable.
     *
     * @return See javadoc.
     * @see JavaAnnotatable
     */
    public JavaAnnotation getAnnotation(JavaType annotationType)
    {
        return getDeclaredAnnotation(annotationType);
    }

/*
 * JavaMember implementation
 */

    /**
     * Inherited from JavaMember.
     *
     * @return See javadoc.
     * @see JavaMember
     */
    public SourceName getNameElement()
    {
        return (SourceName)getChild((byte) 20);
    }

    /**
     * Locates the name element of this method among the source tokens.
     *
     * @param annotations The annotations preceding the name.
     * @return The name element, or null if it cannot be found.
     */
    private SourceName getNameElementImpl(List<SourceAnnotation> annotations)
    {
        // from the tree we don't really know where the name is.
        // so we'll spin the code tokens until we find the name.
        int startOffset = getStartOffsetFromTree();
        // The search starts after the end of the last annotation. Otherwise a parenthesis in an
        // annotation argument, as in "@A(1) void m()", could be taken for the parameter list.
        for (SourceAnnotation annotation : annotations){
            int annotationEndOffset = annotation.getEndOffset();
            if (annotationEndOffset > startOffset){
                startOffset = annotationEndOffset;
            }
        }

        // The token range covers the whole declaration, body included. The loop therefore returns
        // at the first match, which is the one before the parameter list.
        List<SourceToken> tokens = getTokens(startOffset, getEndOffset());
        if (tokens.isEmpty()) return null;
        // The loop starts its check at x > 0, so tokens.get(x-1) always has a preceding token to
        // read.
        for (int x = 0; x < tokens.size(); x++){
            SourceToken token = tokens.get(x);
            short value = token.getTokenValue();
            if (value == 55 && x > 0){
                // name is just before a LPAREN
                token = tokens.get(x-1);
                // A left parenthesis whose preceding token is not value 4 is skipped, and the
                // search goes on.
                if (token.getTokenValue()==4){
                    // The name keeps the tree's name but takes its offsets from the matched token.
                    return new JavacName(getTree().getName(), this, token.getTokenStart(), token.getTokenEnd());
                }
            }
        }
        return null;
    }

    /**
     * Inherited from JavaMember.
     *
     * @param name See javadoc.
     * @see JavaMember
     */
    public void setNameElement(SourceName name)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Inherited from JavaMember.
     *
     * @param name See javadoc.
     * @see JavaMember
     */
    public void setName(String name)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Inherited from oracle.javatools.parser.java.v2.model.SourceMethod.
     *
     * @return See javadoc.
     * @see SourceMethod
     */
    public SourceBlock getBlock()
    {
        return (SourceBlock)getChild((byte) 2);
    }

    /**
     * Inherited from SourceMethod.
     *
     * @param block See javadoc.
     * @see SourceMethod
     */
    public void setBlock(SourceBlock block)
    {
        throw new UnsupportedOperationException();
    }

/*
 * SourceMethod implementation
 */

    /**
     * Inherited from SourceMethod.
     *
     * @return See javadoc.
     * @see SourceMethod
     */
    public boolean isNative()
    {
        return (getModifiers() & Modifier.NATIVE) != 0;
    }

    /**
     * Inherited from SourceMethod.
     *
     * @return See javadoc.
     * @see SourceMethod
     */
    public JavaMethod getMethodErasure()
    {
        // Any failure returns this: an unresolved element, no tree for the element, or an
        // IllegalArgumentException from the tree lookup.
        try {
            JavacFile javacFile = getJavacFile();
            ExecutableElement element = (ExecutableElement)getElement();
            if (element == null) {
                return this;
            }
            MethodTree methodTree = javacFile.getTrees().getTree(element);
            if (methodTree == null) {
                return this;
            }
            // The result is a new wrapper around the tree javac maps the element to, with this
            // method's parent.
            return new JavacMethod(methodTree, getParent());
        } catch (IllegalArgumentException e){
        }
        return this;
    }

/*
 * JavaType implementation
 */

    /**
     * The Java type of this method's return type. This is the same as getReturnType() since a method is not
     * a compound type.
     *
     * @return See java doc.
     * @see JavaType
     */
    public JavaType getResolvedType()
    {
        // For a constructor, getReturnType has no return type reference and gives null.
        return getReturnType();
    }

/*
 * JavaMethod implementation
 */

    /**
     * Inherited from oracle.javatools.parser.java.v2.model.JavaMethod.
     *
     * @return See javadoc.
     * @see JavaMethod
     */
    public JavaType getReturnType()
    {
        SourceTypeReference type = getSourceReturnType();
        if (type!=null) return type.getResolvedType();
        return null;
    }

/*
 * JavaMethod implementation
 */

    /**
     * Inherited from JavaMethod.
     *
     * @return See javadoc.
     * @see JavaMethod
     */
    public Collection<JavaVariable> getParameters()
    {
        return new ArrayList<JavaVariable>(getSourceParameters());
    }

/*
 * JavaMethod implementation
 */

    /**
     * Inherited from JavaMethod.
     *
     * @return See javadoc.
     * @see JavaMethod
     */
    public JavaType[] getParameterTypes()
    {
        // Parameter types come from the shared utility, not from the tree directly.
        return CommonUtilities.getParameterTypes(this);
    }

/*
 * JavaMethod implementation
 */

    /**
     * Inherited from JavaMethod.
     *
     * @return See javadoc.
     * @see JavaMethod
     */
    public Collection<JavaType> getExceptions()
    {
        List<SourceTypeReference> exceptions = getSourceExceptions();
        List<JavaType> types = new ArrayList<JavaType>(exceptions.size());
        for (SourceTypeReference exception:exceptions){
            JavaType javaType = exception.getResolvedType();
            // Unresolved exception types are dropped, so the result can be shorter than the throws
            // clause.
            if (javaType != null){
                types.add(javaType);
            }
        }
        return types;
    }

/*
 * JavaMethod implementation
 */

    /**
     * Inherited from JavaMethod.
     *
     * @return See javadoc.
     * @see JavaMethod
     */
    public Object getDefaultValue()
    {
        SourceExpression expression = getDefaultValueExpression();
        // Only a present default value expression is converted; otherwise this is null.
        if (expression!=null) return JavacAnnotation.getObject(expression, this, getReturnType());
        return null;
    }

    /**
     * The default value expression of this method, if any.
     *
     * @return The default value expression, or null.
     */
    private SourceExpression getDefaultValueExpression()
    {
        return (SourceExpression)getChild((byte) 90);
    }

/*
 * JavaMethod implementation
 */

    /**
     * Inherited from JavaMethod.
     *
     * @return See javadoc.
     * @see JavaMethod
     */
    public String getDescriptor()
    {
        return CommonUtilities.getDescriptor((JavaMethod)this);
    }

/*
 * JavaMethod implementation
 */

    /**
     * Inherited from JavaMethod.
     *
     * @return See javadoc.
     * @see JavaMethod
     */
    public String getTypeSignature()
    {
        return CommonUtilities.getTypeSignature((JavaMethod)this);
    }

/*
 * JavaMethod implementation
 */

    /**
     * Inherited from JavaMethod.
     *
     * @return See javadoc.
     * @see JavaMethod
     */
    public String getSignature()
    {
        return CommonUtilities.getSignature((JavaMethod)this);
    }

/*
 * JavaMethod implementation
 */

    /**
     * Inherited from JavaMethod.
     *
     * @return See javadoc.
     * @see JavaMethod
     */
    public boolean hasSubsignatureOf(JavaMethod other){
        // javac can do this
        JavacJavaMethod method = getJavacJavaMethod();
        // When the javac counterpart cannot be found, this reports false rather than throwing.
        if (method!=null) return method.hasSubsignatureOf(other);
        return false;
    }

    /**
     * Helper method to return the corresponding JavacJavaMethod for a given JavacJavaClass.
     *
     * @return A javac based JavaMethod or null if none is found.
     */
    private JavacJavaMethod getJavacJavaMethod(){
        JavacFile javacFile = getJavacFile();
        // The counterpart is looked up by the owner's raw name, then by this method's name and
        // parameter types. A failure at either step gives null.
        TypeElement element = javacFile.getTypeElement(getOwningClass().getRawName());
        if (element!=null){
            JavacJavaClass owner = javacFile.getJavacJavaClass(element.asType());
            if (owner!=null){
                return (JavacJavaMethod)owner.getDeclaredMethod(getName(), getParameterTypes());
            }
        }
        return null;
    }

/*
 * JavaMethod implementation
 */

    /**
     * Inherited from JavaMethod.
     *
     * @return See javadoc.
     * @see oracle.javatools.parser.java.v2.model.JavaMethod
     */
    public Collection<JavaMethod> getOverriddenMethods()
    {
        JavacFile javacFile = getJavacFile();
        ExecutableElement thisMethodElement = (ExecutableElement)getElement();
        JavaClass owner = getOwningClass();
        // The candidates are every method of the given name in the owner and its supertypes,
        // overridden ones and this one included.
        Collection<JavaMethod> hierarchy = owner.getMethods(getName());
        List<JavaMethod> methods = new ArrayList<JavaMethod>();
        JavaType[] thisParameterTypes = getParameterTypes();
        TypeElement ownerTypeElement = null;
        if (owner instanceof JavacJavaClass){
            ownerTypeElement = (TypeElement)((JavacJavaClass)owner).getElement();
        } else if (owner instanceof JavacClass){
            ownerTypeElement = (TypeElement)javacFile.getElement(((JavacClass)owner).getTreePath());
        }
        // An owner that is neither a JavacJavaClass nor a JavacClass, or that does not resolve to
        // an element, or a method that does not, yields an empty result.
        if (ownerTypeElement==null || thisMethodElement==null) return methods;

        for (JavaMethod method:hierarchy){
            // This skips methods declared by the same owner, which also excludes this method
            // itself.
            if (method.getOwningClass()==owner) continue;
            JavaType[] parameterTypes = method.getParameterTypes();
            // The differing-arity check is a cheap filter that runs before any element lookup.
            if (parameterTypes.length != thisParameterTypes.length) continue;

            ExecutableElement otherMethodElement = null;
            if (method instanceof JavacJavaMethod){
                otherMethodElement = ((JavacJavaMethod)method).getElement();
            } else if (method instanceof JavacMethod){
                otherMethodElement = (ExecutableElement)javacFile.getElement(((JavacMethod)method).getTreePath());
            }
            if (otherMethodElement == null) continue;

            // The overriding check is javac's Elements.overrides, with this method as the
            // overrider and the owner's type as the context.
            if (javacFile.getElements().overrides(thisMethodElement, otherMethodElement, ownerTypeElement)){
                methods.add(method);
            }
        }

        return methods;
    }

/*
 * JavaMethod implementation
 */

    /**
     * Inherited from JavaMethod.
     *
     * @return See javadoc.
     * @see JavaMethod
     */
    public Collection<JavaAnnotation> getReceiverTypeAnnotations()
    {
        return new ArrayList<JavaAnnotation>(getSourceReceiverAnnotations());
    }

/*
 * JavaMethod implementation
 */

    /**
     * Inherited from JavaMethod.
     *
     * @return See javadoc.
     * @see JavaMethod
     */
    public Collection<JavaClass> getDeclaredAnonymousClasses()
    {
        return new ArrayList<JavaClass>(getSourceAnonymousClasses());
    }

/*
 * JavaMethod implementation
 */

    /**
     * Inherited from JavaMethod.
     *
     * @return See javadoc.
     * @see JavaMethod
     */
    public Collection<JavaClass> getDeclaredLocalClasses()
    {
        return new ArrayList<JavaClass>(getSourceLocalClasses());
    }

/*
 * JavaMethod implementation
 */

    /**
     * Inherited from JavaMethod.
     *
     * @return See javadoc.
     * @see JavaMethod
     */
    public boolean hasTypeParameters()
    {
        List<? extends TypeParameterTree> list = getTree().getTypeParameters();
        // A null list is treated like an empty one.
        return list != null && !list.isEmpty();
    }

/*
 * JavaMethod implementation
 */

    /**
     * Inherited from JavaMethod.
     *
     * @return See javadoc.
     * @see JavaMethod
     */
    public Collection<JavaTypeVariable> getTypeParameters()
    {
        return new ArrayList<JavaTypeVariable>(getSourceTypeParameters());
    }

/*
 * JavaMethod implementation
 */

    /**
     * Inherited from JavaMethod.
     *
     * @return See javadoc.
     * @see JavaMethod
     */
    public JavaTypeVariable getTypeParameter(String name)
    {
        return CommonUtilities.getTypeParameter(this, name);
    }

/*
 * JavaMethod implementation
 */

    /**
     * Inherited from JavaMethod.
     *
     * @return See javadoc.
     * @see JavaMethod
     */
    public boolean hasActualTypeArguments()
    {
        return !getActualTypeArguments().isEmpty();
    }

/*
 * JavaMethod implementation
 */

    /**
     * Inherited from JavaMethod.
     *
     * @return See javadoc.
     * @see JavaMethod
     */
    @SuppressWarnings("unchecked")
    public Collection<JavaType> getActualTypeArguments()
    {
        JavacFile javacFile = getJavacFile();
        ExecutableType typeMirror = (ExecutableType)javacFile.getTypeMirror(getTreePath());
        if (typeMirror!=null){
            // The raw cast lets javac's type variable list be used as a list of TypeVariable; the
            // unchecked warning is suppressed on the method.
            List<? extends TypeVariable> arguments = (List)typeMirror.getTypeVariables();
            List<JavaType> actualTypeArgs = new ArrayList<JavaType>(arguments.size());
            for (TypeVariable arg:arguments){
                JavaType cls = javacFile.getJavaType(arg, this);
                // Type variables with no JavaType are dropped, so the count can be less than the
                // declared type parameters.
                if (cls!=null) actualTypeArgs.add(cls);
            }
            return actualTypeArgs;
        } else {
            return Collections.emptySet();
        }
    }

/*
 * JavaElement implementation
 */

    /**
     * Inherited from JavaElement.
     *
     * @return See javadoc.
     * @see JavaElement
     */
    @Override
    protected List<SourceElement> getChildrenImpl(){
        // The children are added in source order: doc comment, annotations, type parameters,
        // return type, name, parameters, receiver annotations, throws clause, default value, body.
        // The getters above read these children back by kind once populated.
        List<SourceElement> children = new ArrayList<SourceElement>();

        // The annotations are built once and shared by the doc comment lookup, the child list and
        // the name search, so all three see the same objects.
        List<SourceAnnotation> annotations = getSourceAnnotationsImpl();

        SourceDocComment comment = getDocCommentImpl(annotations);
        if (comment!=null) children.add(comment);

        children.addAll(annotations);
        children.addAll(getSourceTypeParametersImpl());
        SourceName name = getNameElementImpl(annotations);
        SourceTypeReference returnType = getSourceReturnTypeImpl(name);
        if (returnType!=null) children.add(returnType);
        if (name!=null) children.add(name);

        // The parameter list is always added, even when empty, so getFormalParameterList finds a
        // child for every method.
        children.add(getFormalParameterListImpl());
        List<SourceAnnotation> receiverAnnotations = getSourceReceiverAnnotations();
        // Receiver annotations are added here as children of the method too, not only under the
        // first parameter.
        if (!receiverAnnotations.isEmpty()) children.addAll(receiverAnnotations);

        SourceThrowsClause throwsClause = new JavacThrowsClause(getTree().getThrows(), this);
        // A throws clause with no exceptions is left out, so getThrowsClause then has no child and
        // getSourceExceptions gives an empty list.
        if (throwsClause!=null && !throwsClause.getSourceExceptions().isEmpty()){
            children.add(throwsClause);
        }
        Tree defaultValue = getTree().getDefaultValue();
        SourceExpression defaultValueExpression = JavacExpression.createExpression(defaultValue, this);
        // A default value child is added only when an expression is produced from the tree's
        // default value.
        if (defaultValueExpression!=null) children.add(defaultValueExpression);

        BlockTree block = getTree().getBody();
        // A method without a body tree gets no block child, so getBlock then has nothing to
        // return.
        if (block!=null) children.add(new JavacBlock(block, this));
        return children;
    }

/*
 * JavaElement implementation
 */

    /**
     * Inherited from JavaElement.
     *
     * @return See javadoc.
     * @see JavaElement
     */
    @Override
    public int getModifiers()
    {
        // The tree's modifiers are extended with flags the source leaves implicit.
        int modifiers = super.getModifiers();
        if (isConstructor()) {
            // an implicitly defined constructor has a start but no end position
            if (getStartOffset()>=0 && getEndOffset()<0){
                modifiers |= 0x1000;
            }
            JavaClass owningClass = getOwningClass();
            if (owningClass!=null && owningClass.isEnum()){
                // A constructor of an enum is always private, whatever the source says.
                modifiers |= Modifier.PRIVATE;
            }
        } else {
            JavaClass owner = getOwningClass();
            if (owner!=null && owner.isInterface()){
                // A non-constructor in an interface gets 0x400 unless it is default (0x200), static
                // or private, and 1 unless it is private (JLS 9.4). For example, "void run();" with
                // no flags gives 0x401, and a method with 0x200 gives 0x201.
                if ((modifiers & (0x200 | Modifier.STATIC | Modifier.PRIVATE))==0){
                    // default, static and private methods are not implicitly abstract
                    modifiers |= Modifier.ABSTRACT;
                }
                if ((modifiers & Modifier.PRIVATE)==0){
                    modifiers |= Modifier.PUBLIC;
                }
            }
        }
        return modifiers;
    }

/*
 * JavaElement implementation
 */

    /**
     * Inherited from JavaElement.
     *
     * @return See javadoc.
     * @see JavaElement
     */
    @Override
    ModifiersTree getModifiersTree()
    {
        return getTree().getModifiers();
    }

/*
 * JavaElement implementation
 */

    /**
     * Inherited from JavaElement.
     *
     * @return See javadoc.
     * @see JavaElement
     */
    @Override
    protected List<? extends AnnotationTree> getAnnotationTrees()
    {
        // The annotations come from the same modifiers tree as getModifiersTree.
        return getTree().getModifiers().getAnnotations();
    }

/*
 * SourceElement implementation
 */

    /**
     * Inherited from SourceElement.
     *
     * @return See javadoc.
     * @see SourceElement
     */
    public SourceMethod getSourceElement()
    {
        return this;
    }
}
