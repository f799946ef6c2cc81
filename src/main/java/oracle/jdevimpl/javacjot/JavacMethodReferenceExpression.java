/*
 * Models a method reference expression over a javac expression tree. It reads the qualifier,
 * explicit type arguments and method name through reflective calls on the tree's runtime class
 * rather than through a typed tree interface. getChildrenImpl builds the child list in source
 * order (qualifier, type arguments, name), and the public getters fetch those children back
 * through getChild. Resolution goes through the inherited resolved-object machinery, while
 * getTargetMethod instead asks the shared utilities for the functional interface method of the
 * expression's target type.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.ExpressionTree;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.lang.model.element.Name;

import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.SourceTypeArgument;
import oracle.javatools.parser.java.v2.model.SourceTypeArgumentList;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceMethodReferenceExpression;

class JavacMethodReferenceExpression
    extends JavacExpression<ExpressionTree, JavacElement>
    implements SourceMethodReferenceExpression
{
    JavacMethodReferenceExpression(ExpressionTree tree, JavacElement parent)
    {
        super(tree, 58, parent);
    }

    @Override
    protected List<SourceElement> getChildrenImpl()
    {
        // Each part whose lookup fails is simply left out, so the list holds between zero and
        // three elements.
        List<SourceElement> children = new ArrayList<SourceElement>();
        SourceExpression qualifier = getQualifierImpl();
        if (qualifier != null)
        {
            children.add(qualifier);
        }
        SourceTypeArgumentList typeArgList = getTypeArgumentListImpl();
        if (typeArgList != null)
        {
            children.add(typeArgList);
        }
        SourceName name = getNameElementImpl();
        if (name != null)
        {
            children.add(name);
        }
        return children;
    }

    public String getMethodName()
    {
        Name methodName = getTreeName();
        // An unknown name yields the empty string rather than null, so getName can pass the result
        // straight to callers.
        return methodName != null ? methodName.toString() : "";
    }

    private Name getTreeName()
    {
        ExpressionTree tree = getTree();
        try
        {
            // getDeclaredMethod finds only methods declared on the tree's exact runtime class, not
            // inherited ones. A missing method, a thrown exception or a result that is not a Name
            // all leave the name unknown (null).
            Method getNameMethod = tree.getClass().getDeclaredMethod("getName");
            Object name = getNameMethod.invoke(tree);
            if (!(name instanceof Name))
            {
                return null;
            }
            return (Name)name;
        }
        catch (NoSuchMethodException e)
        {
            return null;
        }
        catch (InvocationTargetException e)
        {
            return null;
        }
        catch (IllegalAccessException e)
        {
            return null;
        }
    }

    public SourceExpression getQualifier()
    {
        return (SourceExpression)getChild((byte) 90);
    }

    private SourceExpression getQualifierImpl()
    {
        ExpressionTree tree = getTree();
        try
        {
            // The qualifier is fetched reflectively in the same way as the name; a missing method,
            // a thrown exception or a non-ExpressionTree result all mean no qualifier child is
            // created.
            Method getExpressionMethod =
                tree.getClass().getDeclaredMethod("getQualifierExpression");
            Object expression = getExpressionMethod.invoke(tree);
            if (!(expression instanceof ExpressionTree))
            {
                return null;
            }
            return JavacExpression.createExpression((ExpressionTree)expression, this);
        }
        catch (NoSuchMethodException e)
        {
            return null;
        }
        catch (InvocationTargetException e)
        {
            return null;
        }
        catch (IllegalAccessException e)
        {
            return null;
        }
    }

    public JavaMethod getResolvedMethod()
    {
        JavaHasType resolvedObject = getResolvedObject();
        if (resolvedObject instanceof JavaMethod)
        {
            return (JavaMethod)resolvedObject;
        }
        return null;
    }

    public JavaMethod getTargetMethod()
    {
        Collection<JavaType> targetTypes =
            CommonUtilities.getTargetType(this, null);
        // Only the first target type is used; with no target type there is no target method and
        // null is returned.
        if (targetTypes.size() > 0)
        {
            JavaType type = targetTypes.iterator().next();
            return CommonUtilities.getFunctionalInterfaceMethod(type);
        }
        return null;
    }

    public int getSymbolKind()
    {
        return 66;
    }

    public List<SourceTypeArgument> getTypeArguments()
    {
        SourceTypeArgumentList list = getTypeArgumentList();
        return list != null ? list.getTypeArguments()
                            : Collections.<SourceTypeArgument>emptyList();
    }

    public SourceTypeArgumentList getTypeArgumentList()
    {
        return (SourceTypeArgumentList)
            getChild((byte) 29);
    }

    private SourceTypeArgumentList getTypeArgumentListImpl()
    {
        ExpressionTree tree = getTree();
        try
        {
            Method getTypeArgumentsMethod =
                tree.getClass().getDeclaredMethod("getTypeArguments");
            Object types = getTypeArgumentsMethod.invoke(tree);
            // A null or non-List result means no type argument child. An empty list still yields
            // an empty JavacTypeArgumentList, which getChildrenImpl then adds as a child.
            if (!(types instanceof List<?>))
            {
                return null;
            }
            List<?> unknownTypes = (List<?>)types;
            List<ExpressionTree> argList =
                new ArrayList<ExpressionTree>(unknownTypes.size());
            for (Object object : unknownTypes)
            {
                // Elements that are not ExpressionTree instances are dropped rather than failing
                // the whole list.
                if (object instanceof ExpressionTree)
                {
                    argList.add((ExpressionTree)object);
                }
            }
            return new JavacTypeArgumentList(argList,
                    this);
        }
        catch (NoSuchMethodException e)
        {
            return null;
        }
        catch (InvocationTargetException e)
        {
            return null;
        }
        catch (IllegalAccessException e)
        {
            return null;
        }
    }

    public boolean isGeneric()
    {
        // True only when the type argument child exists and holds at least one argument.
        return !getTypeArguments().isEmpty();
    }

    public JavaHasType getResolvedLhs()
    {
        SourceExpression qualifier = getQualifier();
        if (qualifier != null)
        {
            // Yields the qualifier's resolved object rather than its resolved type, and null when
            // there is no qualifier child.
            return qualifier.getResolvedObject();
        }
        return null;
    }

    public SourceName getNameElement()
    {
        return (SourceName)getChild((byte) 20);
    }

    private SourceName getNameElementImpl()
    {
        List<SourceToken> tokens = getTokens();
        if (tokens.isEmpty())
        {
            return null;
        }
        // The span ends at the last token. min starts at the first token's start and is moved back
        // one token per step, so when the separator is reached it holds the start of the token
        // just after it.
        int max = tokens.get(tokens.size() - 1).getTokenEnd();
        int min = tokens.get(0).getTokenStart();
        // walk backwards until we hit the separator token; the name is
        // everything after it
        for(int x = tokens.size() - 1; x >= 0; --x)
        {
            SourceToken token = tokens.get(x);
            // Example: tokens spanning 0–6, 6–8 (value 81) and 8–15. The first step sets min to 8;
            // the next step hits the separator, giving a name spanning 8 to 15.
            if (token.getTokenValue() == 81)
            {
                return new JavacName(getTreeName(), this, min, max);
            }
            min = token.getTokenStart();
        }
        // With no separator token among the tokens, there is no name element.
        return null;
    }

    public void setNameElement(SourceName name)
    {
        throw new UnsupportedOperationException();
    }

    public String getName()
    {
        return getMethodName();
    }

    public void setName(String name)
    {
        throw new UnsupportedOperationException();
    }
}
