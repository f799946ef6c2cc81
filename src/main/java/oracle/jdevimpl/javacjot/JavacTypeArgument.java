package oracle.jdevimpl.javacjot;

import com.sun.source.tree.Tree;
import com.sun.source.tree.WildcardTree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceTypeArgument;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;

/**
 * Native implementation of the SourceTypeArgument
 * interface.
 */
class JavacTypeArgument extends JavacElement<Tree, JavacElement>
                        implements SourceTypeArgument {
    /**
     * Construct a JavacTypeArgument with the specified Tree
     * and parent JavacElement.
     * @param tree The JCTree for the JavacTypeArgument.
     * @param parent The parent JavacElement for this source element.
     */
    JavacTypeArgument(Tree tree, JavacElement parent) {
        super(tree, parent);
    }


    /**
     * Returns the symbol kind of this element.
     * @return The symbol kind of this element.
     */
    @Override
    public int getSymbolKind() {
        return 25;
    }

    /**
     * Returns the children of this element.
     * @return The children of this element.
     */
    @Override
    protected List<SourceElement> getChildrenImpl() {
        List<SourceElement> children = new ArrayList<SourceElement>();
        // An unbounded wildcard has no type reference, so it gets no children.
        SourceTypeReference typeRef = getSourceTypeImpl();
        if (typeRef != null) {
            children.add(typeRef);
        }
        return children;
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
     * Returns the bound of this type argument: 1 for an extends wildcard,
     * 2 for a super wildcard, 3 for an unbounded wildcard, otherwise 0.
     * @return The bound of this type argument.
     */
    public int getBound() {
        // Values 1 to 3 apply only to wildcards; a plain type argument gives 0.
        switch (getTree().getKind()) {
        case EXTENDS_WILDCARD:       return 1;
        case SUPER_WILDCARD:         return 2;
        case UNBOUNDED_WILDCARD:     return 3;
        default:                     return 0;
        }
    }


    /**
     * Return the type reference of this type argument.
     * @return The type reference of this type argument.
     */
    public SourceTypeReference getSourceType() {
        // Null for an unbounded wildcard, since no type reference child is added for it.
        return (SourceTypeReference) getChild((byte) 27);
    }

    /**
     * Return the type reference of this type argument.
     * @return The type reference of this type argument.
     */
    private SourceTypeReference getSourceTypeImpl() {
        // For a bounded wildcard the child is built from the bound, so for "? extends Number" it
        // covers Number rather than the whole wildcard. Any non-wildcard tree is itself the type.
        switch (getTree().getKind()) {
            case EXTENDS_WILDCARD:
            case SUPER_WILDCARD: {
                    WildcardTree tree = (WildcardTree) getTree();
                    return new JavacTypeReference(tree.getBound(), this);
                }
            case UNBOUNDED_WILDCARD: return null;
            default:                 return new JavacTypeReference(getTree(), this);
        }
    }
    
    
    /**
     * This is not supported.
     * @throws UnsupportedOperationException
     */
     public void setSourceType(SourceTypeReference sourceType) {
        throw new UnsupportedOperationException();
     }

    // Implement SourceArgument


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
