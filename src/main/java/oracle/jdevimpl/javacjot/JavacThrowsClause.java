package oracle.jdevimpl.javacjot;

import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.Tree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceThrowsClause;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;

/**
 * Native implementation of the SourceThrowsClause
 * interface.
 */
class JavacThrowsClause extends JavacElement<Tree, JavacMethod>
                        implements SourceThrowsClause {
    /**
     * The list of exceptions for this throws clause.
     */
    private List<? extends ExpressionTree> exceptions;


    /**
     * Construct a JavacThrowsClause for the specified list of
     * exception Trees, and specified parent JavacElement.
     * @param exceptions An List of exception Trees for this clause.
     * @param parent The parent JavacElement of this clause.
     */
    JavacThrowsClause(List<? extends ExpressionTree> exceptions, JavacMethod parent) {
        // The clause has no tree of its own. Its offsets are searched in the parent method's
        // tokens, and its children come from the exception list.
        super(null, parent);
        this.exceptions = exceptions;
    }


    /**
     * Returns the symbol kind of this element.
     * @return The symbol kind of this element.
     */
    @Override
    public int getSymbolKind() {
        return 24;
    }


    /**
     * Returns the start offset of this clause.  This includes the start of the
     * <code>throws</code> keyword.
     * @return The start offset of this clause.
     */
    @Override
    public int getStartOffset() {
        // A value below -10 means not yet computed. The result is cached, including -1 for not
        // found, so the token scan runs at most once.
        if (this.startOffset < -10) {
            this.startOffset = getStartOffsetImpl();
        }
        return this.startOffset;
    }


    /**
     * Returns the start offset of this clause.  This looks for the
     * <code>throws</code> keyword for the start.
     * @return The start offset of this clause.
     */
    private int getStartOffsetImpl() {
        JavacMethod parent = getParent();
        List<SourceToken> tokens = parent.getTokens();
        // Scans the method's tokens from the start and stops at the first token with value 49. A
        // 138 after that point is never seen, so the result is -1.
        for (int x = 0; x < tokens.size(); x++) {
            SourceToken token = tokens.get(x);
            short value = token.getTokenValue();
            if (value == 138) {
                return token.getTokenStart();
            } else if (value == 49) {
                break;
            }
        }

        // Uh oh, couldn't find it
        return -1;
    }


    /**
     * Returns the end offset of this clause.
     * @return The end offset of this clause.
     */
    @Override
    public int getEndOffset() {
        if (this.endOffset < -10) {
            this.endOffset = getEndOffsetImpl();
        }
        return this.endOffset;
    }


    /**
     * Returns the end offset of this clause.  This looks for
     * identifier tokens and the commas that separate list items.
     * @return The end offset of this clause.
     */
    private int getEndOffsetImpl() {
        JavacMethod parent = getParent();
        List<SourceToken> tokens = parent.getTokens();
        int endOffset = -1;
        boolean foundThrows = false;
        // The end starts as the end of the first token. It is replaced only at a 4 or 43 that
        // comes after a 138. With no 138 before a 49, the first token's end is returned, and -1 is
        // returned only when the method has no tokens.
        for (int x = 0; x < tokens.size(); x++) {
            SourceToken token = tokens.get(x);
            if (endOffset < 0) {
                endOffset = token.getTokenEnd();
            }
            short value = token.getTokenValue();
            if (value == 138) {
                foundThrows = true;
            } else if ((value == 4) || (value == 43)) {
                if (foundThrows) {
                    endOffset = token.getTokenEnd();
                }
            } else if (value == 49) {
                break;
            }
        }
        return endOffset;
    }


    /**
     * Returns the source exceptions for this clause.
     * @return The source exceptions for this clause.
     */
    @Override
    protected List<SourceElement> getChildrenImpl() {
        // One type reference per exception tree, in declaration order. The exceptions list must
        // not be null; an empty list yields no children.
        List<SourceElement> sourceExceptions = new ArrayList<SourceElement>(this.exceptions.size());
        for (ExpressionTree exception : exceptions) {
            sourceExceptions.add(new JavacTypeReference(exception, this));
        }
        return sourceExceptions;
    }

    // Implement SourceThrowsClause


    /**
     * Returns this.
     * @return this.
     */
    @Override
    public JavaElement getCompiledObject() {
        return this;
    }


    /**
     * Returns 0.
     * @return 0.
     */
    @Override
    public int getElementKind() {
        return 0;
    }


    /**
     * Returns the source exceptions.
     * @return The source exceptions.
     */
    @Override
    public List<SourceTypeReference> getSourceExceptions() {
        return getChildren((byte) 27);
    }

    // Implement JavaElement


    /**
     * Returns 0.
     * @return 0.
     */
    @Override
    public int getModifiers() {
        return 0;
    }


    /**
     * Returns false.
     * @return false.
     */
    public boolean isFinal() {
        return false;
    }
}
