/*
 * Represents a javac return statement as a read-only SourceReturnStatement whose children are its
 * statement labels followed by the returned expression, if one is created.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.ReturnTree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.statement.SourceReturnStatement;

class JavacReturnStatement extends JavacStatement<ReturnTree, JavacElement> implements SourceReturnStatement {
   
   JavacReturnStatement(ReturnTree statement, JavacElement parent) {
      super(statement, parent);
   }
  
   public int getSymbolKind() {
      return 44;
   }
   
   /**
    * Neither an expression name nor an output expression is modelled here; both getters return
    * null.
    */
   public SourceName getExpressionName() {
      return null;
   }

   public SourceExpression getExpression() {
      return (SourceExpression)getChild((byte) 90);
   }

   public SourceExpression getOutputExpression() {
      return null;
   }
   
   protected List<SourceElement> getChildrenImpl() {
      List<SourceElement> children = new ArrayList<SourceElement>();
      children.addAll(getStatementLabels());
      // The expression child is added only when createExpression returns one, so otherwise
      // getExpression finds nothing.
      SourceExpression expression =
         JavacExpression.createExpression(getTree().getExpression(), this);
      if (expression != null) {
         children.add(expression);
      }
      return children;
   }
   
   public short getStatementToken() {
      return 129;
   }
}
