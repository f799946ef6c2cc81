/*
 * Shared base for the javac-backed model elements. Subclasses supply the javac Element, the owning
 * JavacFile, the kind code and the modifier bits, and these methods derive the access flags,
 * deprecation, annotations, file and identity from them. Equality and hashing use the same kind
 * switch, so they stay consistent with each other. Annotations are wrapped as new
 * JavacJavaAnnotation objects on every call. An element with no javac Element has no annotations
 * and is not deprecated.
 */
package oracle.jdevimpl.javacjot;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.Element;

import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.model.JavaAnnotation;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaFile;
import oracle.javatools.parser.java.v2.model.JavaMember;
import oracle.javatools.parser.java.v2.model.JavaPackage;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceElement;

abstract class JavacJavaElement
  implements JavaElement
{
  /**
   * Both objects must report the same kind. A JavaElement of another kind, a kind outside the
   * switch, or a non-JavaElement falls back to Object.equals, that is, identity.
   */
  @Override
  public boolean equals(Object object)
  {
    if (object instanceof JavaElement)
    {
      int thisKind = getElementKind();
      int otherKind = ((JavaElement)object).getElementKind();
      if (thisKind == otherKind)
      {
        // member kinds (class, field, method, type variable) and packages compare by identity
        switch (thisKind)
        {
          case 3 :
          case 5 :
          case 8 :
          case 10 :
            return CommonUtilities.equals((JavaMember)this, (JavaMember)object);
          case 9 :
            return CommonUtilities.equals((JavaPackage)this, (JavaPackage)object);
        }
      }
    }
    return super.equals(object);
  }

  /**
   * Uses the same kind cases as equals, so elements that CommonUtilities finds equal also hash
   * alike. Every other kind gets the identity hash.
   */
  @Override
  public int hashCode()
  {
    int thisKind = getElementKind();
    switch (thisKind)
    {
      case 3 :
      case 5 :
      case 8 :
      case 10 :
        return CommonUtilities.hashCode((JavaMember)this);
      case 9 :
        return CommonUtilities.hashCode((JavaPackage)this);
    }
    return super.hashCode();
  }

  /**
   * The javac context used to resolve types, deprecation and inherited annotations for this
   * element.
   */
  abstract JavacFile getJavacFile();

  /**
   * May be null, as for a file. Then isDeprecated is false and both annotation queries give no
   * annotations.
   */
  abstract Element getElement();

  public abstract int getElementKind();

  /**
   * Delegates up the owner chain. An element without an owner has no file unless a subclass
   * overrides this, as the file class does by returning itself.
   */
  public JavaFile getFile()
  {
    JavaElement owner = getOwner();
    return (owner != null) ? owner.getFile() : null;
  }

  public abstract JavaElement getOwner();

  public boolean isSourceElement()
  {
    return false;
  }

  public SourceElement getSourceElement()
  {
    return null;
  }

  public boolean isFinal()
  {
    return (getModifiers() & Modifier.FINAL) != 0;
  }

  /**
   * Tests bit 0x1000 of getModifiers. Like the other flag tests here, it relies on the subclass
   * mapping javac modifiers into that int.
   */
  public boolean isSynthetic()
  {
    return (getModifiers() & 0x1000) != 0;
  }

  public boolean isHidden()
  {
    return false;
  }

  /**
   * Asks javac's Elements utility from the owning JavacFile.
   */
  public boolean isDeprecated()
  {
    Element element = getElement();
    if (element != null)
    {
      return getJavacFile().getElements().isDeprecated(element);
    }
    return false;
  }

  public boolean isPublic()
  {
    return (getModifiers() & Modifier.PUBLIC) != 0;
  }

  public boolean isProtected()
  {
    return (getModifiers() & Modifier.PROTECTED) != 0;
  }

  public boolean isPrivate()
  {
    return (getModifiers() & Modifier.PRIVATE) != 0;
  }

  public boolean isStatic()
  {
    return (getModifiers() & Modifier.STATIC) != 0;
  }

  public boolean isAbstract()
  {
    return (getModifiers() & Modifier.ABSTRACT) != 0;
  }

  /**
   * True when none of the three access bits is set. For example, a modifiers value of only STATIC
   * and FINAL counts as package-private.
   */
  public boolean isPackagePrivate()
  {
    return !isPrivate() && !isPublic() && !isProtected();
  }

  public String printCompiledInfo()
  {
    return "";
  }

  /**
   * With an element, returns a new modifiable list with one wrapper per mirror. Without one,
   * returns an immutable empty set.
   */
  public Collection<JavaAnnotation> getDeclaredAnnotations()
  {
    Element element = getElement();
    if (element != null)
    {
      List<? extends AnnotationMirror> annotationMirrors = element.getAnnotationMirrors();
      List<JavaAnnotation> annotations = new ArrayList<JavaAnnotation>(annotationMirrors.size());
      
      for (AnnotationMirror am : annotationMirrors)
      {
        annotations.add(new JavacJavaAnnotation(am, this));
      }
      return annotations;
    }
    return Collections.emptySet();
  }

  public Collection<JavaAnnotation> getAnnotations()
  {
    // Inherited annotations are collected too; with no element this is getDeclaredAnnotations.
    Element element = getElement();
    if (element == null)
    {
      return getDeclaredAnnotations();
    }
    List<JavaAnnotation> annotations = new ArrayList<JavaAnnotation>();
    for (AnnotationMirror am : getJavacFile().getElements().getAllAnnotationMirrors(element))
    {
      annotations.add(new JavacJavaAnnotation(am, this));
    }
    return annotations;
  }

  /**
   * Linear search comparing each annotation's type with equals. Returns the first match, or null
   * for a null type or when nothing matches.
   */
  public JavaAnnotation getDeclaredAnnotation(JavaType annotationType)
  {
    if (annotationType == null)
    {
      return null;
    }
    Collection<JavaAnnotation> annotations = getDeclaredAnnotations();
    for (Iterator<JavaAnnotation> iter = annotations.iterator(); iter.hasNext(); )
    {
      JavaAnnotation annotation = iter.next();
      if (annotationType.equals(annotation.getAnnotationType()))
      {
        return annotation;
      }
    }
    return null;
  }

  public JavaAnnotation getAnnotation(JavaType annotationType)
  {
    // As getDeclaredAnnotation, over the annotations getAnnotations gives, inherited ones too.
    for (JavaAnnotation annotation : getAnnotations())
    {
      // A null type never matches, so the whole inherited list is built and scanned before null is
      // returned.
      if (annotationType != null && annotationType.equals(annotation.getAnnotationType()))
      {
        return annotation;
      }
    }
    return null;
  }

}
