/*
 * Represents one case or default label of a switch, whose parent is the block that
 * JavacSwitchStatement builds from the cases. Its only possible child is the case expression. Its
 * end offset is found by scanning the file's tokens between the label's start and its tree's end
 * for a token valued 38.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.CaseTree;
import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.StatementTree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.statement.SourceSwitchLabel;
import oracle.javatools.parser.java.v2.model.statement.SourceSwitchStatement;

class JavacSwitchLabel extends JavacElement<CaseTree, JavacBlock>
        implements SourceSwitchLabel {

    JavacSwitchLabel(CaseTree tree, JavacBlock parent) {
        super(tree, parent);
    }

    @Override
    public int getSymbolKind() {
        return 23;
    }

    @Override
    protected List<SourceElement> getChildrenImpl() {
        List<SourceElement> children = new ArrayList<SourceElement>();
        
        ExpressionTree expression = getTree().getExpression();
        if (expression != null) {
            // A default label has no expression, so it has no children.
            children.add(JavacExpression.createExpression(expression, this));
        }

        return children;
    }

    @Override
    public int getElementKind() {
        return 0;
    }

   @Override
   public int getEndOffset() {
       // Below -10 means not yet computed. The end is taken from the first token valued 38 that
       // starts at or after the case expression's end, or at or after the label start when there
       // is no expression, and ends before the first statement. With no match, the unset value is
       // returned.
       if (endOffset < -10) {
           JavacFile javacFile = getJavacFile();
           int treeEnd = javacFile.getEndOffset(getTree());
           List<SourceToken> tokens =
               javacFile.getTokens(getStartOffset(), treeEnd);
           int start = getStartOffset();
           SourceExpression expr = getExpression();
           if (expr != null) {
               int endExpr = expr.getEndOffset();
               // The search start only moves forward, so an expression ending before the label
               // start is ignored.
               if (endExpr > start) {
                   start = endExpr;
               }
           }
           int stop = treeEnd;
           List<? extends StatementTree> statements = getTree().getStatements();
           if (!statements.isEmpty()) {
               int statementStart =
                   javacFile.getStartOffset(statements.get(0));
               // The first statement shortens the search only when it lies strictly between the
               // search start and the tree end. Example: for case 3: x(); with the label at 100,
               // the expression ending at 106, a token valued 38 at 107 to 108 and x() at 109, the
               // result is 108.
               if (statementStart > start && statementStart < stop) {
                   stop = statementStart;
               }
           }
           for (SourceToken token : tokens) {
               if (token.getTokenStart() >= start) {
                   if (token.getTokenValue() == 38) {
                       endOffset = token.getTokenEnd();
                       break;
                   }
               }
               // The 38 check runs before this stop check, so a matching token that itself reaches
               // the stop is still taken.
               if (token.getTokenEnd() >= stop) {
                   break;
               }
           }
       }
       return endOffset;
   }

    public SourceExpression getExpression() {
        return (SourceExpression) getChild((byte) 90);
    }

    public SourceSwitchStatement getOwningSwitch() {
        // Asks getParent for kind 45, the value JavacSwitchStatement reports from getSymbolKind.
        return (SourceSwitchStatement) getParent(45);
    }

    @Override
    public JavaElement getCompiledObject() {
        return this;
    }
    @Override
    public int getModifiers() {
        return 0;
    }
    public boolean isFinal() {
        return false;
    }
}
