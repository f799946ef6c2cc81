/*
 * Wraps a javac empty statement as symbol kind 39. Its only children are its statement labels, and
 * its expression accessors are not supported.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.EmptyStatementTree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.statement.SourceEmptyStatement;

/**
 *
 * <type name="JavacEmptyStatement"/>
 * <node-prop key="bounds">
 * getStartOffset(); 
 * getEndOffset(); 
 * </node-prop> 
 * <node-prop key="text">
 * QuickUnresolvedType.createUnresolvedType(this.getText());  
 * </node-prop> 
 * <list-prop key="labels" targetType="JavacStatementLabel">
 *  for label in this.getStatementLabels();
 * </list-prop> 
 *
 */
@SuppressWarnings("rawtypes")

class JavacEmptyStatement extends JavacStatement<EmptyStatementTree, JavacElement> 
        implements SourceEmptyStatement {
    JavacEmptyStatement(EmptyStatementTree tree, JavacElement parent) {
       super(tree, parent);
    }
    
    public int getSymbolKind() {
        return 39;
    }    
    /**
     * An empty statement has no expression, so all three expression accessors throw
     * UnsupportedOperationException instead of returning null.
     */
    public SourceName getExpressionName() {
        throw new UnsupportedOperationException();
    }
    public SourceExpression getExpression() {
        throw new UnsupportedOperationException();
    }
    public SourceExpression getOutputExpression() {
	    throw new UnsupportedOperationException();
	}
    /**
     * Returns a fresh list holding only the labels, which the base class caches after the first
     * getChildren call.
     */
    protected List<SourceElement> getChildrenImpl() {
        List<SourceElement> children = new ArrayList<SourceElement>();
        children.addAll(getStatementLabels());
        return children;
    }

    /**
     * Fixed token value 75 reported for this statement.
     */
    public short getStatementToken() {
        return 75;
    }
}
