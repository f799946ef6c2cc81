/*
 * Models a javac continue statement as a SourceContinueStatement whose children are its statement
 * labels followed, when present, by the name of its target label. getExpressionNameImpl finds that
 * name by scanning this statement's own tokens and wrapping the tree's label with the offsets of
 * the matching token.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.ContinueTree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.statement.SourceContinueStatement;

class JavacContinueStatement extends JavacStatement<ContinueTree, JavacElement>
  implements SourceContinueStatement
{
  JavacContinueStatement(ContinueTree tree, JavacElement parent)
  {
    super(tree, parent);
  }

  public int getSymbolKind()
  {
    return 36;
  }

  public SourceName getExpressionName()
  {
    return (SourceName)getChild((byte) 20);
  }

  private SourceName getExpressionNameImpl()
  {
    List<SourceToken> tokens = getTokens();
    if (tokens.isEmpty())
      return null;

    // Scanning from the end makes the rightmost token with value 4 win. When none matches, null
    // comes back and getChildrenImpl adds no name.
    for (int x = tokens.size() - 1; x >= 0; x--)
    {
      SourceToken token = tokens.get(x);
      if (token.getTokenValue() == 4)
        return new JavacName(getTree().getLabel(), this,
                             token.getTokenStart(), token.getTokenEnd());
    }

    return null;
  }

  public SourceExpression getExpression()
  {
    throw new UnsupportedOperationException();
  }

  public SourceExpression getOutputExpression()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  protected List<SourceElement> getChildrenImpl()
  {
    List<SourceElement> children = new ArrayList<SourceElement>();
    children.addAll(getStatementLabels());
    SourceName expressionName = getExpressionNameImpl();
    if (expressionName != null)
      children.add(expressionName);
    return children;
  }

  public short getStatementToken()
  {
    return 105;
  }
}
