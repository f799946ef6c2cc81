/*
 * Models a block of statements as a list of source elements, built either from a javac BlockTree
 * or, when the tree is null, from a bare statement list handed over by a JavacBlockStatement. The
 * children are built in getCodeElementsImpl, which walks the statements in order. It merges runs
 * of variable trees into local variable declarations and wraps classes, case labels and other
 * statements. While doing so it fills the local class and local variable lists, which is why the
 * accessors for those lists call getChildren first. Start and end offsets are worked out once and
 * then cached in the inherited fields.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.BlockTree;
import com.sun.source.tree.CaseTree;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.ModifiersTree;
import com.sun.source.tree.StatementTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.VariableTree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.SourceBlock;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceClassInitializer;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceLocalVariable;
import oracle.javatools.parser.java.v2.model.SourceLocalVariableDeclaration;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.SourceVariable;

class JavacBlock extends JavacElement<BlockTree, JavacElement> implements SourceBlock 
{
  JavacBlock(final BlockTree tree, final JavacElement parent)
  {
    super(tree, parent);
  }

  /**
   * List mode: there is no tree, so the offsets and the statements come from the owning
   * JavacBlockStatement instead of from javac positions.
   */
  JavacBlock(final List<? extends Tree> statements,
             final JavacBlockStatement parent)
  {
    super(null, parent);
    _statements = statements;
  }

    @Override
    public int getSymbolKind() {
        return 2;
    }

    @Override
    public int getStartOffset() {
        // A value below -10 means the offset has not been worked out yet. The result is stored so
        // later calls skip the token scan.
        if(startOffset < -10) {
            startOffset = getStartOffsetImpl();
        }
        return startOffset;
    }

    private int getStartOffsetImpl() {
        if(getTree() != null) {
            final int startOffset = super.getStartOffset();
            // The kind check comes before the cast, so the parent is cast to
            // SourceClassInitializer only when its symbol kind is 5. For a static initializer the
            // start moves forward to the first token with value 49 found between the tree's start
            // and end offsets.
            if(getParent().getSymbolKind() == 5 && 
                ((SourceClassInitializer)getParent()).isStatic())
            {
                final List<SourceToken> tokens =
                    getTokens(startOffset, getEndOffset());
                for(SourceToken token : tokens) {
                    if(token.getTokenValue() == 49) {
                        return token.getTokenStart();
                    }
                }
            }
            return startOffset;
        } else if(_statements != null) {
            // Without a tree the block covers exactly the range of its parent block statement. If
            // neither a tree nor a list is present, the offset is -1.
            return ((JavacBlockStatement)getParent()).getStartOffset();
        }
        return -1;
    }

    @Override
    public int getEndOffset() {
        if(endOffset < -10) {
            endOffset = getEndOffsetImpl();
        }
        return endOffset;
    }

    private int getEndOffsetImpl() {
        if(getTree() != null) {
          return super.getEndOffset();
        } else if(_statements != null) {
          return getParent().getEndOffset();
        }
        return -1;
    }

    @Override
    protected List<SourceElement> getChildrenImpl() {
        return getCodeElementsImpl();
    }

    @Override
    public int getElementKind() {
        return 0;
    }

    public List<SourceElement> getCodeElements() {
        return getChildren();
    }

    private List<SourceElement> getCodeElementsImpl() {
        final List<SourceElement> elements = new ArrayList<>();
        // Uses the list given in list mode, otherwise the BlockTree's own statements. A null list
        // yields no children.
        final List<? extends Tree> trees =
            (_statements==null?getTree().getStatements() : _statements);
        if (trees == null) return elements;
        // prevModifiers and prevVariables hold the pending run of variables. Consecutive variable
        // trees go into one declaration only while their ModifiersTree is the very same instance,
        // since they are compared by reference. For example, a(M), b(M), c(N) gives declaration
        // {a,b} when c arrives, and {c} in the final flush.
        ModifiersTree prevModifiers = null;
        List<VariableTree> prevVariables = new ArrayList<>();
        for (int x = 0; x < trees.size(); x++) {
            final Tree tree = trees.get(x);
            final Tree.Kind kind = tree.getKind();
            
            // Workaround for the "super()" statement not modeled as a Tree:
            // it is the first element and an ExpressionStatement with a startOffset <= 0
            // or endOffset <= 0
            if(x == 0 && getParent().getSymbolKind() == 6 && 
                kind == Tree.Kind.EXPRESSION_STATEMENT && 
                "super();".equals(tree.toString())) 
            {
                final JavacFile javacFile = getJavacFile();
                // A super(); that has positive javac offsets is kept as a normal statement.
                if(javacFile.getStartOffset(tree) <= 0 || javacFile.getEndOffset(tree) <= 0) {
                    continue;
                }
            }
            
            if (kind == Tree.Kind.VARIABLE) {
                final VariableTree variableTree = (VariableTree)tree;
                final ModifiersTree modifiers = variableTree.getModifiers();
                if (prevModifiers == null)
                    prevModifiers = modifiers;
                else if (prevModifiers != modifiers) {
                    final JavacLocalVariableDeclaration decl = new JavacLocalVariableDeclaration(prevVariables, this);
                    addLocalDecl(decl);
                    elements.add(decl);
                    prevModifiers = modifiers;
                    prevVariables = new ArrayList<VariableTree>();
                }
                prevVariables.add(variableTree);
                // A variable with null modifiers is emitted at once as its own declaration.
                // Resetting prevModifiers to null lets the next variable start a new run.
                if (modifiers == null) {
                    final JavacLocalVariableDeclaration decl = new JavacLocalVariableDeclaration(prevVariables, this);
                    addLocalDecl(decl);
                    elements.add(decl);
                    prevModifiers = modifiers;
                    prevVariables = new ArrayList<VariableTree>();
                }
            } else {
                // Any non-variable tree first flushes the pending run, so declarations keep their
                // source order among the statements.
                if (prevModifiers != null) {
                    final JavacLocalVariableDeclaration decl = new JavacLocalVariableDeclaration(prevVariables, this);
                    addLocalDecl(decl);
                    elements.add(decl);
                    prevModifiers = null;
                    prevVariables = new ArrayList<VariableTree>();
                }
                // Class trees are checked before the general StatementTree case. Trees matching
                // none of the branches produce no element.
                if (tree instanceof ClassTree) {
                    final JavacClass localClass = new JavacClass((ClassTree)tree, this);
                    _localClasses.add(localClass);
                    elements.add(localClass);
                } else if (kind == Tree.Kind.CASE) {
                    elements.add(new JavacSwitchLabel((CaseTree)tree, this));
                } else if(tree instanceof StatementTree) {
                    elements.add(JavacStatement.createStatement((StatementTree)tree, this));
                }
            }
        }
        // Flushes a run of variables that reaches the end of the statement list.
        if (prevModifiers != null) {
            final JavacLocalVariableDeclaration decl = new JavacLocalVariableDeclaration(prevVariables, this);
            addLocalDecl(decl);
            elements.add(decl);
        }
        return elements;
    }

    @Override
    public List<SourceClass> getLocalClasses() {
        // The local class list is filled only while children are built, so getChildren is called
        // before it is returned.
        getChildren();
        return _localClasses;
    }

    @Override
    public Collection<SourceLocalVariable> getLocalVariables() {
        getChildren();
        return _localVariables;
    }

    private void addLocalDecl(final SourceLocalVariableDeclaration localDecl) {
        // Each variable of the declaration is cast to SourceLocalVariable.
        for (final SourceVariable variable : localDecl.getVariables()) {
            _localVariables.add((SourceLocalVariable)variable);
        }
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

    private List<? extends Tree> _statements;
    private List<SourceClass> _localClasses = new ArrayList<>();
    private List<SourceLocalVariable> _localVariables =
        new ArrayList<>();
}
