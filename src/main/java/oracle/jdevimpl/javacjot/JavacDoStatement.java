/*
 * Models a javac do-while loop as a SourceDoStatement. getChildrenImpl lists the statement labels,
 * then the body statement, then the condition, and getPrimaryClause and getControlExpression read
 * those children back by kind. The two control-section methods scan this statement's tokens
 * backwards from the end. They stop once a token starts before the body's end offset, so only
 * tokens after the body are considered.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.DoWhileLoopTree;
import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.StatementTree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.statement.SourceDoStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceStatement;

class JavacDoStatement
  extends JavacStatement<DoWhileLoopTree, JavacElement>
  implements SourceDoStatement
{
  JavacDoStatement(DoWhileLoopTree tree, JavacElement parent)
  {
    super(tree, parent);
  }

  public int getSymbolKind()
  {
    return 37;
  }

  public SourceExpression getControlExpression()
  {
    return (SourceExpression)getChild((byte) 90);
  }

  public SourceStatement getPrimaryClause()
  {
    return (SourceStatement)getChild((byte) 89);
  }

  /**
   * A do-while has no clause after its condition, so null is returned.
   */
  public SourceStatement getEndClause()
  {
    return null;
  }

  @Override
  protected List<SourceElement> getChildrenImpl()
  {
    List<SourceElement> children = new ArrayList<SourceElement>();
    children.addAll(getStatementLabels());

    StatementTree statement = getTree().getStatement();
    // Either part may be null. A missing part is left out, and the matching getter then finds no
    // child.
    if (statement != null)
      children.add(JavacStatement.createStatement(statement, this));

    ExpressionTree condition = getTree().getCondition();
    if (condition != null)
      children.add(JavacExpression.createExpression(condition, this));

    return children;
  }

  public short getStatementToken()
  {
    return 107;
  }
  
  public int getControlSectionStart()
  {
    // Look for a primary clause
    int stop;
    List<SourceElement> children = getChildren((byte) 89);
    JavacStatement clauseSym = (JavacStatement)(children.size() > 0 ? children.get(0)
                                                                    : null);
    // Without a body, the stop point is the statement's own start, so tokens are examined all the
    // way back.
    if (clauseSym != null)
      stop = clauseSym.getEndOffset();
    else
      stop = getStartOffset();

    // Scan backwards down to the stop offset, remembering the earliest
    // significant token
    int start = -1;
    List<SourceToken> tokens = getTokens();
    for (int i = tokens.size() - 1; i >= 0; i--)
    {
      SourceToken token = tokens.get(i);
      int tokenStart = token.getTokenStart();
      if (tokenStart < stop)
        break;

      short value = token.getTokenValue();
      // Tokens with values 5, 24, 25, 26 and 75 are passed over without moving start, and a token
      // of 143 ends the search at once. Any other token moves start to its own offset, so the
      // result is the earliest such token after the stop point, or -1 if there is none.
      switch (value)
      {
        case 5:
        case 24:
        case 25:
        case 26:
        case 75:
          break;
        case 143:
          return start;
        default:
          start = tokenStart;
      }
    }
    return start;
  }

  public int getControlSectionEnd()
  {
    // Look for a primary clause
    int stop;
    List<SourceElement> children = getChildren((byte) 89);
    JavacStatement clauseSym = (JavacStatement)(children.size() > 0 ? children.get(0)
                                                                    : null);
    // The scan stops at the body's end, so a token of the body never ends the control section.
    if (clauseSym != null)
      stop = clauseSym.getEndOffset();
    else
      stop = getEndOffset();

    // Search backwards for the end of the control expression
    List<SourceToken> tokens = getTokens();
    for (int i = tokens.size() - 1; i >= 0; i--)
    {
      SourceToken token = tokens.get(i);
      int tokenStart = token.getTokenStart();
      if (tokenStart < stop)
        break;

      short value = token.getTokenValue();
      switch (value)
      {
        case 5:
        case 24:
        case 25:
        case 26:
        case 75:
          break;
        // A 143 token met before any other significant token means no end is found.
        case 143:
          return -1;
        default:
          // The last significant token ends the control section
          return token.getTokenEnd();
      }
    }
    return -1;
  }
}
