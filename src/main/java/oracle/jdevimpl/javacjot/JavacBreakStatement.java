/*
 * Models a break statement. Its only possible children are its statement labels and, when present,
 * the target label as a JavacName. The name's range is found by scanning the statement's tokens
 * from the end for the last token with value 4. Neither expression accessor has any expression to
 * return.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.BreakTree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.statement.SourceBreakStatement;

class JavacBreakStatement extends JavacStatement<BreakTree, JavacElement> 
    implements SourceBreakStatement 
{
  JavacBreakStatement(final BreakTree tree, final JavacElement parent)
  {
    super(tree, parent);
  }

    @Override
    public int getSymbolKind() {
        return 34;
    }

    public SourceName getExpressionName() {
        // The byte 20 passed to getChild selects the label name child built in getChildrenImpl.
        return (SourceName)getChild((byte) 20);
    }

    private SourceName getExpressionNameImpl() {
        final List<SourceToken> tokens = getTokens();
        // With no tokens there is no range to attach a label to.
        if(tokens.isEmpty()) {
            return null;
        }
        for(int x=tokens.size()-1;x>=0;x--) {
            final SourceToken token = tokens.get(x);
            if(token.getTokenValue() == 4) {
                // The label's source range is taken from the last
                // identifier token of the statement
                return new JavacName(getTree().getLabel(), this,
                     token.getTokenStart(), token.getTokenEnd());
            }
        }
        // No token with value 4 means no label child, and getChildrenImpl then adds nothing after
        // the labels.
        return null;
    }

    public SourceExpression getExpression() {
        // Both expression accessors always return null for this statement.
        return null;
    }

    public SourceExpression getOutputExpression() {
        return null;
    }

    @Override
    protected List<SourceElement> getChildrenImpl() {
        final List<SourceElement> children = new ArrayList<SourceElement>();
        children.addAll(getStatementLabels());
        final SourceName expressionName = getExpressionNameImpl();
        if(expressionName != null) {
            children.add(expressionName);
        }
        return children;
    }

    @Override
    public short getStatementToken() {
        return 98;
    }
}
