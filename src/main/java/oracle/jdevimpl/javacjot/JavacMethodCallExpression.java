package oracle.jdevimpl.javacjot;

import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.MethodInvocationTree;
import com.sun.source.tree.Tree;
import com.sun.source.util.TreePath;

import java.lang.reflect.Field;
import java.lang.reflect.InaccessibleObjectException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.lang.model.element.Element;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.ExecutableType;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.Types;

import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceFile;
import oracle.javatools.parser.java.v2.model.SourceImport;
import oracle.javatools.parser.java.v2.model.SourceMethod;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.SourceTypeArgument;
import oracle.javatools.parser.java.v2.model.SourceTypeArgumentList;
import oracle.javatools.parser.java.v2.model.expression.SourceDotExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceListExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceMethodCallExpression;

/**
 * Node for a method invocation; its children are rebuilt from the javac tree and source tokens, so
 * every setter throws instead of editing.
 */
class JavacMethodCallExpression
    extends JavacExpression<MethodInvocationTree, JavacElement>
    implements SourceMethodCallExpression
{
    JavacMethodCallExpression(MethodInvocationTree tree, JavacElement parent)
    {
        super(tree, 24, parent);
    }

    public int getSymbolKind()
    {
        return 57;
    }

    /**
     * Child order is qualifier, then type arguments if any, then name or selector, then the
     * argument list last. Child lookups by kind depend on this layout.
     */
    @Override
    protected List<SourceElement> getChildrenImpl()
    {
        List<SourceElement> children = new ArrayList<SourceElement>();
        ExpressionTree lhs = getTree().getMethodSelect();
        SourceExpression lhsExpr = JavacExpression.createExpression(lhs, this);
        List<? extends Tree> typeArguments =
                getTree().getTypeArguments();
        SourceTypeArgumentList typeArgs =
            new JavacTypeArgumentList(typeArguments, this);
        if (lhsExpr != null)
        {
            int kind = lhsExpr.getSymbolKind();
            // This kind is handled as a dot expression. The dot node is split so that the
            // qualifier and the name become direct children, with explicit type arguments between
            // them.
            if (kind == 53)
            {
                // add the lhs and the name:
                SourceDotExpression dotExpr = (SourceDotExpression)lhsExpr;
                SourceExpression first = dotExpr.getOperandAt(0);
                // The operand is rebuilt with this call as parent, because the dot node itself is
                // not kept as a child.
                children.add(JavacExpression.createExpression(
                    ((JavacExpression)first).getTree(), this));
                if (!typeArgs.getTypeArguments().isEmpty())
                {
                    children.add(typeArgs); // type arguments
                }
                SourceName nameElement =
                    ((JavacDotExpression)dotExpr).getNameElementImpl();
                if (nameElement != null)
                {
                    ((JavacElement)nameElement).setParent(this);
                    children.add(nameElement);
                }
            }
            else if (kind == 61)
            {
                if (!typeArgs.getTypeArguments().isEmpty())
                {
                    children.add(typeArgs); // type arguments
                }
                // For this selector kind the selector tree itself becomes the name child.
                children.add(new JavacName(lhs, this));
            }
            else
            {
                if (!typeArgs.getTypeArguments().isEmpty())
                {
                    children.add(typeArgs); // type arguments
                }
                children.add(lhsExpr);
            }
        }
        // Always added, even when there are no arguments, so every call has an argument-list
        // child.
        children.add(getArgumentListImpl());  // the arguments
        return children;
    }

    public SourceListExpression getArgumentList()
    {
        return (SourceListExpression)
            getChild((byte) 55);
    }

    /**
     * Builds the argument list spanning from its opening token to the last token of the call. If
     * the backward scan never brings the depth to zero, the start stays at -1 and the list is
     * built with that value.
     */
    private SourceListExpression getArgumentListImpl()
    {
        // return the arguments as a List Expression
        int startOffset = -1;
        int endOffset = -1;
        List<SourceToken> tokens = getTokens();
        int size = tokens.size();
        if (size > 0)
        {
            // last token is the closing paren:
            endOffset = tokens.get(size - 1).getTokenEnd();
            // The count of 72 tokens seen minus 55 tokens seen going backward. The scan stops at
            // the first 55 that brings it to zero or below, so nested pairs inside the arguments
            // are stepped over.
            int depth = 0;
            for(int i = tokens.size() - 1; i >= 0; --i)
            {
                SourceToken token = tokens.get(i);
                short value = token.getTokenValue();
                if (value == 72)
                {
                    ++depth;
                }
                else if (value == 55)
                {
                    depth--;
                    if (depth <= 0)
                    {
                        startOffset = token.getTokenStart();
                        break;
                    }
                }
            }
        }
        List<? extends ExpressionTree> args =
            getTree().getArguments();
        return new JavacListExpression(args,
            26,
            this,
            startOffset,  // could be -1
            endOffset);
    }

    public int getArgumentCount()
    {
        return getTree().getArguments().size();
    }

    /**
     * Returns null for a negative or too-large index rather than throwing.
     */
    public SourceExpression getArgumentAt(int i)
    {
        // Returns the argument at the specified position in the argument list.
        SourceListExpression list = getArgumentList();
        List<SourceElement> children = list.getChildren();
        if (i >= 0 && i < children.size())
        {
            return (SourceExpression)children.get(i);
        }
        return null;
    }

    /**
     * Returns the qualifier only for the dot-expression selector kind. An unqualified call such as
     * foo() has no lhs and yields null.
     */
    public SourceExpression getLhsOperand()
    {
        ExpressionTree lhs = getTree().getMethodSelect();
        if (lhs != null)
        {
            // This expression is built only to read its kind. The returned operand comes from the
            // cached children.
            SourceExpression lhsExpr =
                JavacExpression.createExpression(lhs, this);
            if (lhsExpr != null && lhsExpr.getSymbolKind() == 53)
            {
                return (SourceExpression)getChild((byte) 90);
            }
        }
        return null;
    }

    public void setLhsOperand(SourceExpression e)
    {
        throw new UnsupportedOperationException();
    }

    public JavaHasType getResolvedLhs()
    {
        SourceExpression lhs = getLhsOperand();
        if (lhs != null)
        {
            return lhs.getResolvedType();
        }
        return null;
    }

    public JavaMethod getResolvedMethod()
    {
        return (JavaMethod)getResolvedObject();
    }

    protected JavaHasType getResolvedObjectImpl()
    {
        return getResolvedMethodImpl();
    }

    /**
     * Resolution first reads the symbol javac attached to the selector. If that field is absent or
     * not an executable symbol, it falls back to matching by name and argument types.
     */
    private JavaMethod getResolvedMethodImpl()
    {
        JavacFile javacFile = getJavacFile();
        // if this method call is say MyClass.oneMethod(), then what we want
        // is to get the actual element that relates to "oneMethod()", not the
        // class to which it belongs.
        //
        // The sym containing the ExecutableElement is in a private field
        // of the method select tree.  We grab it with reflection.
        ExpressionTree expressionTree = getTree().getMethodSelect();
        SourceExpression expression =
            JavacExpression.createExpression(expressionTree, this);
        try
        {
            Class<?> cls = expressionTree.getClass();
            Field field = cls.getDeclaredField("sym");
            field.setAccessible(true);
            Object object = field.get(expressionTree);
            if (object instanceof ExecutableElement)
            {
                ExecutableElement elt = (ExecutableElement)object;
                ExecutableType type = (ExecutableType)elt.asType();
                SourceMethod sourceMethod = null;
                // Unqualified calls look up their source method directly. Qualified calls are
                // looked up later through the qualifier's class.
                if (expression.getSymbolKind() != 53)
                {
                    sourceMethod =
                        JavacUtils.getUnqualifiedMethod(elt, this);
                }
                JavacJavaClass parentClass = null;
                JavaHasType lhsHasType = getResolvedLhs();
                JavaType lhsType =
                    lhsHasType != null ? lhsHasType.getResolvedType() : null;
                TypeMirror parentTypeMirror = null;
                if (lhsType instanceof JavacJavaClass)
                {
                    parentClass = (JavacJavaClass)lhsType;
                    parentTypeMirror = parentClass.typeMirror;
                }
                // A qualifier that is not a declared type, or no qualifier at all, gives no
                // receiver to specialise against. The owner then comes from the symbol's enclosing
                // element and the unspecialised signature is kept.
                if (!(parentTypeMirror instanceof DeclaredType))
                {
                    // this is if the call is to e.g. println(...), not
                    // System.out.println(...)
                    Element parent = elt.getEnclosingElement();
                    if (parent != null)
                    {
                        parentClass =
                            javacFile.getJavacJavaClass(parent.asType());
                    }
                }
                else
                {
                    Types types = javacFile.getTypes();
                    // asMemberOf is important to get the actual type signature
                    // for this method; e.g. the type signature of a generic
                    // method would have type variables in it (like <V> ...)
                    // that need to be replaced with the actually parameterized
                    // versions
                    type = (ExecutableType)types.asMemberOf(
                        (DeclaredType)parentTypeMirror, elt);
                    // An inherited method's owner is the supertype that declares it (JLS 15.12.3).
                    for (JavaType supertype : parentClass.getHierarchy())
                    {
                        if (supertype instanceof JavacJavaClass && elt.getEnclosingElement()
                            .equals(((JavacJavaClass)supertype).getElement()))
                        {
                            parentClass = (JavacJavaClass)supertype;
                        }
                    }
                }
                if (expression.getSymbolKind() == 53)
                {
                    SourceClass sourceClass =
                        JavacUtils.resolvedSourceClass(parentClass, this);
                    if (sourceClass != null)
                    {
                        sourceMethod = (SourceMethod)
                            ((JavacClass)sourceClass).getSourceMember(elt);
                    }
                }
                JavacJavaMethod method = new JavacJavaMethod(elt, type,
                                                             parentClass,
                                                             javacFile);
                // No source method was found for this call, so an unqualified call is recorded
                // through the file's static-import bookkeeping instead.
                if (sourceMethod == null)
                {
                    if (expression.getSymbolKind() != 53)
                    {
                        javacFile.markStaticImportUsed(method);
                    }
                }
                else
                {
                    method.sourceMethod = sourceMethod;
                }
                return method;
            }
        }
        catch (NoSuchFieldException e)
        {
        }
        catch (IllegalAccessException e)
        {
        }
        catch (InaccessibleObjectException e)
        {
        }
        // At this point getting the executable element didn't work,
        // so, get what we can and see if we get a match on the name and
        // all the argument types.
        List<? extends ExpressionTree> argTrees =
            getTree().getArguments();
        List<TypeMirror> argumentTypes =
            new ArrayList<TypeMirror>(argTrees.size());
        // Arguments whose type cannot be computed are dropped. The list can then be shorter than
        // the argument count, and findMethod's arity check will reject every candidate.
        for (ExpressionTree tree : argTrees)
        {
            TypeMirror argType =
                javacFile.getTypeMirror(new TreePath(getTreePath(), tree));
            if (argType != null)
            {
                argumentTypes.add(argType);
            }
        }
        if (expression.getSymbolKind() == 53)
        {
            SourceDotExpression dotExpr =
                (SourceDotExpression)expression;
            JavaHasType lhsHasType = dotExpr.getResolvedLhs();
            JavaType lhsType =
                lhsHasType == null ? null : lhsHasType.getResolvedType();
            return findMethod(javacFile, lhsType, dotExpr.getName(),
                              argumentTypes);
        }
        // simple method call; search the enclosing classes, then the
        // static imports of the file:
        String methodName = getName();
        // Walks from this node up to the file. The innermost enclosing class with a match wins.
        // Static imports are tried only once the file is reached, in declaration order, and the
        // first match is returned.
        SourceElement current = this;
        while (current != null)
        {
            int kind = current.getSymbolKind();
            if (kind == 3)
            {
                JavaMethod javaMethod = findMethod(javacFile, (SourceClass)current,
                               methodName, argumentTypes);
                if (javaMethod != null)
                {
                    return javaMethod;
                }
            }
            else if (kind == 11)
            {
                SourceFile file = (SourceFile)current;
                List<SourceImport> imports = file.getSourceImports();
                for (SourceImport oneImport : imports)
                {
                    // only static imports can be involved:
                    if (!oneImport.isStatic())
                    {
                        continue;
                    }
                    JavaClass cls = oneImport.getQualifyingType();
                    JavaMethod javaMethod =
                        findMethod(javacFile, cls, methodName, argumentTypes);
                    if (javaMethod != null)
                    {
                        return javaMethod;
                    }
                }
            }
            current = current.getParent();
        }
        return null;
    }

    /**
     * Returns the first candidate, in getMethods order, whose parameter count equals the argument
     * count and whose erased parameters accept each argument. This is not a most-specific choice.
     * For a String argument and candidates m(Object) and m(String), whichever is listed first is
     * returned.
     */
    private JavaMethod findMethod(JavacFile javacFile,
                                  JavaType javaType,
                                  String name,
                                  List<TypeMirror> argTypes)
    {
        if (javaType == null)
        {
            return null;
        }
        Collection<JavaMethod> methods =
            javaType.getMethods(name);
        Types types = javacFile.getTypes();
        outer:
        for (Iterator<JavaMethod> iter = methods.iterator(); iter.hasNext(); )
        {
            JavaMethod method = iter.next();
            ExecutableType executableType = null;
            if (method instanceof JavacJavaMethod)
            {
                executableType = ((JavacJavaMethod)method).getType();
            }
            else if (method instanceof JavacMethod)
            {
                executableType =
                    (ExecutableType)((JavacMethod)method).getTypeMirror();
            }
            // Candidates without a javac executable type cannot be checked and are skipped, not
            // accepted.
            if (executableType == null)
            {
                // can't tell for sure; move on:
                continue;
            }
            List<? extends TypeMirror> params =
                executableType.getParameterTypes();
            // Arity must match exactly, so a varargs method called with a different number of
            // arguments never matches here.
            if (params.size() != argTypes.size())
            {
                continue;
            }
            // otherwise, see if each argument is assignable to each of the
            // params; if so, we have a match
            for(int x = 0; x < params.size(); ++x)
            {
                TypeMirror erasure = types.erasure(params.get(x));
                // If erasing yields an error type, the declared parameter type is tried instead.
                if (JavacUtils.isErrorType(erasure))
                {
                    erasure = params.get(x);
                }
                TypeMirror argType = argTypes.get(x);
                if (JavacUtils.isErrorType(argType))
                {
                    // One unresolved argument ends the whole search with null, not just this
                    // candidate.
                    return null; // can't determine the argument type
                }
                if (JavacUtils.isErrorType(erasure) ||
                    !types.isAssignable(argTypes.get(x), erasure != null ? erasure : params.get(x)))
                {
                    continue outer;
                }
            }
            return method;
        }
        return null;
    }

    /**
     * Return the type arguments associated with this generic method call.
     * For example, if calling <code>foo.<String>someMethod(bar)</code>,
     * the list returned here will contain the entry for "String".
     * @return the list of type arguments; never <code>null</code>.
     */
    public List<SourceTypeArgument> getTypeArguments()
    {
        SourceTypeArgumentList list = getTypeArgumentList();
        return list != null ? list.getTypeArguments()
                            : Collections.<SourceTypeArgument>emptyList();
    }


    /***
     * Returns the type argument list associated with this generic method
     * call.  The return value is <code>null</code> when the call writes no
     * type arguments, and the contained children may be the error type if
     * the underlying parser has problems processing the code.
     * For example, if calling <code>foo.<String>someMethod(bar)</code>,
     * the list returned here will contain the entry for "String".
     * @return the list of type arguments as a list-type argument object;
     *   <code>null</code> for a call without type arguments.
     */
    public SourceTypeArgumentList getTypeArgumentList()
    {
        return (SourceTypeArgumentList)
            getChild((byte) 29);
    }

    public boolean isGeneric()
    {
        List<? extends Tree> args =
                getTree().getTypeArguments();
        // Based on explicit type arguments written at the call only; inferred ones do not count.
        return args != null && !args.isEmpty();
    }

    public SourceName getNameElement()
    {
        return (SourceName)getChild((byte) 20);
    }

    public void setNameElement(SourceName name)
    {
        throw new UnsupportedOperationException();
    }

    public String getName()
    {
        SourceName elt = getNameElement();
        return elt != null ? elt.getName() : "";
    }

    public void setName(String name)
    {
        throw new UnsupportedOperationException();
    }
}
