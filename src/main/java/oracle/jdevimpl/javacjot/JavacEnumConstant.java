/*
 * Presents one constant of a Java enum, parsed by javac as a VariableTree, as a read-only
 * source-model element. The initializer that javac attaches to the constant is inspected to expose
 * the constructor arguments, an anonymous class body and the resolved constructor. The name is
 * found by scanning the constant's own tokens. getChildrenImpl assembles the child list from the
 * private Impl lookups, and the public getters read children back through the inherited getChild
 * with byte keys. The argument and body lookups set the found element's parent to this constant
 * before handing it out.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.VariableTree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.model.JavaField;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceEnumConstant;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.javatools.parser.java.v2.model.SourceVariableDeclaration;
import oracle.javatools.parser.java.v2.model.doc.SourceDocComment;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceListExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceNewClassExpression;

/**
 * Represents an enum constant, such as the "A" in "ENUM {A, B, C}".
 */
class JavacEnumConstant extends JavacMemberVariable<VariableTree, JavacClassBody> implements SourceEnumConstant {

    JavacEnumConstant(VariableTree tree, JavacClassBody parent) {
        super(tree, parent);
    }

    // ----------------------------------------------------------------------
    // Implementation of JavaElement
    // ----------------------------------------------------------------------

    public int getSymbolKind() {
        return 7;
    }

    // ----------------------------------------------------------------------
    // Implementation of SourceElement
    // ----------------------------------------------------------------------

    @Override
    protected List<SourceElement> getChildrenImpl() {
        // Children are ordered doc comment, annotations, name, argument list, anonymous class.
        // Each optional part is left out when its lookup returns null, so a bare constant such as
        // A may contribute only its name.
        List<SourceElement> children = new ArrayList<SourceElement>();
        List<SourceAnnotation> annotations = getSourceAnnotationsImpl();
        // getDocCommentImpl takes the annotation list as input, so the annotations must be fetched
        // before the doc comment.
        SourceDocComment comment = getDocCommentImpl(annotations);
        if (comment != null) {
            children.add(comment);
        }
        children.addAll(annotations);
        SourceName name = getNameElementImpl();
        if (name != null) {
            children.add(name);
        }
        SourceListExpression arguments = getArgumentsImpl();
        if (arguments != null) {
            children.add(arguments);
        }
        SourceClass anonymousClass = getAnonymousClassImpl();
        if (anonymousClass != null) {
            children.add(anonymousClass);
        }
        return children;
    }

    // ----------------------------------------------------------------------
    // Implementation of SourceEnumConstant
    // ----------------------------------------------------------------------

    public boolean isEnumConstant() {
        return true;
    }

    /**
     * Uses the raw initializer from the superclass rather than getInitializer, so a constant
     * written A(1) with no body still resolves its constructor. With no initializer at all, as for
     * a bare A, the result is null. The resolved object is cast to JavaMethod.
     */
    @Override
    public JavaMethod getResolvedConstructor() {
        SourceExpression init = super.getInitializerImpl();
        if (init != null) {
            return (JavaMethod) init.getResolvedObject();
        }
        return null;
    }

    /**
     * Looked up among the children through the inherited getChild with a byte key, not recomputed
     * from the tree here.
     */
    public SourceListExpression getArguments() {
        return (SourceListExpression) getChild((byte) 55);
    }
    
    private SourceListExpression getArgumentsImpl() {
        SourceExpression init = super.getInitializerImpl();
        // Only an initializer whose operator code is 40 is treated as a SourceNewClassExpression;
        // any other initializer yields no arguments.
        if (init != null && init.getOperatorCode() == 40) {
            SourceNewClassExpression newClass = (SourceNewClassExpression) init;
            JavacListExpression argumentList = (JavacListExpression) newClass.getArgumentList();
            // An empty argument list counts as none, so A() and A both produce no argument child.
            if (argumentList.getOperandCount() > 0) {
                // The list must be a JavacListExpression for the cast above to succeed, and its
                // parent is set to this constant before it is returned.
                argumentList.setParent(this);
                return argumentList;
            }
        }
        return null;
    }

    /**
     * The model is read-only here; every call throws UnsupportedOperationException.
     */
    public void setArguments(SourceListExpression arguments) {
        throw new UnsupportedOperationException();
    }

    public SourceClass getAnonymousClass() {
        return (SourceClass) getChild((byte) 3);
    }
    
    private SourceClass getAnonymousClassImpl() {
        SourceExpression init = super.getInitializerImpl();
        if (init != null && init.getOperatorCode() == 40) {
            SourceNewClassExpression newClass = (SourceNewClassExpression) init;
            SourceClass anonymousClass = newClass.getAnonymousClass();
            // The body's parent is set to this constant, the same reparenting that is done for the
            // argument list.
            if (anonymousClass != null) {
                ((JavacElement) anonymousClass).setParent(this);
                return anonymousClass;
            }
        }
        return null;
    }

    public void setAnonymousClass(SourceClass anonymousClass) {
        throw new UnsupportedOperationException();
    }

    // ----------------------------------------------------------------------
    // Overrides of JavacMember
    // ----------------------------------------------------------------------

    @Override
    public String getUniqueIdentifier() {
        // Identifies the constant the same way a field is identified, by passing it to
        // CommonUtilities as a JavaField.
        return CommonUtilities.getUniqueIdentifier((JavaField) this);
    }

    @Override
    public SourceVariableDeclaration getOwningDeclaration() {
        // There is no declaration that contains this statement.
        return null;
    }

    // ----------------------------------------------------------------------
    // Overrides of JavacVariable
    // ----------------------------------------------------------------------

    /**
     * @return the name element for this enum constant.
     */
    @Override
    public SourceName getNameElement() {
        return (SourceName) getChild((byte) 20);
    }

    /**
     * Locates the name by scanning the tokens of this constant for the
     * first identifier.
     * @return the name token
     */
    @Override
    protected SourceName getNameElementImpl() {
        // The token range runs from the tree's start offset to its end offset in the file. The
        // first token whose value is 4 supplies the bounds of the name, while its text comes from
        // the tree's name rather than the token. If the range is empty or no token matches, there
        // is no name element.
        final JavacFile javacFile = getJavacFile();
        final List<SourceToken> tokens = this.getTokens(javacFile.getStartOffset(getTree()),
                                                        javacFile.getEndOffset(getTree()));
        if (tokens.isEmpty()) {
            return null;
        }
        for (int x = 0; x < tokens.size(); x++) {
            SourceToken token = tokens.get(x);
            if (token.getTokenValue() == 4) {
                return new JavacName(getTree().getName(), this,
                    token.getTokenStart(), token.getTokenEnd());
            }
        }
        return null;
    }

    /**
     * Unlike getInitializerImpl, this returns the new-class expression only when it carries an
     * anonymous class body. For A(1) it returns null, so arguments alone never surface as an
     * initializer here.
     */
    @Override
    public SourceExpression getInitializer() {
        SourceExpression init = super.getInitializerImpl();
        if (init != null && init.getOperatorCode() == 40) {
            SourceNewClassExpression newClass = (SourceNewClassExpression) init;
            if (newClass.getAnonymousClass() == null) {
                // No anonymous class, return null.
                return null;
            }
            // An enum constant with an anonymous class
            return newClass;
        }
        // If the parser encounters an enum constant such as "ENUM {A, B;}",
        // there will be no initializer.
        return null;
    }

    /**
     * Returns null, as there is no source type for an enum constant.
     */
    @Override
    public SourceTypeReference getSourceType() {
        return null;
    }

    // ----------------------------------------------------------------------
    // JavaMember methods.
    // ----------------------------------------------------------------------

    @Override
    public Object getConstantValue() {
        // The constant object itself serves as its constant value; nothing is computed.
        return this;
    }

    @Override
    public SourceEnumConstant getSourceElement() {
        return this;
    }

}
