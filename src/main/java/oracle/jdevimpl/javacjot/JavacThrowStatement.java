/*
 * Models a throw statement whose children are its labels followed by the thrown expression, which
 * getExpression reads back by kind 90. It has no expression name or output expression, so both of
 * those accessors return null.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.ThrowTree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.statement.SourceThrowStatement;

class JavacThrowStatement extends JavacStatement<ThrowTree, JavacElement>
        implements SourceThrowStatement {
    JavacThrowStatement(ThrowTree tree, JavacElement parent) {
        super(tree, parent);
    }

    @Override
    public int getSymbolKind() {
        return 47;
    }

    public SourceName getExpressionName() {
        return null;
    }

    public SourceExpression getExpression() {
        return (SourceExpression)getChild((byte) 90);
    }

    public SourceExpression getOutputExpression() {
        return null;
    }

    protected List<SourceElement> getChildrenImpl(){
        List<SourceElement> children = new ArrayList<SourceElement>();
        children.addAll(getStatementLabels());
        // The expression is added only when createExpression returns non-null, leaving just the
        // labels otherwise.
        SourceExpression expression = JavacExpression.createExpression(getTree().getExpression(),this);
        if(expression != null){
            children.add(expression);
        }
        return children;
    }

    @Override
    public short getStatementToken(){
        return 137;
    }
}
