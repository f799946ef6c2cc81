/*
 * Models a block used as a statement, whose children are its statement labels followed by one
 * JavacBlock. It either wraps a BlockTree or holds a raw statement list with offsets supplied by
 * its creator. In list mode the inner JavacBlock takes its range from this statement. Offsets
 * follow the same cache rule as JavacBlock: values below -10 are computed once.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.BlockTree;
import com.sun.source.tree.Tree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.SourceBlock;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.statement.SourceBlockStatement;

class JavacBlockStatement extends JavacStatement<BlockTree, JavacElement> 
    implements SourceBlockStatement 
{
  JavacBlockStatement(final BlockTree tree,
                      final JavacElement parent)
  {
    super(tree, parent);
  }

  /**
   * The offsets are stored directly, so the getters return them unchanged unless they are below
   * -10.
   */
  JavacBlockStatement(final List<? extends Tree> statements,
                      final JavacElement parent, final int startOffset, final int endOffset)
  {
    super(null, parent);
    _statements = statements;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
  }

    @Override
    public int getSymbolKind() {
        return 33;
    }

    @Override
    public int getStartOffset() {
        if(startOffset < -10) {
            if(getTree() != null) {
                startOffset = super.getStartOffset();
            } else {
                // With no tree and no usable stored offset, -1 is cached.
                startOffset = -1;
            }
        }
        return startOffset;
    }

    @Override
    public int getEndOffset() {
        if(endOffset < -10) {
            if(getTree() != null) {
                endOffset = super.getEndOffset();
            } else {
                endOffset = -1;
            }
        }
        return endOffset;
    }

    public SourceBlock getBlock() {
        // The byte 2 passed to getChild equals the symbol kind that JavacBlock reports.
        return (SourceBlock)getChild((byte) 2);
    }

    public void setBlock(final SourceBlock block) {
        // The model is read-only here, and any attempt to replace the block throws.
        throw new UnsupportedOperationException();
    }

    @Override
    protected List<SourceElement> getChildrenImpl() {
        final List<SourceElement> children = new ArrayList<>();
        children.addAll(getStatementLabels());
        // Labels come first, then the block. That block is built from the stored list in list
        // mode, otherwise from this statement's tree.
        if( _statements!= null ) {
            children.add(new JavacBlock(_statements, this));
        } else {
            children.add(new JavacBlock(getTree(), this));
        }
        return children;
    }

    @Override
    public short getStatementToken() {
        return 49;
    }
    
    private List<? extends Tree> _statements;
}
