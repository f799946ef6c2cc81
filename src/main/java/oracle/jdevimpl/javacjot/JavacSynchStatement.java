/*
 * Models a synchronized statement whose children are its labels, the lock expression, and the
 * guarded block wrapped as a JavacBlockStatement. It has no end clause.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.BlockTree;
import com.sun.source.tree.SynchronizedTree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.statement.SourceStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceSynchStatement;

class JavacSynchStatement extends JavacStatement<SynchronizedTree, JavacElement>
        implements SourceSynchStatement {
    JavacSynchStatement(SynchronizedTree tree, JavacElement parent) {
        super(tree,parent);
    }

    @Override
    public int getSymbolKind() {
        return 46;
    }

    public SourceExpression getControlExpression() {
        return (SourceExpression)getChild((byte) 90);
    }

    public SourceStatement getPrimaryClause() {
        // getControlSectionEnd in JavacStatement stops its token scan at the start of the first
        // child of this same kind 89.
        return (SourceStatement)getChild((byte) 89);
    }

    public SourceStatement getEndClause() {
        return null;
    }

    protected List<SourceElement> getChildrenImpl(){
        List<SourceElement> children = new ArrayList<SourceElement>();
        children.addAll(getStatementLabels());
        SourceExpression controlExpression = JavacExpression.createExpression(getTree().getExpression(),this);
        if(controlExpression != null){
            children.add(controlExpression);
        }
        BlockTree block = getTree().getBlock();
        // A null block is left out, as is a null control expression, so the child list may hold
        // only labels.
        if(block != null){
            children.add(new JavacBlockStatement(block,this));
        }
        return children;
    }

    @Override
    public short getStatementToken(){
        return 135;
    }
}
