package oracle.jdevimpl.javacjot;

import com.sun.source.tree.Tree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceLocalVariableDeclaration;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.SourceTryResourcesElement;
import oracle.javatools.parser.java.v2.model.SourceTryResourcesList;

/**
 * Element for the resource list of a try statement. It has no tree of its own: offsets come from
 * the parent try statement's tokens, and children come from the resource trees.
 */
class JavacTryResourcesList extends JavacElement<Tree, JavacTryStatement> 
                         implements SourceTryResourcesList {

    private List<? extends Tree> variables;

    JavacTryResourcesList(List<? extends Tree> variables, JavacTryStatement parent) {
        super(null, parent);
        this.variables = variables;
    }

    /**
     * Returns a token value which specifies the subclass -
     * see "SYMBOL_" constants defined in "SourceElement".
     * @return The token value specifying the subclass.
     */
    @Override
    public int getSymbolKind() {
        return 30;
    }

    /**
     * Returns the character offset from the start of the
     * compilation unit to the start of the text covered
     * by this element.
     * @return The element's start offset.
     */
    @Override
    public int getStartOffset() {
        if (this.startOffset < -10) {
            // Set before scanning so that a failed search caches -1 instead of repeating. The
            // parent adds this element as a child only when the start found here is positive.
            this.startOffset = -1;
            List<SourceToken> tokens = getParent().getTokens();
            for (int x = 0; x < tokens.size(); x++) {
                SourceToken token = tokens.get(x);
                short value = token.getTokenValue();
                if (value == 55) {
                    this.startOffset = token.getTokenStart();
                    break;
                } else if (value == 49) {
                    break;
                }
            }
        }
        return this.startOffset;
    }
/**
     * Returns the character offset from the start of the
     * compilation unit to the end of the text covered
     * by this element.
     * @return The element's end offset.
     */
    @Override
    public int getEndOffset() {
        if (this.endOffset < -10) {
            // Same caching as the start. The end is the token 72 that closes the first 55, found
            // before any 49 outside it (the try block), otherwise -1.
            this.endOffset = -1;
            int depth = 0;
            List<SourceToken> tokens = getParent().getTokens();
            for (int x = 0; x < tokens.size(); x++) {
                SourceToken token = tokens.get(x);
                short value = token.getTokenValue();
                if (value == 55) {
                    depth++;
                } else if (value == 72 && --depth == 0) {
                    this.endOffset = token.getTokenEnd();
                    break;
                } else if (value == 49 && depth == 0) {
                    break;
                }
            }
        }
        return this.endOffset;
    }

    /**
     * Returns the children of this element.
     * @return The children of this element.
     */
    @Override
    protected List<SourceElement> getChildrenImpl() {
        // Children are the local variable declarations built from the resource trees, copied into
        // a new ArrayList.
        return new ArrayList<SourceElement>(JavacStatement.getLocalVariableDeclarations(this.variables, this));
    }


    /**
     * Returns a token value which specifies the subclass -
     * see "ELEMENT_" constants defined in "SourceElement".
     * @return The token value specifying the subclass.
     */
    @Override
    public int getElementKind() {
        return 0;
    }

    /**
     * Returns the source variable declarations for this variable list.
     * @return The source variable declarations for this variable list.
     */
    @Override
    public List<SourceLocalVariableDeclaration> getResourceVariables(){
        return getChildren((byte) 18);
    }

    /**
     * Returns this.
     * @return this.
     */
    @Override
    public JavaElement getCompiledObject() {
        return this;
    }


    /**
     * Returns 0
     * @return 0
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

    /**
     * Returns the resource elements declared by this list.
     * @return The resource elements declared by this list.
     */    
    @Override
    public List<SourceTryResourcesElement> getTryResourcesElements(){
        // Filter 98 matches the resource declarations, the same kind 18 children that
        // getResourceVariables returns.
        return getChildren((byte) 98);
    }
}
