/*
 * Wraps javac statement trees as source-model statements. createStatement maps each StatementTree
 * kind to its Javac* statement class and folds a labeled statement into a label element attached
 * to the inner statement. getLocalVariableDeclarations groups variable trees into declaration
 * elements. Every statement keeps a lazily created list of attached labels, which subclasses put
 * first among their children, and subclasses supply their keyword token through getStatementToken.
 * The start offset and the control-section bounds come from the element's tokens, and the start is
 * widened to cover any label.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.AssertTree;
import com.sun.source.tree.BlockTree;
import com.sun.source.tree.BreakTree;
import com.sun.source.tree.CatchTree;
import com.sun.source.tree.ContinueTree;
import com.sun.source.tree.DoWhileLoopTree;
import com.sun.source.tree.EmptyStatementTree;
import com.sun.source.tree.EnhancedForLoopTree;
import com.sun.source.tree.ExpressionStatementTree;
import com.sun.source.tree.ForLoopTree;
import com.sun.source.tree.IfTree;
import com.sun.source.tree.LabeledStatementTree;
import com.sun.source.tree.ModifiersTree;
import com.sun.source.tree.ReturnTree;
import com.sun.source.tree.StatementTree;
import com.sun.source.tree.SwitchTree;
import com.sun.source.tree.SynchronizedTree;
import com.sun.source.tree.ThrowTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.TryTree;
import com.sun.source.tree.VariableTree;
import com.sun.source.tree.WhileLoopTree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceLocalVariableDeclaration;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.statement.SourceStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceStatementLabel;

/**
 * Class representing any kind of Java statement, whether simple or complex.
 */
abstract class JavacStatement<T extends Tree, J extends JavacElement> extends JavacElement<T, J>
        implements SourceStatement {


    JavacStatement(T tree, J parent) {
        super(tree, parent);
    }

    /**
     * Chooses the wrapper by tree kind and passes it the given parent. Both for-loop kinds go to
     * JavacForStatement through its separate constructors, and a catch tree becomes a
     * JavacCatchClause.
     */
    static JavacStatement createStatement(StatementTree tree, JavacElement parent) {
        switch (tree.getKind()) {
        case ASSERT:
            return new JavacAssertStatement((AssertTree) tree, parent);
        case BLOCK:
            return new JavacBlockStatement((BlockTree) tree, parent);
        case BREAK:
            return new JavacBreakStatement((BreakTree) tree, parent);
        case CATCH:
            return new JavacCatchClause((CatchTree) tree, parent);
        case CONTINUE:
            return new JavacContinueStatement((ContinueTree) tree, parent);
        case DO_WHILE_LOOP:
            return new JavacDoStatement((DoWhileLoopTree) tree, parent);
        case EMPTY_STATEMENT:
            return new JavacEmptyStatement((EmptyStatementTree) tree, parent);
        case ENHANCED_FOR_LOOP:
            return new JavacForStatement((EnhancedForLoopTree) tree, parent);
        case EXPRESSION_STATEMENT:
            return new JavacExpressionStatement((ExpressionStatementTree) tree, parent);
        case FOR_LOOP:
            return new JavacForStatement((ForLoopTree) tree, parent);
        case IF:
            return new JavacIfStatement((IfTree) tree, parent);
        case LABELED_STATEMENT:
            //NOTE: A Javac label is actually attached to a statement, but in our model a Label is a
            //declaration body element.  So we create a Label element and then point to it from the real statement.
            LabeledStatementTree labeledTree = (LabeledStatementTree) tree;
            // The inner statement gets the original parent, so it takes the labeled tree's place.
            // Labels nest by recursion: for a: b: while (x) {} the inner call returns the while
            // statement with label b attached, then label a is added, so the labels end up in the
            // order b, a.
            JavacStatement stmt = createStatement(labeledTree.getStatement(), parent);
            JavacStatementLabel stmtLabel = new JavacStatementLabel(labeledTree, stmt); //Create label - label's parent is the statement
            stmt.addStatementLabel(stmtLabel); //Attach label to statement
            return stmt;
        case RETURN:
            return new JavacReturnStatement((ReturnTree) tree,parent);
        case SWITCH:
            return new JavacSwitchStatement((SwitchTree) tree,parent);
        case SYNCHRONIZED:
            return new JavacSynchStatement((SynchronizedTree)tree, parent);
        case THROW:
            return new JavacThrowStatement((ThrowTree) tree,parent);
        case TRY:
            return new JavacTryStatement((TryTree) tree,parent);
        case WHILE_LOOP:
            return new JavacWhileStatement((WhileLoopTree)tree,parent);
        default:
            // Any other kind fails the assertion when assertions are enabled and otherwise yields
            // null, so a caller can receive null.
            assert false;
            return null;
        }       
    }
    
    /**
     * Used to find local variable declarations among the given statements. Consecutive variables
     * sharing the same modifiers are grouped into one JavacLocalVariableDeclaration.
     * 
     * @param statements the statements to search through
     * @param parent the parent element for any variable decls found
     * @return the list of SourceLocalVariableDeclaration instances corresponding to the variables
     * declared in the given statements
     */
    static List<SourceLocalVariableDeclaration> getLocalVariableDeclarations(
            List<? extends Tree> statements, JavacElement parent) {
        // Scans once, keeping the current run of variables and the ModifiersTree they share. A run
        // is closed when a different ModifiersTree appears, when a non-variable statement appears,
        // or at the end. Example: var a and var b sharing modifiers M, then an expression, then
        // var c with modifiers N give two declarations, [a, b] and [c].
        List<SourceLocalVariableDeclaration> decls = new ArrayList<SourceLocalVariableDeclaration>();
        ModifiersTree prevModifiers = null;
        List<VariableTree> prevVariables = new ArrayList<VariableTree>();
        for (Tree stmt : statements) {
            if (stmt.getKind() == Tree.Kind.VARIABLE) {
                VariableTree variableTree = (VariableTree) stmt;
                ModifiersTree modifiers = variableTree.getModifiers();
                if (prevModifiers == null) {
                    prevModifiers = modifiers;
                } else if (prevModifiers != modifiers) {
                    decls.add(new JavacLocalVariableDeclaration(prevVariables,parent));
                    prevModifiers = modifiers;
                    // A new list is started instead of clearing the old one, so a list is never
                    // changed after it is passed to a declaration.
                    prevVariables = new ArrayList<VariableTree>();
                }
                prevVariables.add(variableTree);
                if (modifiers == null) {
                    //Null modifiers mean that this VariableTree should be treated as its own decl,
                    //so wrap it up now.
                    decls.add(new JavacLocalVariableDeclaration(prevVariables,parent));
                    prevModifiers = null;
                    prevVariables = new ArrayList<VariableTree>();
                }
            } else { //stmt is not a local var decl
                // prevModifiers is non-null exactly when a run is open, because a variable with
                // null modifiers is wrapped up at once.
                if (prevModifiers != null) {
                    decls.add(new JavacLocalVariableDeclaration(prevVariables,parent));
                    prevModifiers = null;
                    prevVariables = new ArrayList<VariableTree>();
                }
            }
        }
        //Wrap up any straggling var decl
        if (prevModifiers != null) {
            decls.add(new JavacLocalVariableDeclaration(prevVariables,parent));
        }
        return decls;
    }

    @Override
    public int getElementKind() {
        return 0;
    }

    /**
     * Token value of this statement's own keyword; the control-section scans below skip tokens
     * with this value.
     */
    public abstract short getStatementToken();

    /**
     * Stays null until the first label is added, so unlabeled statements carry no list;
     * createStatement adds labels while building a labeled statement.
     */
    List<SourceStatementLabel> labels;

    public List<SourceStatementLabel> getStatementLabels() {
        return labels == null ? Collections.<SourceStatementLabel>emptyList() : labels;
    }

    synchronized void addStatementLabel(SourceStatementLabel label) {
        if (labels == null) {
            labels = new ArrayList<SourceStatementLabel>();
        }
        labels.add(label);
    }

    public boolean isFinal() {
        return false;
    }

    @Override
    public int getModifiers() {
        return 0;
    }

    @Override
    public JavaElement getCompiledObject() {
        return this;
    }

    @Override
    public int getStartOffset() {
        // Values below -10 mean not yet computed. The result is the earliest of the tree's own
        // start and every non-negative label start, and it is then cached. For a loop at 120
        // labeled by a label starting at 110 it is 110.
        if(startOffset < -10 ){ 
            startOffset = super.getStartOffset();
            List<SourceStatementLabel> labels = getStatementLabels();
            for(SourceStatementLabel label : labels){
                int labelStartOffset = label.getStartOffset();
                if(labelStartOffset >= 0 && labelStartOffset < startOffset){
                    startOffset = labelStartOffset;
                }
            } 
        }
        return startOffset;
    }

    public int getControlSectionStart() {
        // Returns the start of the first token whose value is none of 5, 24, 25, 26 or the
        // statement's own keyword token, or -1 if every token is skipped.
        short stmtToken = getStatementToken();
        List<SourceToken> tokens = getTokens();
        for(SourceToken token : tokens){
            short value = token.getTokenValue();
            switch(value){
            case 5:
            case 24:
            case 25:
            case 26:
                continue;
            default:
                if(value != stmtToken){
                    return token.getTokenStart();
                }
            }
        }
        return -1;
    }

    public int getControlSectionEnd() {
        // The scan stops at the first child of kind 89, which is cast to JavacStatement, or at the
        // element's end when there is no such child. The result is the end of the last token
        // before that point not skipped by the same rule as getControlSectionStart, or -1 if none
        // qualifies.
        short stmtToken = getStatementToken();
        List<SourceElement> children = getChildren((byte) 89);
        JavacStatement clauseSym = (JavacStatement)(children.size() > 0 ? children.get(0) : null);
        int stop;
        if(clauseSym != null){
            stop = clauseSym.getStartOffset();
        } else {
            stop = getEndOffset();
        }
        
        List<SourceToken> tokens = getTokens();
        int end = -1;
        for(SourceToken token : tokens){
            if(token.getTokenStart() >= stop){
                break;
            }
            
            short value = token.getTokenValue();
            switch(value){
            case 5:
            case 24:
            case 25:
            case 26:
                continue;
            default:
                if(value != stmtToken){
                    end = token.getTokenEnd();
                }
            }
        }
        return end;
    }

}
