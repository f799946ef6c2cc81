package oracle.jdevimpl.javacjot;

import com.sun.source.tree.BlockTree;
import com.sun.source.tree.CatchTree;
import com.sun.source.tree.TryTree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceCatchParameter;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceLocalVariableDeclaration;
import oracle.javatools.parser.java.v2.model.SourceTryResourcesElement;
import oracle.javatools.parser.java.v2.model.SourceTryResourcesList;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.javatools.parser.java.v2.model.SourceVariable;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.statement.SourceBlockStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceCatchClause;
import oracle.javatools.parser.java.v2.model.statement.SourceFinallyClause;
import oracle.javatools.parser.java.v2.model.statement.SourceStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceTryStatement;

/**
 * Native implementation of the SourceTryStatement interface.
 * This has optional resources & multiple catch clauses.  Optionally
 * may have a finally block.
 */
class JavacTryStatement extends JavacStatement<TryTree, JavacElement>
      implements SourceTryStatement {
    /**
     * Construct a JavacTryStatement for the specified TryTree and
     * specified parent JavacElement.
     * @param tree The TryTree.
     * @param parent The parent JavacElement.
     */
    JavacTryStatement(TryTree tree, JavacElement parent) {
        super(tree, parent);
    }

    /**
     * Returns the symbol kind of this statement.
     * @return The symbol kind of this statement.
     */
    @Override
    public int getSymbolKind() {
        return 48;
    }


    /**
     * Returns the element representing the resources declared in this
     * try statement if they exist, otherwise this returns null.
     * @return a resource list or null.
     */
    public SourceTryResourcesList getResourceVariablesList() {
        return getTryResourcesList();
    }


    /**
     * Returns all the resources declared in this try statement
     * @return all the resources declared in this try statement
     * or an empty list if no resources were declared
     */
    @Override
    public List<SourceLocalVariableDeclaration> getResourceVariables() {
        SourceTryResourcesList list = getResourceVariablesList();
        // Never returns null: a missing resource list gives an immutable empty list.
        return list != null ? list.getResourceVariables() : Collections.<SourceLocalVariableDeclaration>emptyList();
    }


    /**
     * Tests whether this try statement has resources declared.
     * @return true if there are resources declared, otherwise false.
     */
    @Override
    public boolean hasResourceVariables() {
        // Decided from the resource elements (kind 98), not from getResourceVariables (kind 18).
        return hasTryResourcesElements();
    }

    /**
     * @return A SourceTryResourcesList with the resource declarations, or null
     * if not declared.
     */
    public SourceTryResourcesList getTryResourcesList(){
        // Null when getChildrenImpl did not add a resource list, that is, when no token 55 was
        // found before a 49.
        return (SourceTryResourcesList) getChild((byte) 30);
    }


    /**
     * @return a read-only List<SourceTryResourcesElement> with the resource
     * declarations, or an empty list if not declared.
     */
    public List<SourceTryResourcesElement> getTryResourcesElements(){
        SourceTryResourcesList resourcesList = getTryResourcesList();
        // Collections.emptyList is immutable, so callers must not add to the result when there are
        // no resources.
        return resourcesList != null ? resourcesList.getTryResourcesElements() : Collections.<SourceTryResourcesElement>emptyList();
    }

    /**
     * Tests whether this try statement has resources declared.
     * @return true if there are resources declared, otherwise false.
     */
    public boolean hasTryResourcesElements() {
        return !getTryResourcesElements().isEmpty();
    }


    /**
     * Returns the SourceCatchClauses that form the catch
     * clauses of the try statement.  If there is no catch
     * clauses this will return an empty List.
     * @return The SourceCatchClauses that form the catch
     *         clauses of the try statement.
     */
    public List<SourceCatchClause> getCatchClauses() {
        return getChildren((byte) 35);
    }


    /**
     * Returns the SourceCatchClauses that form the catch
     * clauses of the try statement.  If there is no catch
     * clauses this will return an empty List.
     * @return The SourceCatchClauses that form the catch
     *         clauses of the try statement.
     */
    private List<SourceCatchClause> getCatchClausesImpl() {
        // One catch clause per CatchTree, in source order.
        List<? extends CatchTree> catches = getTree().getCatches();
        List<SourceCatchClause> clauses = new ArrayList<SourceCatchClause>(catches.size());
        for (CatchTree catchTree : catches) {
            clauses.add(new JavacCatchClause(catchTree, this));
        }
        return clauses;
    }


    /**
     * Returns the SourceFinallyClause that is the finally clause of the
     * try statement, assuming there is one.  If there is none, this will return
     * null.
     * @return The SourceFinallyClause that is the finally clause
     *         of the try statement or null.
     */
    public SourceFinallyClause getFinallyClause() {
        return (SourceFinallyClause) getChild((byte) 41);
    }


    /**
     * Returns the exception types that this try statement handles
     * by declaring in the catch clause(s).  The try statement may
     * handle none, one, or multiple exception types, depending
     * upon what is in the catch clause(s).
     * @return A List of JavaTypes for this try statement.
     */
    public List<JavaType> getCaughtExceptions() {
        // Types are collected in catch clause order. A clause whose variable is not a
        // SourceCatchParameter contributes nothing. Each type of a multi-type catch is added
        // separately, and types that do not resolve are dropped, so the list can be shorter than
        // the declared types. Duplicates are kept.
        List<JavaType> exceptions = new ArrayList<JavaType>();
        Iterator<SourceCatchClause> catches = getCatchClauses().iterator();
        while (catches.hasNext()) {
            SourceCatchClause catchStmt = catches.next();
            SourceVariable variableSym = catchStmt.getCatchVariable();
            if (variableSym instanceof SourceCatchParameter) {
                List<SourceTypeReference> typeRefs = ((SourceCatchParameter) variableSym).getSourceTypes();
                for (SourceTypeReference typeRef : typeRefs) {
                    JavaType caughtType = typeRef.getResolvedType();
                    if (caughtType != null) {
                        exceptions.add(caughtType);
                    }
                }
            }
        }
        return exceptions;
    }


     /**
      * Throws an UnsupportedOperationException.
      * @throws UnsupportedOperationException
      */
     public SourceExpression getControlExpression() {
        // A try statement has no control expression.
        throw new UnsupportedOperationException();
    }


    /**
     * Returns the block of the try statement.
     * @return The block of the try statement.
     */
    public SourceStatement getPrimaryClause() {
        return (SourceBlockStatement) getChild((byte) 33);
    }


    /**
     * Returns the finally clause of the try statement.
     * @return The finally clause of the try statement.
     */
    public SourceStatement getEndClause() {
        return getFinallyClause();
    }

    // Implement JavacStatement


    /**
     * Returns the labels, the resources (if any), the try block, the catch
     * clauses (if any) and the finally clause (if any).
     * @return The children of this statement.
     */
    @Override
    protected List<SourceElement> getChildrenImpl() {
        // Children are added in source order: labels, resources, try block, catch clauses, finally
        // block.
        List<SourceElement> children = new ArrayList<SourceElement>();
        children.addAll(getStatementLabels());
        // The resource list is built on every call and kept only when its start offset is
        // positive. A start of -1 (no token 55 before a 49) leaves the try without a resources
        // child.
        SourceTryResourcesList resources = new JavacTryResourcesList(getTree().getResources(), this);
        if (resources.getStartOffset() > 0){
            children.add(resources);
        }
        BlockTree block = getTree().getBlock();
        if (block != null) {
            children.add(new JavacBlockStatement(block, this));
        }
        children.addAll(getCatchClausesImpl());
        // The block variable is reused for the finally block. Null means there is no finally
        // clause.
        block = getTree().getFinallyBlock();
        if (block != null) {
            children.add(new JavacFinallyClause(block, this));
        }
        return children;
    }

    /**
     * Returns the statement token.
     * @return The statement token.
     */
    @Override
    public short getStatementToken() {
        return 140;
    }
}
