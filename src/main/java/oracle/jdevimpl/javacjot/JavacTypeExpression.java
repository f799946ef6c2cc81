package oracle.jdevimpl.javacjot;

import com.sun.source.tree.Tree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.javatools.parser.java.v2.model.expression.SourceTypeExpression;

/**
 * Native implementation of the SourceTypeExpression
 * interface.
 */
class JavacTypeExpression extends JavacExpression<Tree, JavacElement>
                           implements SourceTypeExpression {
    /**
     * Construct a JavacTypeExpression with the specified Tree and
     * specified parent element.
     * @param tree The Tree for this expression.
     * @param parent The parent element for this expression.
     */
    JavacTypeExpression(Tree tree, JavacElement parent) {
        super(tree, 54, parent);
    }


    /**
     * Returns the symbol kind of this expression.
     * @return The symbol kind of this expression.
     */
    @Override
    public int getSymbolKind() {
        return 62;
    }

    /**
     * Returns the children of this element.  The only child will be the type reference.
     * @return The children of this element.
     */
    @Override
    protected List<SourceElement> getChildrenImpl() {
        List<SourceElement> children = new ArrayList<SourceElement>();
        // Exactly one child, built from this expression's own tree.
        children.add(new JavacTypeReference(getTree(), this));
        return children;
    }


    /**
     * Returns the type reference of this expression.
     * @return The type reference of this expression.
     */
    public SourceTypeReference getSourceType() {
        // Relies on getChildrenImpl always producing the type reference as the only child, so
        // index 0 is always present.
        return (SourceTypeReference) getChildren().get(0);
    }


    /**
     * This is not supported.
     * @throws UnsupportedOperationException
     */
    public void setSourceType(SourceTypeReference sourceType) {
        throw new UnsupportedOperationException();
    }
}
