package oracle.jdevimpl.javacjot;

import com.sun.source.tree.BlockTree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.statement.SourceBlockStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceFinallyClause;
import oracle.javatools.parser.java.v2.model.statement.SourceStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceStatementLabel;
import oracle.javatools.parser.java.v2.model.statement.SourceTryStatement;

/**
 * The finally part of a try statement. Its offsets are found among the tokens of the owning try.
 */
class JavacFinallyClause extends JavacStatement<BlockTree, JavacTryStatement> implements SourceFinallyClause
{
  JavacFinallyClause(BlockTree tree, JavacTryStatement parent)
  {
    super(tree, parent);
  }

  public int getSymbolKind()
  {
    return 41;
  }

  public int getStartOffset()
  {
    if (startOffset < -10)
    {
      startOffset = getStartOffsetImpl();
    }
    return startOffset;
  }

  private int getStartOffsetImpl()
  {
    // Scan backwards for the finally keyword (112), skipping nested
    // brace pairs (70 opens a nesting level, 49 closes it).

    List<SourceToken> tokens = getParent().getTokens();
    int nesting = 0;
    int startOffset = -1;
    for (int x = tokens.size() - 1; x >= 0; x--)
    {
      SourceToken token = tokens.get(x);
      short value = token.getTokenValue();
      if ((nesting > 0) || (value != 112))
      {
        if (value == 70)
          nesting++;
        else if (value == 49)
          nesting--;
      }
      else
      {
        startOffset = token.getTokenStart();
        break;
      }
    }
    
    // Now check for statement labels.  The lowest offset wins.
    List<SourceStatementLabel> labels = getStatementLabels();
    for (SourceStatementLabel label : labels)
    {
      int labelStartOffset = label.getStartOffset();
      if ((labelStartOffset >= 0) && (labelStartOffset < startOffset))
        startOffset = labelStartOffset;
    }
    return startOffset;
  }

  public int getEndOffset()
  {
    if (endOffset < -10)
    {
      // If there is a block, the end offset is the block end.  Otherwise
      // it is the end offset of the owning try.
      SourceStatement clause = getPrimaryClause();
      if (clause != null)
        endOffset = clause.getEndOffset();
      else
        endOffset = getParent().getEndOffset();
    }
    return endOffset;
  }

  public SourceTryStatement getOwningTry()
  {
    return getParent();
  }

  /**
   * Finally has no control expression, so asking for one is not supported.
   */
  public SourceExpression getControlExpression()
  {
    // Naturally there is none for finally
    throw new UnsupportedOperationException();
  }

  public SourceStatement getPrimaryClause()
  {
    return (SourceBlockStatement)getChild((byte) 33);
  }

  /**
   * Finally has only the one clause, so asking for an end clause is not supported.
   */
  public SourceStatement getEndClause()
  {
    throw new UnsupportedOperationException();
  }

  protected List<SourceElement> getChildrenImpl()
  {
    // Contents should be the block statement for this
    ArrayList<SourceElement> children = new ArrayList<SourceElement>();
    // Labels come first, followed by exactly one block statement built on the finally tree.
    children.addAll(getStatementLabels());
    children.add(new JavacBlockStatement(getTree(), this));
    return children;
  }

  @Override
  public short getStatementToken()
  {
    return 112;
  }

}
