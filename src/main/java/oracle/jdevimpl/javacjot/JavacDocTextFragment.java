package oracle.jdevimpl.javacjot;

import oracle.javatools.parser.java.v2.model.doc.SourceDocTextFragment;

/**
 * A run of plain text in a doc comment. JavacDocParser fills its text from the comment when it
 * closes the fragment; it reports symbol kind 76.
 */
class JavacDocTextFragment extends JavacDocElement<JavacDocElement> implements SourceDocTextFragment
{
  JavacDocTextFragment(JavacDocElement parent, int start)
  {
    super(parent, start);
  }

  @Override
  public int getSymbolKind()
  {
    return 76;
  }

  /**
   * The text the parser read for this fragment, or the file text between its offsets when the
   * parser left it unset.
   */
  @Override
  public String getText()
  {
    return (text != null) ? text : super.getText();
  }

  /**
   * A fragment of white space only is blank.
   */
  @Override
  public boolean isBlank()
  {
    return getText().trim().length() == 0;
  }

  String text;
}
