/*
 * Presents a javac catch tree as a catch clause of the source model, a statement whose children
 * are built from the tree. getChildrenImpl puts the statement labels first, then a formal
 * parameter list holding the caught parameter, then the block. getCatchVariable and
 * getPrimaryClause find those children again by kind, and getOwningTry walks up to the enclosing
 * try statement. The symbol kind 35 is what JavacCallerContext.listPrimaries switches on to add
 * the catch variable to the names in scope.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.BlockTree;
import com.sun.source.tree.CatchTree;
import com.sun.source.tree.VariableTree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceFormalParameterList;
import oracle.javatools.parser.java.v2.model.SourceVariable;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.statement.SourceCatchClause;
import oracle.javatools.parser.java.v2.model.statement.SourceStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceTryStatement;

class JavacCatchClause extends JavacStatement<CatchTree,JavacElement> implements SourceCatchClause
{
  JavacCatchClause(CatchTree tree, JavacElement parent)
  {
    super(tree,parent);
  }

  @Override
  public int getSymbolKind()
  {
    return 35;
  }

  @Override
  public SourceVariable getCatchVariable()
  {
    SourceFormalParameterList list = getFormalParameterList();
    // The list is only built when the tree has a parameter, and then with exactly one, so index 0
    // is the caught variable; with no parameter the result is null.
    if (list != null) {
      return list.getSourceParameters().get(0);
    }
    return null;
  }

  private SourceFormalParameterList getFormalParameterList()
  {
    return (SourceFormalParameterList) getChild((byte) 12);
  }

  public SourceTryStatement getOwningTry()
  {
    return (SourceTryStatement) getParent(48);
  }

  public SourceExpression getControlExpression()
  {
    return null; // Always null on catch clauses.
  }

  public SourceStatement getPrimaryClause()
  {
    return (SourceStatement) getChild((byte) 33);
  }

  public SourceStatement getEndClause()
  {
    return null;
  }
  
  @Override
  protected List<SourceElement> getChildrenImpl()
  {
    List<SourceElement> children = new ArrayList<SourceElement>();
    children.addAll(getStatementLabels());

    VariableTree parameter = getTree().getParameter();
    if (parameter != null) {
      // A list of size one gives getCatchVariable the child it looks up by kind.
      List<VariableTree> parameters = new ArrayList<VariableTree>(1);
      parameters.add(parameter);
      children.add(new JavacFormalParameterList(parameters, this));
    }

    BlockTree block = getTree().getBlock();
    if (block != null) {
      children.add(new JavacBlockStatement(block, this));
    }

    return children;
  }

  @Override
  public short getStatementToken()
  {
    return 101;
  }

}
