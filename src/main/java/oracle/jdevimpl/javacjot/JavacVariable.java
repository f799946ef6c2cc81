/*
 * Base for variable declarations backed by a javac VariableTree. The name, type, initializer,
 * modifiers and annotations are all read from that tree, and every setter throws
 * UnsupportedOperationException, so the model is read-only. Getters such as getInitializer and
 * getNameElement look children up by kind, while the Impl methods build fresh elements from the
 * tree. The constant value comes from the javac element, not from evaluating the initializer.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.AnnotationTree;
import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.VariableTree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.lang.model.element.Element;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.Name;
import javax.lang.model.element.VariableElement;

import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.model.JavaAnnotation;
import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.javatools.parser.java.v2.model.SourceVariable;
import oracle.javatools.parser.java.v2.model.SourceVariableDeclaration;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;

abstract class JavacVariable<T extends VariableTree, J extends JavacElement> extends JavacHasModifiers<T, J> implements SourceVariable {

    JavacVariable(T var, J parent) {
        super(var, parent);
    }

    @Override
    protected List<? extends AnnotationTree> getAnnotationTrees() {
        return getTree().getModifiers().getAnnotations();
    }

    public SourceExpression getInitializer() {
        return (SourceExpression) getChild((byte) 90);
    }

    /**
     * Builds a new expression on each call; it returns null for a declaration without an
     * initializer, such as int x;.
     */
    protected SourceExpression getInitializerImpl() {
        ExpressionTree init = getTree().getInitializer();
        if (init != null) {
            return JavacExpression.createExpression(init, this);
        }
        return null;
    }

    public void setInitializer(SourceExpression expr) {
        throw new UnsupportedOperationException();
    }

    /**
     * The parent is returned only for two symbol kinds, and the cast relies on parents of those
     * kinds implementing SourceVariableDeclaration; any other parent gives null.
     */
    public SourceVariableDeclaration getOwningDeclaration() {
        SourceElement parent = getParent();
        int kind = parent.getSymbolKind();
        if (kind != 9 && kind != 18) {
            return null;
        }
        return (SourceVariableDeclaration) parent;
    }

    public void separateSelf() {
    }

    public SourceName getNameElement() {
        return (SourceName) getChild((byte) 20);
    }

    protected SourceName getNameElementImpl() {
        ExpressionTree nameExpression = getNameExpression();
        if (nameExpression != null) {
            return new JavacName(nameExpression, this);
        }
        Name name = getTree().getName();
        if (name == null) {
            return null;
        }
        // The initializer is built only to read its start offset, which bounds the name search.
        // Without an initializer, the bound is the end of the variable.
        SourceExpression init = getInitializerImpl();
        int end;
        if (init != null) {
            end = init.getStartOffset();
        } else {
            end = getEndOffset();
        }
        // The search runs over the tokens of the whole variable, from the last one backward.
        List<SourceToken> tokens = getTokens();
        if (tokens.isEmpty()) {
            return null;
        }
        // The name is the last identifier before the initializer
        for (int x = tokens.size() - 1; x >= 0; x--) {
            SourceToken token = tokens.get(x);
            // The first token found from the end that is of kind 4 and ends at or before the bound
            // is taken as the name. The bound keeps out any identifier inside the initializer,
            // such as b in int a = b;.
            if (token.getTokenEnd() <= end && token.getTokenValue() == 4) {
                return new JavacName(getTree().getName(), this,
                        token.getTokenStart(), token.getTokenEnd());
            }
        }
        // No token of kind 4 lies before the bound.
        return null;
    }

    private ExpressionTree getNameExpression() {
        return null;
    }

    public void setNameElement(SourceName name) {
        throw new UnsupportedOperationException();
    }

    public String getName() {
        // This reads the javac name directly, so it still works when getNameElement finds no
        // matching token.
        Name name = getTree().getName();
        if (name != null) {
            return name.toString();
        }
        return ""; // never null
    }

    public void setName(String name) {
        throw new UnsupportedOperationException();
    }

    public SourceTypeReference getSourceType() {
        // A new type reference is made on each call instead of being looked up among the children;
        // the result is null when the tree carries no type.
        Tree type = getTree().getType();
        if (type == null) {
            return null;
        }
        return new JavacTypeReference(type, this);
    }

    public void setSourceType(SourceTypeReference type) {
        throw new UnsupportedOperationException();
    }

    public boolean isVarargs() {
        // for a variable in a variable declaration, this isn't true.
        return false;
    }

    public Object getConstantValue() {
        // javac's constant of a final variable with a constant initializer, in the variable's type
        // (JLS 4.12.4, 5.2).
        Element element = getElement();
        return element instanceof VariableElement ? ((VariableElement) element).getConstantValue() : null;
    }

    public Collection<JavaAnnotation> getDeclaredAnnotations() {
        // Both annotation views return a new list copied from the source annotations, so a caller
        // can change the result without touching this element.
        return new ArrayList<JavaAnnotation>(getSourceAnnotations());
    }

    public Collection<JavaAnnotation> getAnnotations() {
        return new ArrayList<JavaAnnotation>(getSourceAnnotations());
    }

    public JavaAnnotation getDeclaredAnnotation(JavaType annotationType) {
        return CommonUtilities.getDeclaredAnnotation(this, annotationType);
    }

    /**
     * There is no inherited lookup: the annotation is only searched among those written on this
     * declaration.
     */
    public JavaAnnotation getAnnotation(JavaType annotationType) {
        return getDeclaredAnnotation(annotationType);
    }

    protected boolean hasModifier(Modifier modifier) {
        return getTree().getModifiers().getFlags().contains(modifier);
    }

    public int getModifiers() {
        // The modifier flags of the tree are turned into an int bit set, which isFinal tests
        // against the reflection FINAL bit.
        return JavacHasModifiers.getModifiers(getTree().getModifiers());
    }

    public boolean isFinal() {
        return (getModifiers() & java.lang.reflect.Modifier.FINAL) != 0;
    }

    public JavaHasType getCompiledObject() {
        return this;
    }
}
