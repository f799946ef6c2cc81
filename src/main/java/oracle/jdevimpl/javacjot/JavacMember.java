/*
 * Base behaviour for members built from javac trees. Every access and flag predicate decodes
 * getModifiers(), which reads the ModifiersTree that each subclass supplies. Hidden and deprecated
 * status combine the owning class, the inherited checks and tags in the doc comment. The start
 * offset is widened backwards to cover the doc comment and leading annotations, then cached.
 * Equality and hashing are delegated to CommonUtilities so that members compare by their model
 * identity.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.ModifiersTree;
import com.sun.source.tree.Tree;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.model.JavaAnnotation;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaMember;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceMember;
import oracle.javatools.parser.java.v2.model.doc.SourceDocComment;
import oracle.javatools.parser.java.v2.model.doc.SourceDocTag;

abstract class JavacMember<T extends Tree, J extends JavacElement> extends JavacHasModifiers<T, J>
                                                                          implements SourceMember {
    JavacMember(T tree, J parent) {
        super(tree, parent);
    }

    @Override
    public boolean equals(Object other) {
        // Any JavaMember is compared through CommonUtilities, including members from other
        // implementations; any other object falls back to super.equals.
        if (other instanceof JavaMember) {
            return CommonUtilities.equals(this, (JavaMember)other);
        }
        return super.equals(other);
    }

    @Override
    public int hashCode() {
        // Uses the same helper as equals, so members that are equal there also hash alike.
        return CommonUtilities.hashCode(this);
    }

    public SourceClass getEnclosingClass() {
        // getEnclosingClass and getOwningClass make the same getParent call, so they return the
        // same ancestor under different types.
        return (SourceClass) getParent(3);
    }
    
    @Override
    public boolean isHidden() {
        // A hidden owning class hides all of its members without looking at the member itself.
        // Otherwise the inherited check or an @hidden doc tag decides, and isDeprecated follows
        // the same pattern.
        JavaClass owner = getOwningClass();
        if (owner != null && owner.isHidden()) {
            return true;
        }
        return super.isHidden() || hasHiddenTag();
    }
    
    @Override
    public boolean isDeprecated() {
        JavaClass owner = getOwningClass();
        if (owner != null && owner.isDeprecated()) {
            return true;
        }
        return super.isDeprecated() || hasDeprecatedTag();
    }
        
    public boolean hasDeprecatedTag() {
        SourceDocComment comment = getDocComment();
        // The doc-comment child is cast to JavacDocComment, so it must be of that class.
        if (comment != null) return ((JavacDocComment) comment).isDeprecated();
        return false;
    }
    
    public boolean hasHiddenTag() {
        SourceDocComment comment = getDocComment();
        if (comment != null) {
            Collection<SourceDocTag> tags = comment.findTags("@hidden");
            return !tags.isEmpty();
        }
        return false;
    }
    
    public SourceDocComment getDocComment() {
        return (SourceDocComment) getChild((byte) 71);
    }
    
    protected SourceDocComment getDocCommentImpl(List<SourceAnnotation> annotations) {
        // This uses the raw tree start rather than getStartOffset. getStartOffsetImpl calls this
        // method, so going through getStartOffset while its cached value is still unset would
        // recurse without end. The method returns null when either offset is unknown or the end
        // comes before the start.
        int startOffset = getJavacFile().getStartOffset(getTree());
        int endOffset = getEndOffset();
        if (startOffset >= 0 && endOffset >= startOffset) {
            return JavacUtils.getDocComment(this, startOffset, endOffset, getJavacFile(), annotations);
        }
        return null;
    }
    
    public void setDocComment(SourceDocComment comment) {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public JavaClass getOwningClass() {
        return (JavaClass) getParent(3);
    }

    @Override
    public boolean isPublic() {
        return (getModifiers() & Modifier.PUBLIC) != 0;
    }

    public boolean isProtected() {
        return (getModifiers() & Modifier.PROTECTED) != 0;
    }

    @Override
    public boolean isPrivate() {
        return (getModifiers() & Modifier.PRIVATE) != 0;
    }

    @Override
    public boolean isStatic() {
        return (getModifiers() & Modifier.STATIC) != 0;
    }

    public boolean isAbstract() {
        return (getModifiers() & Modifier.ABSTRACT) != 0;
    }

    public boolean isPackagePrivate() {
        // True when none of the public, protected or private bits is set. For example, modifiers
        // holding only STATIC give true.
        return !isPrivate() && !isProtected() && !isPublic();
    }
    
    public Collection<JavaAnnotation> getDeclaredAnnotations() {
        // Each call returns a fresh ArrayList, so callers may change it without affecting the
        // member.
        return new ArrayList<JavaAnnotation>(getSourceAnnotations());
    }
    
    public JavaAnnotation getDeclaredAnnotation(JavaType annotationType) {
        return CommonUtilities.getDeclaredAnnotation(this, annotationType);
    }
    
    abstract ModifiersTree getModifiersTree();
    
    @Override
    public JavaElement getCompiledObject() {
        return this;
    }

    @Override
    public int getModifiers() {
        return JavacHasModifiers.getModifiers(getModifiersTree());
    }
    
    @Override
    public boolean isFinal() {
        return (getModifiers() & Modifier.FINAL) != 0;
    }
    
    @Override
    public boolean isSynthetic() {
        return (getModifiers() & 0x1000) != 0;
    }

    @Override
    public int getStartOffset() {
        if (startOffset < -10) startOffset = getStartOffsetImpl();
        return startOffset;
    }
    
    private int getStartOffsetImpl() {
        int startOffset = -1;
        List<SourceAnnotation> annotations = getSourceAnnotations();
        // Example: a doc comment at 100 and a first annotation at 80 give 80, while an annotation
        // at 120 leaves 100. When no candidate is non-negative, the superclass offset is used.
        SourceDocComment comment = getDocCommentImpl(annotations);
        if (comment != null) {
            startOffset = comment.getStartOffset();
        }
        if (annotations.size() > 0) {
            int annotationStartOffset = annotations.get(0).getStartOffset();
            if (annotationStartOffset >= 0 && annotationStartOffset < startOffset) startOffset = annotationStartOffset;
        }
        if (startOffset >= 0) return startOffset;
        return super.getStartOffset();
    }
    
    protected int getStartOffsetFromTree() {
        // Lets subclasses get the tree-based start without the doc-comment and annotation widening
        // or the cache.
        return super.getStartOffset();
    }
}
