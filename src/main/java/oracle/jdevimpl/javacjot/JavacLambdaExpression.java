/*
 * Wraps a javac lambda tree as a SourceLambdaExpression, reaching the tree's parameters and body
 * by reflection on its runtime class. getChildrenImpl builds the child list from those two
 * reflective reads. The public accessors getBody and getFormalParameterList then search the list
 * returned by getChildren rather than the tree itself. Parameter queries filter the formal
 * parameter list down to lambda parameters, and getTargetMethod derives the functional interface
 * method from the type javac gave the expression.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.BlockTree;
import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.VariableTree;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;

import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceFormalParameterList;
import oracle.javatools.parser.java.v2.model.SourceLambdaParameter;
import oracle.javatools.parser.java.v2.model.SourceVariable;
import oracle.javatools.parser.java.v2.model.expression.SourceLambdaExpression;

/**
 * A JavacElement wrapper for a javac LambdaExpressionTree class. 
 * The lambda tree is accessed using reflection.
 */
class JavacLambdaExpression extends JavacExpression<ExpressionTree, JavacElement> 
                            implements SourceLambdaExpression {        
    
    JavacLambdaExpression(ExpressionTree tree, JavacElement parent) {        
        super(tree,59,parent);
    }

    /**
     * Children are ordered with the parameter list first and the body second. Either one is left
     * out when its reflective lookup fails or yields nothing, so the list can be empty.
     */
    protected List<SourceElement> getChildrenImpl() {
        List<SourceElement> children = new ArrayList<SourceElement>();
            
        SourceFormalParameterList formalParameterList = getFormalParameterListImpl();
        if (formalParameterList != null) {
            children.add(formalParameterList);
        }
        
        SourceElement body = getBodyImpl();
        if (body != null) {
            children.add(body);
        }
        
        return children;    
    }
    
    @Override
    public SourceElement getBody() {
        // Picks the body out of the children by symbol kind, taking the first child whose kind is
        // 2 or lies from 50 to 69. It returns null when no child matches, for example when the
        // body lookup failed.
        List<SourceElement> children = getChildren();
        for (SourceElement child : children) {
            int kind = child.getSymbolKind();
            if (kind == 2 || (kind >= 50 && kind < 70))
                return child;
        }
        return null;
    }
    
    private SourceElement getBodyImpl() {
        ExpressionTree tree = getTree();
        
        try {
            // getDeclaredMethod searches only the tree's own runtime class, not inherited methods,
            // so a getBody declared on a superclass is not found and the body comes back null.
            Method method = tree.getClass().getDeclaredMethod("getBody");
            Object result = method.invoke(tree);
            
            // A block body becomes a JavacBlock and an expression body goes through the expression
            // factory; a result of any other type gives no body.
            if (result instanceof BlockTree)
                return new JavacBlock((BlockTree)result, this);
            else if (result instanceof ExpressionTree)
                return JavacExpression.createExpression((Tree)result, this);
            return null;
            
        } catch (NoSuchMethodException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        }        
    }    
    
    public SourceFormalParameterList getFormalParameterList() {
        // Finds the parameter list among the children using code 12; whatever getChild returns,
        // including null, is cast straight through.
        return (SourceFormalParameterList)getChild((byte)12);
    }
    
    private SourceFormalParameterList getFormalParameterListImpl() {
        ExpressionTree tree = getTree();

        try {
            Method method = tree.getClass().getDeclaredMethod("getParameters");
            Object result = method.invoke(tree);
            
            // A result that is not a List, including null, means there is no parameter list at
            // all. A List always produces a parameter list, even when it is empty.
            if (!(result instanceof List))
                return null;
            
            List<Object> list = (List)result;
            List<VariableTree> params = new ArrayList<VariableTree>(list.size());
            // Elements that are not VariableTree are dropped silently, so the list may hold fewer
            // entries than the tree does.
            for (Object object : list) {
                if (object instanceof VariableTree)
                    params.add((VariableTree)object);
            }
            
            return new JavacFormalParameterList(params, this);
            
        } catch (NoSuchMethodException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        }
    }    
    
    @Override
    public List<SourceLambdaParameter> getFormalParameters() {
        // Requires a parameter-list child: getFormalParameterList returning null here would end in
        // a NullPointerException.
        List<SourceVariable> params = getFormalParameterList()
                                        .getSourceParameters();
        List<SourceLambdaParameter> lambdaParams = 
                new ArrayList<SourceLambdaParameter>(params.size());
        // Keeps only variables whose symbol kind is 31, the value
        // JavacLambdaParameter.getSymbolKind returns, so other SourceVariable kinds are skipped.
        for (SourceVariable param : params)
            if (param.getSymbolKind() == 31)
                lambdaParams.add((SourceLambdaParameter)param);
        return lambdaParams;
    }
    
    public JavaType[] getFormalParameterTypes() {
        List<SourceLambdaParameter> params = getFormalParameters();
        // Slot x holds the resolved type of the parameter at index x, so two lambda parameters
        // give a two-element array in declaration order.
        JavaType[] types = new JavaType[params.size()];
        for (int x = 0; x < params.size(); x++) {
            types[x] = params.get(x).getResolvedType();
        }
        return types;
    }
    
    public boolean hasFormalParameters() {
        return !getFormalParameters().isEmpty();
    }
    
    /**
     * Returns true as soon as any one parameter is inferred, so a mix of inferred and declared
     * parameters still counts.
     */
    public boolean hasInferredFormalParameters() {
        List<SourceLambdaParameter> formalParameters = getFormalParameters();
        for (SourceLambdaParameter formalParameter : formalParameters)
            if (formalParameter.isInferredFormalParameter())
                return true;
        return false;
    }    

    public JavaMethod getTargetMethod() {
        // Only a DECLARED mirror is converted and searched for a functional interface method; a
        // missing mirror or any other kind gives null.
        TypeMirror mirror = getTypeMirror();
        if (mirror != null && mirror.getKind() == TypeKind.DECLARED) {
            JavaType cls = getJavacFile().getJavaType(mirror, this);
            if (cls != null)
                return CommonUtilities.getFunctionalInterfaceMethod(cls);
        }
        return null;
    }
    
    @Override
    public int getSymbolKind() {
        return 67;
    }
}
