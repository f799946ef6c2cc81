/*
 * Base for doc elements that own a description, found among the children by the description's
 * symbol kind; the description cannot be replaced, as setDescription always throws.
 */
package oracle.jdevimpl.javacjot;

import oracle.javatools.parser.java.v2.model.doc.SourceDocDescription;
import oracle.javatools.parser.java.v2.model.doc.SourceDocHasDescription;

abstract class JavacDocHasDescription<J extends JavacElement> extends JavacDocElement<J>
  implements SourceDocHasDescription
{
  JavacDocHasDescription(J parent, int startOffset)
  {
    super(parent, startOffset);
  }

  public SourceDocDescription getDescription()
  {
    return (SourceDocDescription)getChild((byte) 72);
  }

  public void setDescription(SourceDocDescription description)
  {
    throw new UnsupportedOperationException();
  }
}
