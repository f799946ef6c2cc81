/*
 * Wraps a javac IfTree as a source if statement. Children are built in source order: statement
 * labels, the condition expression, the then statement, then an else clause wrapper, each added
 * only when present. The accessors pick these back out by child group key, and getEndClause
 * returns the same else clause as getElseClause.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.IfTree;
import com.sun.source.tree.StatementTree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.statement.SourceElseClause;
import oracle.javatools.parser.java.v2.model.statement.SourceIfStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceStatement;

@SuppressWarnings("rawtypes")
class JavacIfStatement extends JavacStatement<IfTree, JavacElement> implements SourceIfStatement {

  JavacIfStatement(IfTree tree, JavacElement parent) {
    super(tree, parent);
  }

  @Override
  public int getSymbolKind() {
    return 43;
  }

  public SourceElseClause getElseClause() {
    return (SourceElseClause) getChild((byte) 38);
  }

  public SourceExpression getControlExpression() {
    return (SourceExpression) getChild((byte) 90);
  }

  @SuppressWarnings("rawtypes")
  public SourceStatement getPrimaryClause() {
    // Takes the first child in group 89; if that child has symbol kind 38, there is no primary
    // clause and null is returned, as it is for an empty group.
    List<SourceStatement> children = getChildren((byte) 89);
    if (!children.isEmpty()) {
      SourceStatement stmt = children.get(0);
      if (stmt.getSymbolKind() != 38) {
        return stmt;
      }
    }
    return null;
  }

  public SourceStatement getEndClause() {
    return getElseClause();
  }

  @SuppressWarnings("unchecked")
  @Override
  protected List<SourceElement> getChildrenImpl() {
    // Labels come first, followed by condition, then branch and else branch; a null condition or
    // branch is skipped instead of producing an empty child.
    List<SourceElement> children = new ArrayList<SourceElement>();
    children.addAll(getStatementLabels());
    ExpressionTree condition = getTree().getCondition();
    if (condition != null) {
      children.add(JavacExpression.createExpression(condition, this));
    }
    StatementTree statement = getTree().getThenStatement();
    if (statement != null) {
      children.add(JavacStatement.createStatement(statement, this));
    }
    StatementTree elseStatement = getTree().getElseStatement();
    if (elseStatement != null) {
      // The else branch is wrapped in JavacElseClause, the type that getElseClause casts its child
      // to, rather than created through createStatement.
      children.add(new JavacElseClause(elseStatement, this));
    }
    return children;
  }

  @Override
  public short getStatementToken() {
    return 116;
  }

}
