/*
 * Models an inline doc tag, always parented by a description, whose rendered text is its inherited
 * tag text wrapped in braces.
 */
package oracle.jdevimpl.javacjot;

import oracle.javatools.parser.java.v2.model.doc.SourceDocInlineTag;

class JavacDocInlineTag extends JavacDocTag<JavacDocDescription> implements SourceDocInlineTag
{
  JavacDocInlineTag(JavacDocDescription parent, int startOffset)
  {
    super(parent, startOffset);
  }

  @Override
  public int getSymbolKind()
  {
    return 73;
  }
  
  @Override
  public boolean isBlock()
  {
    return false;
  }

  @Override
  public boolean isInline()
  {
    return true;
  }

  /**
   * If the inherited text is "x", this returns "{x}".
   */
  @Override
  public String getDocText()
  {
    StringBuilder buffer = new StringBuilder();
    
    buffer.append('{');
    buffer.append(super.getDocText());
    buffer.append('}');

    return buffer.toString();
  }
}
