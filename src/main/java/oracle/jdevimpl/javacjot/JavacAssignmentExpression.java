/*
 * Wraps both plain and compound assignments, with the expression code chosen by the caller. The
 * children are the assignment target followed by the assigned value. The start and end offsets
 * come from the first and last child and are computed only once. The resolved object is the
 * target, so an assignment resolves the same way its left side does.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.AssignmentTree;
import com.sun.source.tree.CompoundAssignmentTree;
import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.Tree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.expression.SourceAssignmentExpression;

/** Implementation of SourceAssignmentExpression that wraps Javac
 */
class JavacAssignmentExpression 
  extends JavacExpression<ExpressionTree, JavacElement> 
  implements SourceAssignmentExpression 
{
  
  /**
   * Wraps plain and compound assignments alike; code becomes the expression code.
   */
  JavacAssignmentExpression(AssignmentTree tree, int code, JavacElement parent)
  {
    super(tree, code, parent);
  }
  
  JavacAssignmentExpression(CompoundAssignmentTree tree, int code, JavacElement parent)
  {
    super(tree, code, parent);
  }
  
  public int getSymbolKind()
  {
    return 52;
  }
  
  protected List<SourceElement> getChildrenImpl()
  {
    List<SourceElement> children = new ArrayList<SourceElement>();
    Tree tree = getTree();
    ExpressionTree variable;
    // The two tree interfaces share no common accessor, so the code branches on the kind; any kind
    // other than ASSIGNMENT is treated as a compound assignment.
    if (tree.getKind() == Tree.Kind.ASSIGNMENT)
    {
      variable = ((AssignmentTree) tree).getVariable();
    }
    else
    {
      variable = ((CompoundAssignmentTree) tree).getVariable();
    }
    if (variable != null)
    {
      children.add(JavacExpression.createExpression(variable, this));
    }
    ExpressionTree expression;
    if (tree.getKind() == Tree.Kind.ASSIGNMENT)
    {
      expression = ((AssignmentTree) tree).getExpression();
    }
    else
    {
       expression = ((CompoundAssignmentTree) tree).getExpression();
    }
    if (expression != null)
    {
      children.add(JavacExpression.createExpression(expression, this));
    }
    return children;
  }
  
  @Override
  public int getStartOffset() 
  {
    // A value below -10 means the offset has not yet been computed. It is then taken from the
    // first child and cached, or fixed at -1 when there are no children.
    if (startOffset < -10) 
    {
      List<SourceElement> children = getChildren();
      if (children.size() > 0) 
      {
        startOffset = children.get(0).getStartOffset();
      }
      else 
      {
        startOffset = -1;
      }
    }
    return startOffset;
  }
  
 
  @Override
  public int getEndOffset() 
  {
    // The end is computed the same way, from the last child's end offset.
    if (endOffset < -10) 
    {
      List<SourceElement> children = getChildren();
      if (children.size() > 0) 
      {
        endOffset = children.get(children.size()-1).getEndOffset();
      }
      else 
      {
        endOffset = -1;
      }
    }
    return endOffset;
  }
  
  @Override
  protected JavaHasType getResolvedObjectImpl()
  {
    // The assignment resolves to its left operand, the target being assigned to.
    return getFirstOperand();
  }
}
