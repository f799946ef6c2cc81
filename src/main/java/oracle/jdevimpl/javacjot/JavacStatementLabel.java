/*
 * Represents a statement label as its own element whose parent is the labeled statement;
 * createStatement builds it that way. Its single child, a JavacName, sits at the first token
 * valued 4 among the label's tokens. Its end offset comes from the parent statement's tokens, and
 * renaming is not supported.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.LabeledStatementTree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.statement.SourceStatementLabel;

class JavacStatementLabel extends JavacElement<LabeledStatementTree, JavacStatement>
        implements SourceStatementLabel {

    JavacStatementLabel(LabeledStatementTree tree, JavacStatement parent) {
        super(tree, parent);
    }

    @Override
    public int getSymbolKind() {
        return 16;
    }

    @Override
    protected List<SourceElement> getChildrenImpl() {
        // Holds at most one child: the name element, or nothing when no token valued 4 is found.
        List<SourceElement> children = new ArrayList<SourceElement>(1);
        //OPTIMIZE Lazy load childrens
        SourceName name = getNameElementImpl();
        if(name != null){
            children.add(name);
        }
        return children;
    }

    @Override
    public int getElementKind() {
        return 16;
    }

    public SourceName getNameElement() {
        // Reads the name from the children by kind 20 rather than building a new JavacName.
        return (SourceName) getChild((byte) 20);
    }

    @Override
    public int getEndOffset() {
        // While unset (below -10), the end is the end of the first token valued 38 among the
        // parent statement's tokens. This value is returned without being stored, so each call
        // rescans, and with no such token the unset value is returned.
        if (endOffset < -10) {
            List<SourceToken> tokens = getParent().getTokens();
            if (!tokens.isEmpty()) {
                SourceToken token;
                for (int x = 0; x < tokens.size(); x++) {
                    token = tokens.get(x);
                    if (token.getTokenValue() == 38) {
                        return token.getTokenEnd();
                    }
                }
            }
        }
        return endOffset;
    }
    
    private SourceName getNameElementImpl() {
        //OPTIMIZE lazy load symbol name
        List<SourceToken> tokens = getTokens();
        if(tokens.isEmpty()) {
          return null;
        }
        
        SourceToken token;
        for(int x =0; x < tokens.size(); x++){
          token = tokens.get(x);
          if(token.getTokenValue() == 4){
            // The name spans only the matched token, and its text comes from the tree's label
            // rather than from the token.
            return new JavacName(getTree().getLabel(), this, token.getTokenStart(), token.getTokenEnd());
          }
        }        
        return null;
    }

    public void setNameElement(SourceName name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getName() {
        return getTree().getLabel().toString();
    }

    public void setName(String name) {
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
}
