/*
 * Models a local variable declaration from a javac VariableTree, exposing its name and initializer
 * as children and resolving its declared type through the JavacFile. Offsets are worked out lazily
 * and cached in the inherited startOffset and endOffset fields. The start moves to the name, and
 * the end comes from the initializer, the name or the type. The owning block is the nearest
 * ancestor of kind 2, and annotations are delegated to the owning declaration.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.VariableTree;
import com.sun.source.util.TreePath;

import java.util.ArrayList;
import java.util.List;

import javax.lang.model.type.TypeMirror;

import oracle.javatools.parser.java.v2.common.QuickUnresolvedType;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaLocalVariable;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceBlock;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceLocalVariable;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.UnresolvedType;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;

class JavacLocalVariable<T extends VariableTree, J extends JavacElement> 
                          extends JavacVariable<T,J> 
                          implements SourceLocalVariable {
    
    JavacLocalVariable(T tree, J parent) {
        super(tree,parent);
    }
    
    public int getSymbolKind() {
        return 17;
    }
    
    public int getElementKind() {
        return 7;
    }

    /**
     * Children are the name first, then the initializer expression when there is one; a
     * declaration without an initializer has at most one child.
     */
    protected List<SourceElement> getChildrenImpl() {
        List<SourceElement> children = new ArrayList<SourceElement>();
            
        SourceName name = getNameElementImpl();
        if (name != null)
            children.add(name);
        
        ExpressionTree init = getTree().getInitializer();
        if (init != null)
            children.add(JavacExpression.createExpression(init, this));
        return children;    
    }
    
    public SourceBlock getOwningBlock() {
        return (SourceBlock)getParent(2);
    }
    
    public JavaLocalVariable getLocalVariableErasure() {
        return this;
    }

    public JavaElement resolve() {
        return this;
    }
    
    public JavaType getResolvedType() {
        // A variable with no type tree has no resolved type. Otherwise, the type tree's path under
        // this variable's path is handed to the JavacFile to look up its type mirror.
        Tree typeTree = getTree().getType();
        if (typeTree == null)
            return null;
        
        JavacFile javacFile = getJavacFile();
        TypeMirror typeMirror =
            javacFile.getTypeMirror(new TreePath(getTreePath(),
                                                 typeTree));
        return javacFile.getJavaType(typeMirror, this);
    }
    
    @Override
    public UnresolvedType getUnresolvedType() {
        // Prefers the resolved type and falls back to the type tree's printed text when resolution
        // gives null; for example, an unresolvable Foo<Bar> becomes an unresolved type named by
        // that text.
        JavaType type = getResolvedType();
        if (type != null)
            return QuickUnresolvedType.createUnresolvedType(type);
        
        Tree typeTree = getTree().getType();
        if (typeTree == null)
            return null;
        return QuickUnresolvedType.createUnresolvedType(typeTree.toString());
    }
    
    @Override
    public int getStartOffset() {
        // Computed only once. The inherited start serves only as a validity check: when it is
        // non-negative, the variable is taken to begin at its name, so the type in front of the
        // name is excluded.
        if (startOffset < -10) {
            startOffset = super.getStartOffset();
            if (startOffset >= 0) {
                SourceName nameElement = getNameElement();
                if (nameElement != null)
                    startOffset = nameElement.getStartOffset();
            }
        }
        return startOffset;
    }   
    
    /**
     * Ends at the initializer if present, else at the name or at brackets after it (whose end is
     * that of the type tree), else at the end of the tree. The result is cached.
     */
    public int getEndOffset() {
        if (endOffset < -10) {
            SourceExpression init = getInitializerImpl();
            if (init != null)
                this.endOffset = init.getEndOffset();
            else {
                endOffset = getJavacFile().getEndOffset(getTree());
                SourceName nameElement = getNameElementImpl();
                if (nameElement != null)
                    endOffset = Math.max(nameElement.getEndOffset(),
                                         getJavacFile().getEndOffset(getTree().getType()));
            }
        }
        return endOffset;
    }
    
    @Override
    public List<SourceAnnotation> getSourceAnnotations() {
        // Variables that share an owning declaration therefore report the same annotation list.
        return getOwningDeclaration().getSourceAnnotations();
    }
    
    @Override
    public SourceLocalVariable getSourceElement() {
        return this;
    }
}
