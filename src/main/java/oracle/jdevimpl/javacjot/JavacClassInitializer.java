/*
 * Presents a javac initializer block, a BlockTree held by a JavacClassBody, as a
 * SourceClassInitializer. getChildrenImpl assembles its children on request: an optional doc
 * comment, any annotations, and a JavacBlock wrapping the same tree, which getBlock then looks up.
 * A BlockTree carries no modifiers, so getModifiersTree builds one whose only possible flag is
 * STATIC, and getAnnotationTrees reports none. setBlock throws, so the model cannot be edited
 * through it.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.AnnotationTree;
import com.sun.source.tree.BlockTree;
import com.sun.source.tree.ModifiersTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.TreeVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.lang.model.element.Modifier;

import oracle.javatools.parser.java.v2.model.JavaAnnotation;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceBlock;
import oracle.javatools.parser.java.v2.model.SourceClassInitializer;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.doc.SourceDocComment;

class JavacClassInitializer extends JavacMember<BlockTree, JavacClassBody>
  implements SourceClassInitializer
{
  JavacClassInitializer(BlockTree tree, JavacClassBody parent)
  {
    super(tree, parent);
  }

  public int getSymbolKind()
  {
    // JavacClassBody.getSourceInitializers filters its children by kind 5, so changing this value
    // drops the initializer from that list.
    return 5;
  }

  public String getUniqueIdentifier()
  {
    return toString();
  }

  public int getElementKind()
  {
    return 0;
  }

  public String getName()
  {
    return "";
  }

  public Collection<JavaAnnotation> getAnnotations()
  {
    return getDeclaredAnnotations();
  }

  public JavaAnnotation getAnnotation(JavaType annotationType)
  {
    // Always null for any requested type, even though getAnnotations delegates to the declared
    // annotations.
    return null;
  }

  public SourceBlock getBlock()
  {
    // Returns the JavacBlock child that getChildrenImpl appends last, found through the shared
    // child lookup instead of wrapping the tree again.
    return (SourceBlock)getChild((byte) 2);
  }

  public void setBlock(SourceBlock block)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  protected List<SourceElement> getChildrenImpl()
  {
    List<SourceElement> children = new ArrayList<SourceElement>();
    List<SourceAnnotation> annotations = getSourceAnnotationsImpl();
    // The doc comment is located using the annotations already gathered. The order of the list is
    // doc comment, then annotations, then the body block.
    SourceDocComment comment = getDocCommentImpl(annotations);
    if (comment != null)
      children.add(comment);
    children.addAll(annotations);
    children.add(new JavacBlock(getTree(), this));
    return children;
  }

  ModifiersTree getModifiersTree()
  {
    return new ModifiersTree()
    {
      public Set<Modifier> getFlags()
      {
        Set<Modifier> flags = new HashSet<Modifier>();
        // A BlockTree only reports whether it is static, so the set is either empty or just
        // STATIC, and a new set is built on each call.
        if (getTree().isStatic())
          flags.add(Modifier.STATIC);
        return flags;
      }

      public List<? extends AnnotationTree> getAnnotations()
      {
        return Collections.emptyList();
      }

      public Tree.Kind getKind()
      {
        return Tree.Kind.MODIFIERS;
      }

      public <R, D> R accept(TreeVisitor<R, D> visitor, D data)
      {
        return visitor.visitModifiers(this, data);
      }
    };
  }

  @Override
  protected List<? extends AnnotationTree> getAnnotationTrees()
  {
    // Initializers don't have annotations
    return Collections.emptyList();
  }
}
