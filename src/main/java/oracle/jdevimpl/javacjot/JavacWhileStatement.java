/*
 * Models a while loop from a javac WhileLoopTree. The children are built in source order:
 * statement labels, then the condition, then the body. getControlExpression and getPrimaryClause
 * then find the condition and body among them by kind.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.StatementTree;
import com.sun.source.tree.WhileLoopTree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.statement.SourceStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceWhileStatement;

class JavacWhileStatement extends JavacStatement<WhileLoopTree, JavacElement> implements SourceWhileStatement {

    JavacWhileStatement(WhileLoopTree tree, JavacElement parent) {
        super(tree, parent);
    }

    @Override
    public int getSymbolKind() {
        return 49;
    }

    public SourceExpression getControlExpression() {
        return (SourceExpression) getChild((byte) 90);
    }

    public SourceStatement getPrimaryClause() {
        return (SourceStatement) getChild((byte) 89);
    }

    /**
     * A while loop has only one clause, its body, so there is never an end clause.
     */
    public SourceStatement getEndClause() {
        return null;
    }

    @Override
    protected List<SourceElement> getChildrenImpl() {
        // Labels go first so that the child order follows the source, as in outer: while (c) body.
        List<SourceElement> children = new ArrayList<SourceElement>();
        children.addAll(getStatementLabels());
        ExpressionTree condition = getTree().getCondition();
        if (condition != null) {
            children.add(JavacExpression.createExpression(condition, this));
        }
        StatementTree stmt = getTree().getStatement();
        if (stmt != null) {
            children.add(JavacStatement.createStatement(stmt, this));
        }
        return children;
    }

    @Override
    public short getStatementToken() {
        return 143;
    }
}
