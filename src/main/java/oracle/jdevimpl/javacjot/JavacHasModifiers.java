/*
 * Base for wrappers whose javac tree can carry modifiers and annotations. It converts javac
 * Modifier sets into the int bit flags of java.lang.reflect.Modifier. It builds annotation
 * wrappers from the annotation trees a subclass supplies, or reads annotation mirrors from the
 * resolved javac element. The calls that add, set, remove or validate modifiers throw
 * UnsupportedOperationException.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.AnnotationTree;
import com.sun.source.tree.ModifiersTree;
import com.sun.source.tree.Tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.Element;
import javax.lang.model.element.Modifier;

import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceHasModifiers;

abstract class JavacHasModifiers<T extends Tree, J extends JavacElement>
    extends JavacElement<T, J> implements SourceHasModifiers {

  JavacHasModifiers(T tree, J parent) {
    super(tree, parent);
  }

  public void addModifiers(int modifiers) {
    throw new UnsupportedOperationException();
  }

  public void setModifiers(int modifiers) {
    throw new UnsupportedOperationException();
  }

  public void removeModifiers(int modifiers) {
    throw new UnsupportedOperationException();
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  public List<SourceAnnotation> getSourceAnnotations() {
    // Once children are populated, annotations are taken from the stored children in group 1
    // rather than building new wrappers; otherwise a fresh list is built on every call.
    if (hasPopulatedChildren()) {
      return getChildren((byte) 1);
    }
    return getSourceAnnotationsImpl();
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  protected List<SourceAnnotation> getSourceAnnotationsImpl() {
    List<? extends AnnotationTree> annotations = getAnnotationTrees();
    List<SourceAnnotation> sourceAnnotations = new ArrayList<SourceAnnotation>(annotations.size());
    for (int x = 0; x < annotations.size(); ++x) {
      SourceAnnotation sourceAnnotation = new JavacAnnotation(annotations.get(x), this);
      sourceAnnotations.add(sourceAnnotation);
    }
    return sourceAnnotations;
  }

  public boolean isValidModifiers(int modifiers) {
    throw new UnsupportedOperationException();
  }

  /**
   * Subclasses supply the annotation trees of their declaration; the result must not be null,
   * since its size is read at once.
   */
  protected abstract List<? extends AnnotationTree> getAnnotationTrees();

  /**
   * Annotations come from the javac element when one is resolved; with no element, an empty
   * immutable list is returned.
   */
  protected List<? extends AnnotationMirror> getAnnotationMirrors() {
    Element element = getElement();
    if (element != null) {
      return element.getAnnotationMirrors();
    }
    return Collections.emptyList();
  }

  static int getModifiers(ModifiersTree modifiersTree) {
    // A null modifiers tree, like a null set, counts as no modifiers and gives 0.
    if (modifiersTree == null) {
      return 0;
    }
    return getModifiers(modifiersTree.getFlags());
  }

  @SuppressWarnings("incomplete-switch")
  static int getModifiers(Set<Modifier> modifiers) {
    if (modifiers == null) {
      return 0;
    }
    // Each javac modifier ORs in its matching reflect constant, so {PUBLIC, STATIC, FINAL} yields
    // 0x1 | 0x8 | 0x10 = 0x19.
    int jotModifiers = 0;
    for (Modifier modifier : modifiers) {
      switch (modifier) {
        case ABSTRACT:
          jotModifiers |= java.lang.reflect.Modifier.ABSTRACT;
          break;
        case FINAL:
          jotModifiers |= java.lang.reflect.Modifier.FINAL;
          break;
        case NATIVE:
          jotModifiers |= java.lang.reflect.Modifier.NATIVE;
          break;
        case PRIVATE:
          jotModifiers |= java.lang.reflect.Modifier.PRIVATE;
          break;
        case PROTECTED:
          jotModifiers |= java.lang.reflect.Modifier.PROTECTED;
          break;
        case PUBLIC:
          jotModifiers |= java.lang.reflect.Modifier.PUBLIC;
          break;
        case STATIC:
          jotModifiers |= java.lang.reflect.Modifier.STATIC;
          break;
        case STRICTFP:
          jotModifiers |= java.lang.reflect.Modifier.STRICT;
          break;
        case SYNCHRONIZED:
          jotModifiers |= java.lang.reflect.Modifier.SYNCHRONIZED;
          break;
        case TRANSIENT:
          jotModifiers |= java.lang.reflect.Modifier.TRANSIENT;
          break;
        case VOLATILE:
          jotModifiers |= java.lang.reflect.Modifier.VOLATILE;
          break;
        default:
          // This modifier is matched by its string form; a modifier printing as "default" sets bit
          // 0x200, and any other unlisted modifier adds nothing.
          if (modifier.toString().equals("default")) {
            jotModifiers |= 0x200;
          }
      }
    }
    return jotModifiers;
  }

}
