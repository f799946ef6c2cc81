/*
 * Wraps a javac assert statement, whose children are its labels, its condition and then its
 * optional detail message, in that order. The condition and the detail are children of the same
 * kind. The getters therefore check the tree for each part before taking the first or last child
 * of that kind.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.AssertTree;
import com.sun.source.tree.ExpressionTree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.statement.SourceAssertStatement;

class JavacAssertStatement extends JavacStatement<AssertTree, JavacElement> 
                           implements SourceAssertStatement
{

  JavacAssertStatement(AssertTree tree, JavacElement parent)
  {
    super(tree, parent);
  }
  
  public int getSymbolKind()
  {
    return 32;
  }

  public SourceExpression getExpression()
  {
    ExpressionTree condition = getTree().getCondition();
    if (condition != null)
    {
      return (SourceExpression) getChild((byte) 90);
    }
    return null;
  }

  public SourceExpression getOutputExpression()
  {
    ExpressionTree detail = getTree().getDetail();
    if (detail != null)
    {
      // The last child is used because it shares its kind with the condition. Without the detail
      // check above, an assert with no message would return its condition here.
      return (SourceExpression) getLastChild((byte) 90);
    }
    return null;
  }

  public SourceName getExpressionName()
  {
    return null;
  }

  protected List<SourceElement> getChildrenImpl()
  {
    List<SourceElement> children = new ArrayList<SourceElement>();
    children.addAll(getStatementLabels());
    ExpressionTree condition = getTree().getCondition();
    if (condition != null)
    {
      children.add(JavacExpression.createExpression(condition, this));
    }
    ExpressionTree detail = getTree().getDetail();
    if (detail != null)
    {
      children.add(JavacExpression.createExpression(detail, this));
    }
    return children;
  }

  public short getStatementToken()
  {
    return 144;
  }
}
