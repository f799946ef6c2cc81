/*
 * Marks a doc tag as a block tag: it reports kind 70, which JavacDocComment filters on, and
 * answers block rather than inline.
 */
package oracle.jdevimpl.javacjot;

import oracle.javatools.parser.java.v2.model.doc.SourceDocBlockTag;

class JavacDocBlockTag extends JavacDocTag<JavacDocComment>
  implements SourceDocBlockTag
{
  JavacDocBlockTag(JavacDocComment parent, int startOffset)
  {
    super(parent, startOffset);
  }

  public int getSymbolKind()
  {
    return 70;
  }

  public boolean isBlock()
  {
    return true;
  }

  public boolean isInline()
  {
    return false;
  }
}
