/*
 * Represents a formal parameter of a lambda. It reaches its scope through the enclosing lambda,
 * which it finds with getParent(67), the kind JavacLambdaExpression reports for itself.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.VariableTree;

import oracle.javatools.parser.java.v2.model.SourceBlock;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceLambdaParameter;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.expression.SourceLambdaExpression;

/**
 * A JavacElement wrapper for a formal parameter of a lambda expression.
 */
class JavacLambdaParameter extends JavacFormalParameter<VariableTree> 
                           implements SourceLambdaParameter {

    JavacLambdaParameter(VariableTree tree, 
                         JavacFormalParameterList parent) {
        super(tree, parent);
    }

    @Override
    public int getSymbolKind() {
        return 31;
    }

    @Override
    public SourceBlock getOwningBlock() {
        SourceLambdaExpression lambda = getOwningLambdaExpression();
        if (lambda != null) {
            SourceElement body = lambda.getBody();
            // Only a body of kind 2, which is cast to SourceBlock, counts as the owning block; an
            // expression-bodied lambda gives null.
            if (body != null && body.getSymbolKind() == 2)
                return (SourceBlock)body;
        }
        return null;
    }
    
    @Override
    public boolean isInferredFormalParameter() {
        // A parameter counts as inferred when its name starts exactly where the parameter starts,
        // meaning no type precedes the name. For example, x in x -> x is inferred, but x in (int
        // x) -> x is not.
        SourceName name = getNameElement();
        if (name != null)
            return name.getStartOffset() == getStartOffset();
        return false;
    } 
    
    public SourceLambdaExpression getOwningLambdaExpression() {
        return (SourceLambdaExpression)getParent(67);
    }    
}
