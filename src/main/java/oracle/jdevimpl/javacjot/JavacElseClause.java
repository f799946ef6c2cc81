/*
 * Wraps the statement that follows an else so that it appears as its own clause under the
 * if-statement wrapper. Its single statement child is built from the same tree, after any
 * statement labels. Its start offset is moved back from javac's statement start to the else
 * keyword found among the parent's tokens, or further back to the earliest label.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.StatementTree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.statement.SourceElseClause;
import oracle.javatools.parser.java.v2.model.statement.SourceIfStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceStatementLabel;

/**
 *
 * <type name="JavacElseClause"/>
 * <node-prop key="text">
 * QuickUnresolvedType.createUnresolvedType(this.getText());
 * </node-prop>
 * <node-prop key="bounds">
 * getStartOffset();
 * getEndOffset();
 * </node-prop>
 * <node-prop key="getControlExpression">
 * getControlExpression();
 * SourceExpression
 * </node-prop>
 * <node-prop key="getPrimaryClause">
 *  getPrimaryClause(); SourceStatement
 * </node-prop>
 * <node-prop key="getEndClause">
 *  getEndClause(); SourceStatement
 * </node-prop> 
 * <list-prop key="labels" targetType="JavacStatementLabel">
 *  for label in this.getStatementLabels();
 * </list-prop>  
 *
 */
@SuppressWarnings("rawtypes")
class JavacElseClause extends JavacStatement<StatementTree, JavacIfStatement> 
    implements SourceElseClause {    
    JavacElseClause(StatementTree tree, JavacIfStatement parent) {
        super(tree, parent);
    }
    
    /**
     * Fixed symbol kind 38, which the base class also uses in equals and hashCode.
     */
    public int getSymbolKind() {
        return 38;
    }
    
	public SourceIfStatement getOwningIf() {
		return getParent();
	}

	public SourceExpression getControlExpression() {
		return null;
	}

	/**
	 * Returns the first child with a symbol kind from 32 to 49 (filter 89), or null if none has
	 * one.
	 */
	public SourceStatement getPrimaryClause() {
		return (SourceStatement) getChild((byte) 89);
	}

	public SourceStatement getEndClause() {
	    return null;
	}
    
   /**
    * Labels come first, then a statement wrapper built from this clause's own tree with this
    * clause as parent. createStatement may return null, and then only the labels remain.
    */
   protected List<SourceElement> getChildrenImpl() {
       List<SourceElement> children = new ArrayList<SourceElement>();
       children.addAll(getStatementLabels());
       SourceStatement clause = JavacStatement.createStatement(getTree(), this);
       if (clause != null) children.add(clause);
       return children;
   }
   
   /**
    * Caches the adjusted start in the same sentinel-guarded field the base class uses, so equals,
    * getText and the token queries all see the keyword offset.
    */
   public int getStartOffset() {
       if (startOffset < -10) {
           startOffset = getStartOffsetImpl();
       }
       return startOffset;
   }
   
   /**
    * Finds the first parent token that starts at or after the inherited start, then searches
    * backward for token value 109; if no token qualifies, the inherited start is kept. In if (a)
    * x(); else y(); with else at 12 and y at 17, the start becomes 12.
    */
   private int getStartOffsetImpl() {
       List<SourceToken> tokens = getParent().getTokens();
       int startOffset = super.getStartOffset();
       for (int x = 0; x < tokens.size(); x++) {
           SourceToken token = tokens.get(x);
           int start = token.getTokenStart();
           if (start >= startOffset) {
               //Step back to the preceding else keyword
               for (int y = x-1; y >= 0; y--) {
                   token = tokens.get(y);
                   if (token.getTokenValue() == 109) {
                       startOffset = token.getTokenStart();
                       break;
                   }
               }
               break;
           }
       }
       //Find lowest label
       List<SourceStatementLabel> labels = getStatementLabels();
       // A label that starts before that point, at a non-negative offset, moves the start back to
       // it.
       for (SourceStatementLabel label : labels) {
           int labelStartOffset = label.getStartOffset();
           if ((labelStartOffset >= 0) && (labelStartOffset < startOffset)) {
               startOffset = labelStartOffset;
           }
       }
       return startOffset;
   }
   
   /**
    * The same token value that the start search looks for.
    */
   public short getStatementToken() {
       return 109;
   }
}
