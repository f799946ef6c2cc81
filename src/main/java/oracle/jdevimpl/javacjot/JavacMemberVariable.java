/*
 * Presents a javac VariableTree as a read-only field-like member. Modifiers and annotations come
 * from the tree's ModifiersTree. The children are a name element supplied by the subclass and the
 * initializer expression, and getInitializer reads back from those children. The resolved type is
 * computed lazily from the member's TypeMirror, or by attributing the type tree when no mirror is
 * known. The unresolved type falls back to the type tree's text when resolution fails. Every
 * setter throws.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.AnnotationTree;
import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.ModifiersTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.VariableTree;
import com.sun.source.util.TreePath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.lang.model.element.Element;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.TypeMirror;

import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.common.QuickUnresolvedType;
import oracle.javatools.parser.java.v2.model.JavaAnnotation;
import oracle.javatools.parser.java.v2.model.JavaField;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceMemberVariable;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.javatools.parser.java.v2.model.UnresolvedType;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;

abstract class JavacMemberVariable<T extends VariableTree, J extends JavacElement>
        extends JavacMember<T, J> implements SourceMemberVariable {    
    
    /**
     * Null means either not computed yet or not resolvable, so a type that cannot be resolved is
     * looked up again on every call.
     */
    private JavaType resolvedType;
    
    JavacMemberVariable(T tree, J parent) {
        super(tree, parent);
    }
    
    @Override
    protected List<? extends AnnotationTree> getAnnotationTrees() {
        return getTree().getModifiers().getAnnotations();
    }
    
    @Override
    ModifiersTree getModifiersTree() {
        return getTree().getModifiers();
    }
    
    @Override
    protected List<SourceElement> getChildrenImpl() {
        List<SourceElement> children = new ArrayList<SourceElement>();
        // The children are the name and then the initializer, and either is left out when null. So
        // for a field with no `= ...`, getInitializer finds no such child.
        SourceName name = getNameElementImpl();
        if (name != null) children.add(name);
        SourceExpression init = getInitializerImpl();
        if (init != null) children.add(init);
        return children;
    }
    
    protected abstract SourceName getNameElementImpl();
    
    @Override
    public int getElementKind() {
        return 5;
    }
    
    public boolean isEnumConstant() {
        return false;
    }
    
    @Override
    public String getName() {
        return getTree().getName().toString();
    }

    public Collection<JavaAnnotation> getAnnotations() {
        return getDeclaredAnnotations();
    }

    public JavaAnnotation getAnnotation(JavaType annotationType) {
        return getDeclaredAnnotation(annotationType);
    }
    
    public SourceExpression getInitializer() {
        return (SourceExpression) getChild((byte) 90);
    }
    
    protected SourceExpression getInitializerImpl() {
        ExpressionTree init = getTree().getInitializer();
        // The expression is wrapped with this member as its parent, so its offsets and lookups run
        // through this member's file.
        if (init != null) return JavacExpression.createExpression(init, this);
        return null;
    }
    
    public void setInitializer(SourceExpression expr) {
        throw new UnsupportedOperationException();
    }
    
    public void setNameElement(SourceName name) {
        throw new UnsupportedOperationException();
    }
    
    public void setName(String name) {
        throw new UnsupportedOperationException();
    }
    
    public SourceTypeReference getSourceType() {
        // Unlike getInitializer, this builds a new type reference on every call rather than
        // looking one up among the children.
        return new JavacTypeReference(getTree().getType(), this);
    }
    
    public void setSourceType(SourceTypeReference type) {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public boolean isVarargs() {
        return false;
    }
    
    public Object getConstantValue() {
        // javac's constant of a final field with a constant initializer, in the field's type
        // (JLS 4.12.4, 5.2).
        Element element = getElement();
        // When the element is null or is not a VariableElement, null is returned.
        return element instanceof VariableElement ? ((VariableElement) element).getConstantValue() : null;
    }
    
    @Override
    public String getDescriptor() {
        return CommonUtilities.getDescriptor((JavaField) this);
    }

    @Override
    public String getSignature() {
        return CommonUtilities.getSignature((JavaField) this);
    }
    
    public JavaField getFieldErasure() {
        return this;
    }
    
    /**
     * A no-op, and getFieldErasure likewise returns the member itself, so this view is already its
     * own erasure.
     */
    public void separateSelf() {}
    
    @Override
    public JavaType getResolvedType() {
        if (resolvedType == null) resolvedType = getResolvedTypeImpl();
        return resolvedType;
    }
    
    private JavaType getResolvedTypeImpl() {
        JavacFile javacFile = getJavacFile();
        TypeMirror typeMirror = getTypeMirror();
        // The mirror already known for the member is preferred. Otherwise the TreePath is extended
        // from this member's path to its type tree so the file can attribute that node alone. A
        // variable with no type tree yields null.
        if (typeMirror == null) {
            Tree typeTree = getTree().getType();
            if (typeTree == null) return null;
            typeMirror = javacFile.getTypeMirror(new TreePath(getTreePath(), typeTree));
        }
        return javacFile.getJavaType(typeMirror, this);
    }
    
    @Override
    public UnresolvedType getUnresolvedType() {
        JavaType type = getResolvedType();
        if (type != null) {
            return QuickUnresolvedType.createUnresolvedType(type);
        }
        // When resolution fails, the printed form of the type tree is used instead. For example,
        // `List<String> names;` gives an unresolved type built from "List<String>".
        Tree typeTree = getTree().getType();
        if (typeTree == null) return null;
        return QuickUnresolvedType.createUnresolvedType(typeTree.toString());
    }

    @Override
    public SourceMemberVariable getSourceElement() {
        return this;
    }
}
