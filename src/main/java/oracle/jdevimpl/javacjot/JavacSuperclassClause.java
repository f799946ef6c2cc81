/*
 * Models the superclass clause of a class declaration, with the superclass type as a
 * JavacTypeReference built from the same tree. Its start offset comes from scanning the parent
 * class's tokens for the first token valued 110 outside any nesting, falling back to the tree's
 * own start, and is cached once computed. The setters are not supported.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.Tree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceSuperclassClause;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;

class JavacSuperclassClause extends JavacElement<Tree, JavacClass>
        implements SourceSuperclassClause {
    JavacSuperclassClause(Tree tree, JavacClass parent) {
        super(tree, parent);
    }

    @Override
    public int getSymbolKind() {
        return 22;
    }

    @Override
    protected List<SourceElement> getChildrenImpl() {
        List<SourceElement> children = new ArrayList<SourceElement>();
        children.add(new JavacTypeReference(getTree(),this));
        return children;
    }

    @Override
    public int getElementKind() {
        return 0;
    }

    public SourceTypeReference getSourceSuperclass() {
        return (SourceTypeReference) getChild((byte) 27);
    }

    public void setSourceSuperclass(SourceTypeReference superclass) {
        throw new UnsupportedOperationException();
    }

    /**
     * Builds a new JavacTypeReference on every call rather than returning the stored child that
     * getSourceSuperclass reads.
     */
    public SourceTypeReference getSourceType() {
        //Can't really be anything else in Java
        return new JavacTypeReference(getTree(),this);
    }

    public void setSourceType(SourceTypeReference type) {
        throw new UnsupportedOperationException();
    }

    @Override
    public JavaElement getCompiledObject() {
        return this;
    }

    @Override
    public int getModifiers() {
        return 0;
    }

    public boolean isFinal() {
        return false;
    }

    @Override
    public int getStartOffset() {
        if(startOffset < -10 ){
            startOffset = getStartOffsetImpl();
        }
        return startOffset;
    }
    
    private int getStartOffsetImpl(){
        //OPTIMIZE Grab start offset from the type decl
        int startOffset = super.getStartOffset();
        List<SourceToken> tokens = getParent().getTokens();
        SourceToken token;
        int depth = 0;
        short value;
        //Only accept the keyword token outside of any nesting
        for (int x = 0; x < tokens.size(); x++) {
            token = tokens.get(x);   
            value = token.getTokenValue();
            if(value == 58) {
                depth++;
            } else if(value == 46){
                depth--;                
            } else if(depth > 0) {
                continue;
            } else if(token.getTokenValue() == 110){
                return token.getTokenStart();
            }
        }
        return startOffset;
    }
}
