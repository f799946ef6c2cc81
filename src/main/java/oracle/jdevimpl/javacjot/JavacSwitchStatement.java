/*
 * Models a switch statement whose children are its labels, the switch expression and a primary
 * clause. The clause is a built JavacBlockStatement holding every case label followed by that
 * case's statements, with its bounds taken from the switch's tokens. There is no end clause.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.CaseTree;
import com.sun.source.tree.SwitchTree;
import com.sun.source.tree.Tree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.statement.SourceStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceSwitchStatement;

class JavacSwitchStatement extends JavacStatement<SwitchTree, JavacElement>
        implements SourceSwitchStatement {
    JavacSwitchStatement(SwitchTree tree, JavacElement parent) {
        super(tree, parent);
    }

    @Override
    public int getSymbolKind() {
        return 45;
    }

    public SourceExpression getControlExpression() {
        return (SourceExpression)getChild((byte) 90);
    }
    
    /**
     * Each call creates a new expression, so the one used inside getPrimaryClauseImpl is separate
     * from the stored child.
     */
    private SourceExpression getControlExpressionImpl(){
        return JavacExpression.createExpression(getTree().getExpression(),this);
    }

    public SourceStatement getPrimaryClause() {
        return (SourceStatement)getChild((byte) 33);
    }
    
    private SourceStatement getPrimaryClauseImpl(){
        List<? extends CaseTree> cases = getTree().getCases();
        //A little bit of a hack -- we store case labels as statements so they'll be added to the block statement
        List<Tree> statements = new ArrayList<Tree>();
        // Cases are flattened in source order: case 1: a(); b(); default: c(); gives [case 1, a,
        // b, default, c].
        for (CaseTree caseTree : cases) {
            statements.add(caseTree);
            statements.addAll(caseTree.getStatements());
        }
        List<SourceToken> tokens = getTokens();
        int size = tokens.size();
        int startOffset = -1;
        SourceToken token;
        for (int x = 0; x < size; x++) {
            token = tokens.get(x);
            // The block starts at the first token valued 49. Without one, a switch with no cases
            // gets no clause; otherwise the start falls back to the switch expression's end and
            // then to the statement's own start.
            if (token.getTokenValue() == 49) {
                startOffset = token.getTokenStart();
                break;
            }
        }
        if (startOffset < 0) {
            if (cases.isEmpty()) {
                return null;
            }
            SourceExpression expr = getControlExpressionImpl();
            if (expr != null) {
                startOffset = expr.getEndOffset();
            }
        }
        if (startOffset < 0) {
            startOffset = getStartOffset();
        }
        // The end defaults to the last token's end and is replaced by the end of the last token
        // valued 70, found by scanning backwards.
        int endOffset = tokens.get(size - 1).getTokenEnd();
        for (int x = size - 1; x >= 0; x--) {
            token = tokens.get(x);
            if (token.getTokenValue() == 70) {
                endOffset = token.getTokenEnd();
                break;
            }
        }
        return new JavacBlockStatement(statements, this, startOffset,
                                       endOffset);
    }
    
    public SourceStatement getEndClause() {
        throw new UnsupportedOperationException();
    }
    
    protected List<SourceElement> getChildrenImpl(){
        List<SourceElement> children = new ArrayList<SourceElement>();
        children.addAll(getStatementLabels());
        SourceExpression controlExpression = getControlExpressionImpl();
        if(controlExpression != null){
            children.add(controlExpression);
        }
        SourceStatement clause = getPrimaryClauseImpl();
        if(clause != null){
            children.add(clause);
        }
        return children;
    }

    @Override
    public short getStatementToken(){
        return 134;
    }
}
