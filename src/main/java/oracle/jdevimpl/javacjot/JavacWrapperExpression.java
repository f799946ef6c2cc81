/*
 * Models a parenthesized expression. Its only child is the inner expression, and type resolution
 * passes straight through to it, so (a + b) resolves the same way as a + b.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.ParenthesizedTree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceWrapperExpression;

class JavacWrapperExpression extends JavacExpression<ParenthesizedTree, JavacElement> implements SourceWrapperExpression {

    JavacWrapperExpression(ParenthesizedTree tree, JavacElement parent) {
        super(tree, 38, parent);
    }

    @Override
    public int getSymbolKind() {
        return 65;
    }

    @Override
    protected List<SourceElement> getChildrenImpl() {
        List<SourceElement> operands = new ArrayList<SourceElement>();
        ExpressionTree expr = getTree().getExpression();
        if (expr != null) {
            operands.add(JavacExpression.createExpression(expr, this));
        }
        return operands;
    }

    @Override
    protected JavaHasType getResolvedObjectImpl() {
        // The inner expression is found by child kind; it is null only when the tree had no
        // expression, and then nothing resolves.
        final SourceExpression expr = (SourceExpression) getChild((byte) 90);
        if (expr != null) {
            return expr.getResolvedObject();
        }
        return null;
    }
}
