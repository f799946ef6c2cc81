/*
 * Models the interfaces clause of a class declaration, built over the list of interface type trees
 * handed in with its JavacClass parent. Offsets are computed lazily and cached while the stored
 * value is below -10. The start offset comes from scanning the parent's tokens for a keyword
 * token, and the end offset from the last child type reference. Children are one
 * JavacTypeReference per tree, and getSourceInterfaces reads them back through getChildren with a
 * kind filter. Modifiers and finality are fixed, and the compiled object is the element itself.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.Tree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceInterfacesClause;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;

class JavacInterfacesClause extends JavacElement<Tree, JavacClass> implements SourceInterfacesClause
{
  /**
   * Held as the list reference passed in; children are built from it on demand.
   */
  private List<? extends Tree> interfaces;

  JavacInterfacesClause(List<? extends Tree> interfaces, JavacClass parent)
  {
    // The clause has no tree of its own, so the base element gets null.
    super(null, parent);
    this.interfaces = interfaces;
  }

  @Override
  public int getSymbolKind()
  {
    return 15;
  }

  @Override
  public int getStartOffset()
  {
    if (startOffset < -10)
    {
      // -1 is cached when no matching token exists, so the scan runs at most once.
      startOffset = -1;
      List<SourceToken> tokens = getParent().getTokens();
      // Interfaces list their super-interfaces after "extends", classes after "implements"
      short desired = getParent().isInterface() ? (short) 110 : (short) 117;
      // The first matching token in the parent's token list wins.
      for (int x=0; x<tokens.size(); x++)
      {
        SourceToken token = tokens.get(x);
        if (token.getTokenValue() == desired)
        {
          startOffset = token.getTokenStart();
          break;
        }
      }
    }
    return startOffset;
  }

  @Override
  public int getEndOffset()
  {
    if (endOffset < -10)
    {
      // An empty list gives -1. Otherwise the end is that of the last type reference, which
      // depends on getSourceInterfaces returning at least one element.
      if (!interfaces.isEmpty())
      {
        List<SourceTypeReference> sourceInterfaces = getSourceInterfaces();
        endOffset = sourceInterfaces.get(sourceInterfaces.size()-1).getEndOffset();
      }
      else
      {
        endOffset = -1;
      }
    }
    return endOffset;
  }

  @Override
  protected List<SourceElement> getChildrenImpl()
  {
    return getSourceInterfacesImpl();
  }

  @Override
  public int getElementKind()
  {
    return 0;
  }

  @Override
  public List<SourceTypeReference> getSourceInterfaces()
  {
    // Filters the built children by element kind 27 rather than rebuilding them.
    return getChildren((byte) 27);
  }

  private List<SourceElement> getSourceInterfacesImpl()
  {
    // One reference per tree, in the order of the list, each parented to this clause.
    List<SourceElement> sourceInterfaces = new ArrayList<SourceElement>(interfaces.size());

    for (Tree oneInterface : interfaces)
    {
      sourceInterfaces.add(new JavacTypeReference(oneInterface, this));
    }
    return sourceInterfaces;
  }

  @Override
  public JavaElement getCompiledObject()
  {
    return this;
  }

  @Override
  public int getModifiers()
  {
    return 0;
  }

  public boolean isFinal()
  {
    return false;
  }
}
