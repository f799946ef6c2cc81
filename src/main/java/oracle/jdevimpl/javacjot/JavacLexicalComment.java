/*
 * Represents a comment token as a leaf source element with no javac tree behind it. Its offsets
 * and token value come straight from the wrapped SourceToken. The offsets passed to the
 * constructor are therefore stored but overridden by getStartOffset and getEndOffset. The element
 * is read-only: setting its text or newline flag throws UnsupportedOperationException. It has no
 * modifiers and no children, and it serves as its own compiled object.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.Tree;

import java.util.Collections;
import java.util.List;

import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceLexicalComment;
import oracle.javatools.parser.java.v2.model.SourceToken;

class JavacLexicalComment extends JavacElement<Tree, JavacElement> 
                          implements SourceLexicalComment {
        
    private SourceToken token;
    
    JavacLexicalComment(SourceToken token, 
                        JavacElement parent,
                        int startOffset, int endOffset) {
        // A null tree is passed to the superclass because the comment exists only as a token.
        super(null,parent);
        this.token = token;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    @Override
    protected List<SourceElement> getChildrenImpl() {
        return Collections.emptyList();
    }

    @Override
    public JavaElement getCompiledObject() {
        return this;
    }

    @Override
    public int getElementKind() {
        return 1;
    }

    @Override
    public int getSymbolKind() {
        return 77;
    }

    @Override
    public int getModifiers() {
        return 0;
    }

    public boolean isFinal() {
        return false;
    }

    public boolean getStartsNewline() {
        return false;
    }

    public void setStartsNewline(boolean shouldStartNewline) {
        throw new UnsupportedOperationException();
    }

    public int getTokenValue() {
        return token.getTokenValue();
    }

    public void setText(String text) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getStartOffset() {
        return token.getTokenStart();
    }

    @Override
    public int getEndOffset() {
        return token.getTokenEnd();
    }
}
