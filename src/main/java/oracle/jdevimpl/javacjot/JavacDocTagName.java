package oracle.jdevimpl.javacjot;

import oracle.javatools.parser.java.v2.model.doc.SourceDocTagName;

/**
 * The name token of a doc tag. It is read-only: every setter throws UnsupportedOperationException,
 * and both value and name return the source text.
 */
class JavacDocTagName extends JavacDocElement<JavacDocTag> implements SourceDocTagName
{
    JavacDocTagName(final JavacDocTag parent, final int start)
    {
        super(parent, start);
    }
    
    @Override
    public int getSymbolKind()
    {
        return 75;
    }

    public short getTagCode()
    {
        return tagCode;
    }

    public void setText(final String text)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Get the value attached to this element.
     *
     * @return the value or lexeme
     */
    public String getValue()
    {
        return this.getText();
    }

    /**
     * Set the value attached to this element.
     *
     * @param value the value or lexeme
     */
    public void setValue(String value)
    {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Get the name, defaulting to the value
     */
    @Override
    public String getName()
    {
        return this.getText();
    }

    /**
     * This field is distinct from JavacDocTag.tagCode.
     */
    short tagCode;   
    String tagName;
}
