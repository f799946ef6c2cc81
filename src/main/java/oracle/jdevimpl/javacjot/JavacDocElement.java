/*
 * Base for the javadoc element tree, where each node keeps its start offset, holds child doc
 * elements and builds its doc text by recursing through them. Lookups of the owning doc comment,
 * inline tags and references walk parents upward or descendants downward and select by symbol
 * kind, so each subclass's getSymbolKind value decides where it is found.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.Tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import oracle.javatools.parser.java.v2.JavadocTokens;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.doc.SourceDocComment;
import oracle.javatools.parser.java.v2.model.doc.SourceDocElement;
import oracle.javatools.parser.java.v2.model.doc.SourceDocInlineTag;
import oracle.javatools.parser.java.v2.model.doc.SourceDocReference;

abstract class JavacDocElement<J extends JavacElement> extends JavacElement<Tree, J>
  implements SourceDocElement
{
  JavacDocElement(J parent, int startOffset)
  {
    super(null, parent);
    
    this.startOffset = startOffset;
  }
  
  void addChild(JavacDocElement child)
  {
    getChildren().add(child);
  }
  
  /**
   * Supplies an empty mutable list instead of deriving children from a tree, since doc elements
   * are built with no tree.
   */
  @Override
  protected final List<SourceElement> getChildrenImpl()
  {
    return new ArrayList<SourceElement>();
  }

  @Override
  public final int getStartOffset()
  {
    return startOffset;
  }

  @Override
  public final int getEndOffset()
  {
    return endOffset;
  }
  
  @Override
  public JavaElement getCompiledObject()
  {
    return this;
  }

  @Override
  public int getElementKind()
  {
    return 0;
  }
  
  /**
   * Walks from this element up through its parents and returns the first of kind 71, so an element
   * of that kind returns itself; null if none is found.
   */
  public SourceDocComment getOwningDocComment()
  {
    for (SourceElement parent = this; parent != null; parent = parent.getParent())
    {
      if (parent.getSymbolKind() == 71)
        return (SourceDocComment)parent;
    }
    
    return null;
  }

  @Override
  public String getDocText()
  {
    StringBuilder buffer = new StringBuilder();
    
    appendDocText(buffer);
  
    return buffer.toString();
  }

  /**
   * Helper method that accumulates the entire text between
   * tags and/or inline tags.
   */
  void appendDocText(StringBuilder buffer)
  {
    List children = getChildren();
    if (children.isEmpty() && (getSymbolKind() != 71))
      buffer.append(getText());
    else
    {
      for (Iterator i = children.iterator(); i.hasNext(); )
      {
        int length = buffer.length();
        if ((length > 0) && !Character.isWhitespace(buffer.charAt(length - 1)))
          buffer.append(' ');

        SourceDocElement child = (SourceDocElement)i.next();
        buffer.append(child.getDocText());
      }
    }
  }
  
  /**
   * Includes this element itself when it is of kind 73, then every descendant of that kind.
   */
  public Collection<SourceDocInlineTag> getInlineTags()
  {
    List<SourceDocInlineTag> tags = new ArrayList<SourceDocInlineTag>();
    
    if (getSymbolKind() == 73)
      tags.add((SourceDocInlineTag)this);

    for (SourceElement child : getChildrenRecursive((byte) 73))
    {
      tags.add((SourceDocInlineTag)child);
    }
    
    return tags;
  }

  public Collection<SourceDocReference> getReferences()
  {
    List<SourceDocReference> references = new ArrayList<SourceDocReference>();
    
    if (getSymbolKind() == 74)
      references.add((SourceDocReference)this);

    for (SourceElement child : getChildrenRecursive((byte) 74))
    {
      references.add((SourceDocReference)child);
    }
    
    return references;
  }

  @Override
  public boolean isBlank()
  {
    return false;
  }
  
  @Override
  public abstract int getSymbolKind();
  
  @Override
  public int getModifiers()
  {
    return 0;
  }
  
  public boolean isFinal()
  {
    return false;
  }
  
  /**
   * Maps a javadoc tag kind to its name in JavadocTokens.TAG_words.
   */
  protected String tag2name(short tag)
  {
    if ((202 <= tag) && (tag < 222))
      return JavadocTokens.TAG_words[tag - 202];
    else
      return "@unknown";
  }
}
