/*
 * Base for doc-comment tags: the numeric tagCode field fixes the tag's kind, and its parts are
 * child elements found by symbol kind. Predicates on tagCode decide whether a tag exposes its
 * reference child. The accessors return that child, its normalized text, or the tag name taken
 * from the child of kind 75, the kind JavacDocTagName reports. The name setters throw
 * UnsupportedOperationException.
 */
package oracle.jdevimpl.javacjot;

import java.util.List;

import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.doc.SourceDocReference;
import oracle.javatools.parser.java.v2.model.doc.SourceDocTag;

abstract class JavacDocTag<J extends JavacDocElement>
    extends JavacDocHasDescription<J>
    implements SourceDocTag
{
    short tagCode;

    JavacDocTag(final J parent, final int start)
    {
        super(parent, start);
    }
    
    /**
     * A doc tag symbol kind. 
     */
    @Override
    public abstract int getSymbolKind();
    
    
    public String getArgumentText()
    {
        // Concatenates every child's doc text except the tag-name child.
        // JavacDocReference.appendDocText adds a separating space before itself when needed.
        final List<SourceElement> children=this.getChildren();
        final int size=children.size();
        if(size==0)
            return "";
        final StringBuilder buffer=new StringBuilder();
        for(int i=0; i<size; i++)
        {
            final JavacDocElement child=(JavacDocElement)children.get(i);
            if(child.getSymbolKind()==75)
                continue;
            child.appendDocText(buffer);
        }
        return buffer.toString();
    }
    
    @Override
    public SourceDocReference getReference()
    {
        // Only tags passing isException, isParameter or isReference expose a reference; others
        // return null even when they hold a kind-74 child.
        if (!isException() && !isParameter() && !isReference()) {
            return null;
        }
        return getJavacDocReference();
    }
    
    JavacDocReference getJavacDocReference()
    {
        return (JavacDocReference)getChild((byte) 74);
    }
    
    public String getReferenceText()
    {
        // null means this tag code carries no reference, while an empty string means it may carry
        // one but has none.
        if (!isException() && !isParameter() && !isReference()) {
            return null;
        }
        JavacDocReference r = getJavacDocReference();
        if (r == null) {
            return "";
        } else {
            return r.getNormalizedText();
        }
    }
    
    public abstract boolean isBlock();
    
    public abstract boolean isInline();
    
    public boolean isStandard()
    {
        return tagCode != 201;
    }
    
    @Override
    public boolean isException()
    {
        return tagCode == 205 || tagCode == 213;
    }
    
    public boolean isParameter()
    {
        return tagCode == 207;
    }

    /**
     * Returns true if the doc tag is of a form referencing another element.
     */
    public boolean isReference()
    {
        // Codes 206 and 216 always count. Code 209 counts only with a kind-74 child, and code 218
        // only with more than one child.
        switch (tagCode) {
            case 206:
                return true;
            case 209:
                return getChild((byte) 74) != null;
            case 216:
                return true;
            case 218:
                return getChildren().size() > 1;
            default:
                return false;
        }
    }
    
    public boolean isSerial()
    {
        return tagCode == 217 || tagCode == 210;
    }
    
    public boolean isSerialField()
    {
        return tagCode == 211;
    }
    
    public SourceDocReference getFieldNameReference()
    {
        if (!isSerialField()) {
            return null;
        }
        return getJavacDocReference();
    }

    public SourceDocReference getFieldTypeReference()
    {
        if (!isSerialField()) {
            return null;
        }
        // The type reference is the last kind-74 child, while the name reference comes from
        // getJavacDocReference.
        return (SourceDocReference)getLastChild((byte) 74);
    }
    
    public SourceName getNameElement()
    {
        // This is for doc comments, so shouldn't need the name element.
        return null;
    }
    
    public void setNameElement(SourceName nameNode)
    {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public String getName()
    {
        // A tag without a name child reports an empty string rather than null.
        SourceElement e=getChild((byte) 75);
        if(e!=null)
            return e.getText();
        return "";
    }
    
    public void setName(final String name)
    {
        // This is for doc comments, so shouldn't need the name element.
        throw new UnsupportedOperationException();
    }
}
