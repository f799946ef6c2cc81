/*
 * Adapts a javac WildcardType to the parser's JavaWildcardType model, so that a wildcard such as ?
 * extends Number can be queried like any other JavaType. Every name, signature and supertype query
 * goes back to the wrapped mirror through getUpperBound or getLowerBound. Those two methods
 * convert the extends or super bound with the owning JavacFile, and nothing is cached, so each
 * call converts again. The upper bound is always checked before the lower one. With neither bound,
 * the wildcard acts as an unbounded ? whose erasure and superclass are Object.
 */
package oracle.jdevimpl.javacjot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.lang.model.type.WildcardType;

import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.common.QuickUnresolvedType;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaWildcardType;
import oracle.javatools.parser.java.v2.model.UnresolvedType;

/**
 * JavaWildcardType implementation backed by a javac WildcardType.
 */
class JavacJavaWildcardType extends JavacJavaType implements JavaWildcardType {

    JavacJavaWildcardType(WildcardType type,
                          JavacFile javacFile) {
        super(type, javacFile);
    }

    public int getElementKind() {
        return 11;
    }

    /**
     * Returns a one-element list holding the converted extends bound, or an empty set when
     * getUpperBound yields null, so callers never receive null.
     */
    public Collection<JavaType> getUpperBounds() {
        JavaType bound = getUpperBound();
        if (bound != null) {
            List<JavaType> bounds = new ArrayList<JavaType>(1);
            bounds.add(bound);
            return bounds;
        } else
            return Collections.emptySet();
    }
    
    /**
     * Converts the mirror's extends bound through the JavacFile; every caller in this class treats
     * a null result as "no extends bound".
     */
    private JavaType getUpperBound() {
        WildcardType wildcardType = (WildcardType) this.typeMirror;
        return this.javacFile.getJavaType(wildcardType.getExtendsBound(),
                                          this);
    }
    
    public Collection<JavaType> getLowerBounds() {
        JavaType bound = getLowerBound();
        if (bound != null) {
            List<JavaType> bounds = new ArrayList<JavaType>(1);
            bounds.add(bound);
            return bounds;
        } else
            return Collections.emptySet();
    }
    
    private JavaType getLowerBound() {
        WildcardType wildcardType = (WildcardType) this.typeMirror;
        return this.javacFile.getJavaType(wildcardType.getSuperBound(),
                                          this);
    }

    /**
     * Builds a display name from the bound's unqualified name. An extends bound whose unqualified
     * name is List gives "? extends List", a super bound gives "? super " followed by its name,
     * and no bound gives "?".
     */
    public String getName() {
        JavaType bound = getUpperBound();
        if (bound != null)
            return "? extends " + bound.getUnqualifiedName();
        else {
            bound = getLowerBound();
            if (bound != null)
                return "? super " + bound.getUnqualifiedName();
        }

        return "?";
    }

    public String getQualifiedName () {
        JavaType bound = getUpperBound();
        if (bound != null)
            return "? extends " + bound.getQualifiedName();
        else {
            bound = getLowerBound();
            if (bound != null)
                return "? super " + bound.getQualifiedName();
        }

        return "?";
    }

    public String getRawName () {
        JavaType bound = getUpperBound();
        if (bound != null)
            return "? extends " + bound.getRawName();
        else {
            bound = getLowerBound();
            if (bound != null)
                return "? super " + bound.getRawName();
        }

        return "?";
    }

    public String getSignature() {
        return getTypeSignature();
    }

    /**
     * Uses the generic-signature wildcard markers: + before an extends bound's signature, - before
     * a super bound's signature, and * alone for an unbounded wildcard.
     */
    public String getTypeSignature() {
        JavaType bound = getUpperBound();
        if (bound != null)
            return "+" + bound.getTypeSignature();
        else {
            bound = getLowerBound();
            if (bound != null)
                return "-" + bound.getTypeSignature();
        }

        return "*";
    }

    /**
     * A wildcard has no descriptor of its own, so it borrows its erasure's descriptor, falling
     * back to Object's descriptor when no erasure is found.
     */
    public String getDescriptor() {
        JavaClass erasure = getTypeErasure();
        if (erasure != null)
            return erasure.getDescriptor();
        else
            return "Ljava/lang/Object;";
    }

    public String getUniqueIdentifier() {
        return CommonUtilities.getUniqueIdentifier(this);
    }

    /**
     * Derives the supertype from the upper bound. An unbounded wildcard extends Object, an
     * interface bound gives no superclass because getInterfaces reports it instead, and a class
     * bound gives its erasure.
     */
    public JavaType getSuperclass() {
        JavaType bound = getUpperBound();
        if (bound == null)
            return getJavacFile().getJavaType("java.lang.Object");
        else if (bound.isInterface())
            return null;
        else
            return bound.getTypeErasure();
    }

    /**
     * Follows getSuperclass case by case, but builds unresolved types instead of resolving them
     * through the JavacFile.
     */
    public UnresolvedType getUnresolvedSuperclass() {
        JavaType bound = getUpperBound();
        if (bound == null)
            return QuickUnresolvedType.createUnresolvedType("java.lang.Object");
        else if (bound.isInterface())
            return null;
        else
            return bound.getTypeErasure().getUnresolvedType();
    }

    /**
     * Counterpart of getSuperclass: an interface upper bound is reported as the single interface,
     * and any other case gives an empty list. Arrays.asList yields a fixed-size list.
     */
    public Collection<JavaType> getInterfaces() {
        JavaType bound = getUpperBound();
        if (bound != null && bound.isInterface())
            return Arrays.asList(new JavaType[]{bound});
        else
            return Collections.<JavaType>emptyList();
    }

    /**
     * When this point is reached both bounds are null, so getName returns "?".
     */
    public String getVMName() {
        JavaType bound = getUpperBound();
        if (bound != null)
            return "? extends " + bound.getVMName();
        else {
            bound = getLowerBound();
            if (bound != null)
                return "? super " + bound.getVMName();
        }

        return getName();
    }

    /**
     * Lower bounds never affect the erasure: ? super X erases to Object, while ? extends X erases
     * to X's erasure.
     */
    public JavaClass getTypeErasure() {
        JavaType bound = getUpperBound();
        if (bound != null)
            return bound.getTypeErasure();
        else
            return getJavacFile().getJavaType("java.lang.Object");
    }

    public boolean isExported() {
        return false;
    }

    public JavaProvider getProvider() {
        return this.javacFile.getProvider();
    }

    public JavaType getQualifyingType() {
        return null;
    }

    public void setQualifyingType(JavaType qualifyingType) {
        // Ignore since getQualifyingType returns null
    }
}
