/*
 * Wraps all the javac variable trees of one local declaration, such as `int a, b = 2;`, as a
 * single read-only source-model declaration. The superclass gets no tree of its own, so offsets
 * and annotations are taken from the first or last variable tree instead. getChildrenImpl builds
 * the children: the annotations, then one shared type reference, then one JavacLocalVariable per
 * tree. getVariables and getSourceType pick from those children by kind, and the modifiers come
 * from the first variable.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.AnnotationTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.VariableTree;

import java.lang.reflect.Modifier;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceLocalVariableDeclaration;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.javatools.parser.java.v2.model.SourceVariable;

class JavacLocalVariableDeclaration extends JavacHasModifiers<Tree, JavacElement>
                                           implements SourceLocalVariableDeclaration {    
    /**
     * The variable trees in source order. The first one supplies annotations, type and modifiers,
     * and the last one supplies the end offset.
     */
    private List<VariableTree> locals;

    JavacLocalVariableDeclaration(List<VariableTree> locals, JavacElement parent) {
        // No single tree spans the whole declaration, so the superclass gets null and every lookup
        // goes through locals instead.
        super(null, parent);
        this.locals = locals;
    }
    
    @Override
    public int getSymbolKind() {
        return 18;
    }
    
    @Override
    public int getStartOffset() {
        // Values below -10 mean the offset has not been computed yet, so a result of -1 is cached
        // too and is not searched for again.
        if (startOffset < -10) startOffset = getStartOffsetImpl();
        return startOffset;
    }
    
    private int getStartOffsetImpl() {
        int startOffset = -1;
        List<SourceAnnotation> annotations = getSourceAnnotations();
        // Example: for `@A final int x, y;` the annotation comes before the type, so its start
        // wins over the start of the first variable tree.
        if (annotations.size() > 0) {
            startOffset = annotations.get(0).getStartOffset();
            if (startOffset >= 0) return startOffset;
        }
        if (locals.size() > 0) {
            startOffset = getJavacFile().getStartOffset(locals.get(0));
            if (startOffset >= 0) return startOffset;
        }
        // Last resort, used when neither the annotation nor the first tree yields a non-negative
        // offset.
        List<SourceVariable> list = getVariables();
        if (list != null && !list.isEmpty()) return list.get(0).getStartOffset();
        return -1;
    }
    
    @Override
    public int getEndOffset() {
        if (endOffset < -10) {
            List<SourceVariable> list = getVariables();
            if (list != null && !list.isEmpty()) {
                JavacLocalVariable variable = (JavacLocalVariable) list.get(list.size()-1);
                endOffset = getJavacFile().getEndOffset(variable.getTree());
            }
            else endOffset = -1;
        }
        return endOffset;
    }
    
    @Override
    protected List<? extends AnnotationTree> getAnnotationTrees() {
        // Annotations of the first variable are used for the whole declaration. This assumes
        // locals is non-empty, since get(0) would throw otherwise.
        return locals.get(0).getModifiers().getAnnotations();
    }
    
    @Override
    protected List<SourceElement> getChildrenImpl() {
        List<SourceElement> children = new ArrayList<SourceElement>();
        children.addAll(getSourceAnnotationsImpl());
        if (locals.size() > 0) {
            // A throwaway wrapper for the first tree marks where the name starts, and
            // getWrittenType uses that to find the type as written. All variables share one type
            // reference, and none is added when getWrittenType returns null.
            int nameStart = new JavacLocalVariable<>(locals.get(0), this).getStartOffset();
            Tree type = getJavacFile().getWrittenType(locals.get(0).getType(), nameStart);
            if (type != null) children.add(new JavacTypeReference(type, this));
        }
        for (VariableTree local : locals) {
            children.add(new JavacLocalVariable(local, this));
        }
        return children;
    }
    
    @Override
    public int getElementKind() {
        return 0;
    }
    
    public SourceTypeReference getSourceType() {
        return (SourceTypeReference) getChild((byte) 27);
    }
    
    @Override
    public List<SourceVariable> getVariables() {
        return getChildren((byte) 17);
    }
    
    public void setSourceType(SourceTypeReference type) {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public JavaElement getCompiledObject() {
        return this;
    }
    
    @Override
    public int getModifiers() {
        List<SourceVariable> list = getVariables();
        // The first variable's modifiers stand for the whole declaration, and 0 is returned when
        // there are no variables.
        if (!list.isEmpty()) return list.get(0).getModifiers();
        return 0;
    }
    
    public boolean isFinal() {
        return (getModifiers() & Modifier.FINAL) != 0;
    }
}
