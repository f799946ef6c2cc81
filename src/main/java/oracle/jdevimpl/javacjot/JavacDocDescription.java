/*
 * Represents the free-text description inside a doc comment as a container of doc elements, and
 * answers queries over the inline tags beneath it. Tag searches take the base class's
 * getInlineTags result and filter it by name, by reference flag or by normalized reference text.
 * Rendering reuses the base text accumulation once the description is separated from text already
 * in the buffer.
 */
package oracle.jdevimpl.javacjot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import oracle.javatools.parser.java.v2.model.doc.SourceDocDescription;
import oracle.javatools.parser.java.v2.model.doc.SourceDocElement;
import oracle.javatools.parser.java.v2.model.doc.SourceDocInlineTag;
import oracle.javatools.parser.java.v2.model.doc.SourceDocReference;

class JavacDocDescription extends JavacDocElement<JavacDocElement> implements SourceDocDescription
{
  JavacDocDescription(JavacDocElement parent, int startOffset)
  {
    super(parent, startOffset);
  }

  @Override
  public int getSymbolKind()
  {
    return 72;
  }

  /**
   * Blank only if every child reports blank, so a description with no children counts as blank.
   */
  @Override
  public boolean isBlank()
  {
    for (Iterator i = getChildren().iterator(); i.hasNext(); )
    {
      if (!((SourceDocElement)i.next()).isBlank())
        return false;
    }
    
    return true;
  }

  /**
   * Names are matched exactly and case-sensitively; a null or whitespace-only name is rejected
   * rather than yielding an empty result.
   */
  public Collection<SourceDocInlineTag> findTags(String name)
  {
    if ((name == null) || (name.trim().length() == 0))
      throw new IllegalArgumentException("name null or empty");

    List<SourceDocInlineTag> list = new ArrayList<SourceDocInlineTag>();
    for (Iterator<SourceDocInlineTag> i= getInlineTags().iterator(); i.hasNext(); )
    {
      SourceDocInlineTag tag = i.next();
      if (name.equals(tag.getName()))
      {
        list.add(tag);
      }
    }
    
    return list;
  }

  public Collection<SourceDocInlineTag> findReferenceTags()
  {
    List<SourceDocInlineTag> list = new ArrayList<SourceDocInlineTag>();
    for (Iterator<SourceDocInlineTag> iter= getInlineTags().iterator(); iter.hasNext(); )
    {
      SourceDocInlineTag tag = iter.next();
      if (tag.isReference())
        list.add(tag);
    }
    
    return list;
  }

  /**
   * Tags with no reference are skipped, and matching uses the reference's normalized text rather
   * than its raw text.
   */
  public Collection<SourceDocInlineTag> findReferenceTags(String referenceName)
  {
    if ((referenceName == null) || (referenceName.trim().length() == 0))
      throw new IllegalArgumentException("referenceName null or empty");

    List<SourceDocInlineTag> list = new ArrayList<SourceDocInlineTag>();
    for (Iterator<SourceDocInlineTag> iter= getInlineTags().iterator(); iter.hasNext(); )
    {
      SourceDocInlineTag tag = iter.next();
      SourceDocReference reference = tag.getReference();
      if ((reference != null) && referenceName.equals(reference.getNormalizedText()))
        list.add(tag);
    }
    
    return list;
  }

  /**
   * Adds one space when the buffer already holds text not ending in a space, so "abc" followed by
   * a description rendering "def" gives "abc def" rather than "abcdef"; an empty buffer gets no
   * leading space.
   */
  @Override
  void appendDocText(StringBuilder buffer)
  {
    int bufferLength = buffer.length();
    if ((bufferLength > 0) && (buffer.charAt(bufferLength - 1) != ' '))
      buffer.append(' ');
    
    super.appendDocText(buffer);
  }
}
