/*
 * Presents a javac array access as one flattened expression. javac nests a[i][j] as an access
 * whose array expression is itself an access. The children are therefore the innermost array
 * expression followed by a single list of all indices. The resolved type starts from the base
 * expression's type and removes one array level for each index.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.ArrayAccessTree;
import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.Tree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.expression.SourceArrayAccessExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceListExpression;

/** JavacArrayAccessExpression implementing SourceArrayAccessExpression
 */
class JavacArrayAccessExpression extends JavacExpression<ArrayAccessTree, JavacElement>
  implements SourceArrayAccessExpression
{
  JavacArrayAccessExpression(ArrayAccessTree tree, JavacElement parent)
  {
    super(tree, 16, parent);
  }
  
  public int getSymbolKind() {
    return 51;
  }

  protected List<SourceElement> getChildrenImpl()
  {
    List<SourceElement> children = new ArrayList<SourceElement>();
    // Note: Javac doesn't make all index's part of one expresion tree.
    // You can have an ExpressionTree as the operand with another as the index.
    // Nested accesses are flattened: the innermost array expression is the
    // first child, followed by one list holding all the indices.
    List<ExpressionTree> indices = new ArrayList<ExpressionTree>();
    ArrayAccessTree tree = getTree();
    ExpressionTree lhs = tree.getExpression();
    if (lhs != null) {
      // For a[i][j][k], the outer tree holds index k over a[i][j]. The loop prepends j and then i
      // and stops at a; k is added last, giving the order i, j, k.
      while (lhs.getKind() == Tree.Kind.ARRAY_ACCESS) {
        ArrayAccessTree accessTree = (ArrayAccessTree) lhs;
        indices.add(0, accessTree.getIndex());
        lhs = accessTree.getExpression();
      }
      children.add(JavacExpression.createExpression(lhs, this));
    }
    ExpressionTree indexTree = tree.getIndex();
    if (indexTree != null) {
      indices.add(indexTree);
    }
    // The index list is always added, even when empty, so the second operand is always a list.
    children.add(new JavacListExpression(indices, 26, this));
    return children;
  }

  public SourceExpression getLhsOperand()
  {
    return getFirstOperand();
  }

  public void setLhsOperand(SourceExpression e)
  {
    throw new UnsupportedOperationException();
  }

  public JavaHasType getResolvedLhs() 
  {
    SourceExpression lhs = getLhsOperand();
    if (lhs != null) {
      return lhs.getResolvedType();
    }
    return null;
  }

  protected JavaHasType getResolvedObjectImpl()
  {
    JavaHasType lhsType = getResolvedLhs();
    if (lhsType != null)
    {
      JavaType javaType = lhsType.getResolvedType();
      SourceListExpression indices = (SourceListExpression) getSecondOperand();
      if (indices != null)
      {
        int count = indices.getOperandCount();
        // Each index strips one array dimension: int[][] with two indices gives int, and with one
        // index gives int[]. The loop stops early if the type stops being an array and returns the
        // type reached at that point.
        while (javaType != null && javaType.isArray() && count-- > 0)
        {
          javaType = javaType.getComponentType();
        }
        return javaType;
      }
    }
    return null;
  }
  
}
