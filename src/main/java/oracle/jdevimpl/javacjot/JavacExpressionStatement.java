/*
 * Wraps a javac expression statement, such as a method call or an assignment followed by a
 * semicolon, as a source-model statement. Its children are its labels followed by a single
 * expression built through JavacExpression.createExpression. The expression accessor reads that
 * child back, and the name, output expression and statement token are fixed at null or zero.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.ExpressionStatementTree;
import com.sun.source.tree.ExpressionTree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.statement.SourceExpressionStatement;

/**
 * Contains an expression statement in source code.
 */
class JavacExpressionStatement extends JavacStatement<ExpressionStatementTree, JavacElement>
                            implements SourceExpressionStatement {

    JavacExpressionStatement(ExpressionStatementTree tree, JavacElement parent) {
        super(tree, parent);
    }

    // ----------------------------------------------------------------------
    // Implementation of JavaElement
    // ----------------------------------------------------------------------

    public int getSymbolKind() {
        return 40;
    }

    // ----------------------------------------------------------------------
    // Implementation of SourceExpressionStatement
    // ----------------------------------------------------------------------

    public SourceName getExpressionName() {
        return null;
    }
    
    /**
     * Fetched through the inherited getChild with a byte key rather than directly from the tree.
     */
    public SourceExpression getExpression() {
        return (SourceExpression) getChild((byte) 90);
    }

    public SourceExpression getOutputExpression() {
        return null;
    }
    
    // ----------------------------------------------------------------------
    // Overrides of JavacStatement
    // ----------------------------------------------------------------------

    @Override
    protected List<SourceElement> getChildrenImpl() {
        // Labels are added before the expression, so the expression is always the last child. Its
        // wrapper is created anew, with this statement as parent, on every call.
        List<SourceElement> children = new ArrayList<SourceElement>();
        children.addAll(getStatementLabels());
        ExpressionTree expression = this.getTree().getExpression();
        if (expression != null) {
            children.add(JavacExpression.createExpression(expression, this));
        }
        return children;
    }

    public short getStatementToken() {
        return 0;
    }
}
