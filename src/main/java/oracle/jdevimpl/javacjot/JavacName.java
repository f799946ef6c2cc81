/*
 * Represents a bare name in the source model, backed either by its own javac tree or, when no tree
 * exists, by a javax.lang.model Name plus explicit start and end offsets. Offsets are computed
 * lazily from the tree and cached. The name text falls back from the tree's string form to the
 * stored Name and then to the source text. It has no children and no modifiers, and acts as its
 * own compiled object.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.Tree;

import java.util.Collections;
import java.util.List;

import javax.lang.model.element.Name;

import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceName;

class JavacName
    extends JavacElement<Tree, JavacElement>
    implements SourceName
{
    private Tree nameExpression;
    private Name name;

    /**
     * Tree-backed name; its offsets are left to be filled in lazily from the tree.
     */
    JavacName(Tree nameExpression, JavacElement parent)
    {
        super(nameExpression, parent);
        this.nameExpression = nameExpression;
    }

    // for a name without a tree of its own; offsets are given explicitly
    JavacName(Name name,
              JavacElement parent,
              int startOffset,
              int endOffset)
    {
        super(null, parent);
        this.name = name;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    public int getSymbolKind()
    {
        return 20;
    }

    public JavaType getResolvedType()
    {
        // A name without a tree of its own cannot be resolved, so it reports no type.
        if (getTree() != null)
        {
            return super.getResolvedType();
        }
        return null;
    }

    public int getStartOffset()
    {
        // An offset below -10 marks a value not yet computed. The first call fills it from the
        // tree's range, or with -1 when there is no tree, and later calls return the cached value.
        // Explicit offsets of -10 or more are returned unchanged.
        if (startOffset < -10)
        {
            if (getTree() != null)
            {
                startOffset = super.getStartOffset();
            }
            else
            {
                startOffset = -1;
            }
        }
        return startOffset;
    }

    public int getEndOffset()
    {
        if (endOffset < -10)
        {
            if (getTree() != null)
            {
                endOffset = super.getEndOffset();
            }
            else
            {
                endOffset = -1;
            }
        }
        return endOffset;
    }

    public void setText(String text)
    {
        throw new UnsupportedOperationException();
    }

    public String getValue()
    {
        return getName();
    }

    public void setValue(String value)
    {
        throw new UnsupportedOperationException();
    }

    public String getName()
    {
        // The tree's string form takes precedence over the stored Name, and the source text is the
        // last resort.
        if (nameExpression != null)
        {
            return nameExpression.toString();
        }
        else if (name != null)
        {
            return name.toString();
        }
        else
        {
            return getText();
        }
    }

    public int getElementKind()
    {
        return 0;
    }

    @Override
    protected List<SourceElement> getChildrenImpl()
    {
        return Collections.emptyList();
    }

    public JavaElement getCompiledObject()
    {
        return this;
    }

    public int getModifiers()
    {
        return 0;
    }

    public boolean isFinal()
    {
        return false;
    }
}
