/*
 * Models the parameter list of a method, catch clause or lambda on top of javac's list of
 * VariableTree nodes, with no tree node of its own. The parent's symbol kind decides two things:
 * how the offsets are found, and which parameter wrapper each child becomes. Kinds 6 and 19 are
 * handled as a JavacMethod, 35 as a SourceCatchClause and 67 as a JavacLambdaExpression. Start and
 * end offsets come from scanning the parent's tokens for particular token values and are cached on
 * first use. getChildrenImpl builds the parameter wrappers, and getSourceParameters filters them
 * down to the variables.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.Tree;
import com.sun.source.tree.VariableTree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceFormalParameterList;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.SourceVariable;
import oracle.javatools.parser.java.v2.model.statement.SourceCatchClause;

@SuppressWarnings("rawtypes")
class JavacFormalParameterList extends JavacElement<Tree, JavacElement> implements SourceFormalParameterList {

  /**
   * Javac parameter trees in declaration order; one child wrapper is made for each entry.
   */
  private List<? extends VariableTree> parameters;

  JavacFormalParameterList(List<? extends VariableTree> parameters, JavacElement parent) {
    // The list has no single tree node, so null is passed and its position has to be derived from
    // the parent's tokens instead.
    super(null, parent);
    this.parameters = parameters;
  }

  @Override
  public int getSymbolKind() {
    return 12;
  }

  @Override
  public int getStartOffset() {
    // A stored value below -10 means the offset is not yet computed; any computed result,
    // including -1, is kept, so the token scan runs at most once.
    if (startOffset < -10) {
      startOffset = getStartOffsetImpl();
    }
    return startOffset;
  }

  private int getStartOffsetImpl() {
    JavacElement parent = getParent();
    int kind = parent.getSymbolKind();
    // For a method parent, the list starts at the first token valued 55 that follows the method's
    // name token; a missing or negative name offset gives -1.
    if (kind == 6 || kind == 19) {
      JavacMethod parentMethod = (JavacMethod) parent;
      SourceName nameElement = parentMethod.getNameElement();
      if (nameElement == null) {
        return -1;
      }
      int nameStart = nameElement.getStartOffset();
      if (nameStart < 0) {
        return -1;
      }
      List<SourceToken> tokens = parentMethod.getTokens();
      boolean foundName = false;
      for (int x = 0; x < tokens.size(); ++x) {
        SourceToken token = tokens.get(x);
        int tokenStart = token.getTokenStart();
        // This test runs before foundName is set, so the name token itself can never match; e.g. a
        // name token at 10 followed by a token valued 55 at 13 gives 13.
        if (foundName && token.getTokenValue() == 55) {
          return tokenStart;
        }
        if (tokenStart == nameStart) {
          foundName = true;
        }
      }
    }
    else if (kind == 35) {
      SourceCatchClause catchClause = (SourceCatchClause) parent;
      List<SourceToken> tokens = catchClause.getTokens();
      for (int x = 0; x < tokens.size(); ++x) {
        SourceToken token = tokens.get(x);
        short value = token.getTokenValue();
        if (value == 55) {
          return token.getTokenStart();
        }
      }
      // With no token valued 55, the catch clause's own start offset is used.
      return catchClause.getStartOffset();
    }
    else if (kind == 67) {
      JavacLambdaExpression lambda = (JavacLambdaExpression) parent;
      List<SourceToken> tokens = lambda.getTokens();
      for (int x = 0; x < tokens.size(); ++x) {
        SourceToken token = tokens.get(x);
        short value = token.getTokenValue();
        // For a lambda, the first token valued 55 or 4 gives the start; if neither occurs, the
        // lambda's own start offset is used.
        if (value == 55 || value == 4) {
          return token.getTokenStart();
        }
      }
      return lambda.getStartOffset();
    }
    // Any other parent kind, or a method whose tokens hold no match after the name, gives -1.
    return -1;
  }

  @Override
  public int getEndOffset() {
    // Same caching rule as getStartOffset, kept in a separate field.
    if (endOffset < -10) {
      endOffset = getEndOffsetImpl();
    }
    return endOffset;
  }

  private int getEndOffsetImpl() {
    JavacElement parent = getParent();
    int kind = parent.getSymbolKind();
    if (kind == 6 || kind == 19) {
      JavacMethod parentMethod = (JavacMethod) parent;
      SourceName nameElement = parentMethod.getNameElement();
      if (nameElement == null) {
        return -1;
      }
      int nameStart = nameElement.getStartOffset();
      if (nameStart < 0) {
        return -1;
      }
      List<SourceToken> tokens = parentMethod.getTokens();
      boolean foundName = false;
      for (int x = 0; x < tokens.size(); ++x) {
        SourceToken token = tokens.get(x);
        int tokenStart = token.getTokenStart();
        // The end is the end of the first token valued 72 after the method name token, found by
        // the same name-first scan as the start.
        if (foundName && token.getTokenValue() == 72) {
          return token.getTokenEnd();
        }
        if (tokenStart == nameStart) {
          foundName = true;
        }
      }
    }
    else if (kind == 35) {
      SourceCatchClause catchClause = (SourceCatchClause) parent;
      List<SourceToken> tokens = catchClause.getTokens();
      for (int x = 0; x < tokens.size(); ++x) {
        SourceToken token = tokens.get(x);
        short value = token.getTokenValue();
        if (value == 72) {
          return token.getTokenEnd();
        }
        // In a catch clause, a token valued 72 gives its end, but a token valued 49 met first
        // gives its start; with neither, the clause's end offset is used.
        if (value == 49) {
          return token.getTokenStart();
        }
      }
      return catchClause.getEndOffset();
    }
    else if (kind == 67) {
      JavacLambdaExpression lambda = (JavacLambdaExpression) parent;
      List<SourceToken> tokens = lambda.getTokens();
      for (int x = 0; x < tokens.size(); ++x) {
        SourceToken token = tokens.get(x);
        short value = token.getTokenValue();
        // For a lambda, the scan finds the first token valued 82, then walks back to the nearest
        // earlier token valued 72, 4 or 39 and returns its end; e.g. a token valued 4 at 0-1
        // followed by one valued 82 at 2-4 gives 1. If none precedes it, the end of the token
        // valued 82 is returned.
        if (value == 82) {
          for (int y = x - 1; y >= 0; --y) {
            token = tokens.get(y);
            value = token.getTokenValue();
            if (value == 72 || value == 4 || value == 39) {
              return token.getTokenEnd();
            }
          }
          return tokens.get(x).getTokenEnd();
        }
      }
    }

    // Unmatched parent kinds, or a lambda with no token valued 82, give -1.
    return -1;
  }

  @Override
  protected List<SourceElement> getChildrenImpl() {
    return getSourceParametersImpl();
  }

  @Override
  public JavaElement getCompiledObject() {
    return this;
  }

  @Override
  public int getElementKind() {
    return 0;
  }

  @Override
  @SuppressWarnings("unchecked")
  public List<SourceVariable> getSourceParameters() {
    List<SourceElement> children = getChildren();
    // The capacity is sized from the parameter count; only children that are SourceVariable
    // instances are copied, and they keep child order.
    List<SourceVariable> variables = new ArrayList<SourceVariable>(parameters.size());
    for (SourceElement child : children) {
      if (child instanceof SourceVariable) {
        variables.add((SourceVariable) child);
      }
    }
    return variables;
  }

  private List<SourceElement> getSourceParametersImpl() {
    // The parent's kind is read once, so every parameter in this list gets the same wrapper class:
    // a catch parameter for kind 35, a lambda parameter for kind 67, and an ordinary formal
    // parameter otherwise.
    int kind = getParent().getSymbolKind();
    List<SourceElement> variables = new ArrayList<SourceElement>(parameters.size());
    for (VariableTree tree : parameters) {
      switch (kind) {
        case 35:
          variables.add(new JavacCatchParameter(tree, this));
          break;
        case 67:
          variables.add(new JavacLambdaParameter(tree, this));
          break;
        default:
          variables.add(new JavacFormalParameter(tree, this));
      }
    }
    return variables;
  }

  @Override
  public int getModifiers() {
    return 0;
  }

  public boolean isFinal() {
    return false;
  }

}
