/*
 * Models a Javadoc comment attached to a JavacElement, building on the description handling of
 * JavacDocHasDescription. Its block tags are the children of kind 70, the kind JavacDocBlockTag
 * reports, and inline tags come from getInlineTags. The find methods search these by tag name, by
 * exception reference or by parameter reference. isDeprecated returns a package-visible field as
 * it stands, whereas isHidden is recomputed from the block tags on each call.
 */
package oracle.jdevimpl.javacjot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.doc.SourceDocBlockTag;
import oracle.javatools.parser.java.v2.model.doc.SourceDocComment;
import oracle.javatools.parser.java.v2.model.doc.SourceDocInlineTag;
import oracle.javatools.parser.java.v2.model.doc.SourceDocReference;
import oracle.javatools.parser.java.v2.model.doc.SourceDocTag;

class JavacDocComment extends JavacDocHasDescription<JavacElement>
  implements SourceDocComment
{
  JavacDocComment(JavacElement parent, int startOffset)
  {
    super(parent, startOffset);
  }

  public int getSymbolKind()
  {
    return 71;
  }

  public boolean isHidden()
  {
    for (Iterator<JavacDocBlockTag> i = this.<JavacDocBlockTag>getChildren((byte) 70).iterator(); i.hasNext();)
    {
      JavacDocBlockTag tag = i.next();
      // The comment counts as hidden as soon as any block tag's name equals the name tag2name
      // gives for code 221.
      if(tag2name((short) 221).equals(tag.getName()))
        return true;
    }
    return false;
  }

  public boolean isDeprecated()
  {
    return isDeprecated;
  }

  public List<SourceDocBlockTag> getBlockTags()
  {
    return getChildren((byte) 70);
  }

  public Collection<SourceDocTag> findTags(String name)
  {
    // Null or blank names are rejected. Block tags are searched before inline tags, so all
    // block-tag matches come first in the result.
    if (name == null || name.trim().length() == 0)
      throw new IllegalArgumentException("name null or empty");

    List<SourceDocTag> list = new ArrayList<SourceDocTag>();

    // Look for matches among block tags and inline tags
    for (Iterator<SourceDocBlockTag> i = this.<SourceDocBlockTag>getChildren((byte) 70).iterator(); i.hasNext();)
    {
      SourceDocBlockTag tag = i.next();
      if (name.equals(tag.getName()))
        list.add(tag);
    }
    for (SourceDocInlineTag tag : getInlineTags())
      if (name.equals(tag.getName()))
        list.add(tag);

    return list;
  }

  public Collection<SourceDocBlockTag> findExceptionTags()
  {
    List<SourceDocBlockTag> list = new ArrayList<SourceDocBlockTag>();

    for (SourceElement child : getChildren())
    {
      // Only kind-70 children are asked isException, which is what makes the cast to
      // SourceDocBlockTag hold.
      if (child.getSymbolKind() == 70
          && ((SourceDocTag)child).isException())
      {
        list.add((SourceDocBlockTag)child);
      }
    }

    return list;
  }

  public SourceDocBlockTag findExceptionTag(String exceptionName)
  {
    if (exceptionName == null || exceptionName.trim().length() == 0)
      throw new IllegalArgumentException("name null or empty");

    for (SourceDocBlockTag tag : findExceptionTags())
    {
      SourceDocReference reference = tag.getReference();
      // Exception names are compared with the reference's normalized text, while findParameterTag
      // compares raw doc text. The first matching tag is returned, and null means none matched.
      if (reference != null
          && exceptionName.equals(reference.getNormalizedText()))
      {
        return tag;
      }
    }

    return null;
  }

  public SourceDocBlockTag findParameterTag(String parameterName)
  {
    if (parameterName == null || parameterName.trim().length() == 0)
      throw new IllegalArgumentException("parameterName null or empty");

    for (Iterator<JavacDocBlockTag> i = this.<JavacDocBlockTag>getChildren((byte) 70).iterator(); i.hasNext();)
    {
      JavacDocBlockTag tag = i.next();
      SourceDocReference reference = tag.getReference();
      // Any block tag whose reference doc text equals the name matches, and the first one in child
      // order is returned.
      if (reference != null && parameterName.equals(reference.getDocText()))
        return tag;
    }

    return null;
  }
  
  public Collection<SourceDocTag> findReferenceTags()
  {
    List<SourceDocTag> list = new ArrayList<>();

    for (Iterator<SourceDocBlockTag> i = this.<SourceDocBlockTag>getChildren((byte) 70).iterator(); i.hasNext();)
    {
      SourceDocBlockTag tag = i.next();
      if (tag.isReference())
        list.add(tag);
    }

    for (SourceDocInlineTag tag : getInlineTags())
      if (tag.isReference())
        list.add(tag);

    return list;
  }
  
  
  public Collection<SourceDocTag> findReferenceTags(String referenceText)
  {
    List<SourceDocTag> referenceTags = new ArrayList<>();
   
    // Keeps every reference tag, block or inline, whose normalized reference text equals
    // referenceText, so repeated references all appear.
    for (Iterator<SourceDocTag> iter = findReferenceTags().iterator(); iter.hasNext();)
    {
      SourceDocTag tag = iter.next();
      SourceDocReference reference = tag.getReference();
      if (reference != null && referenceText.equals(reference.getNormalizedText()))
      {
        referenceTags.add(tag);
      }
    }
    return referenceTags;
  }

  boolean isDeprecated;
}
