/*
 * Wraps an AnnotationTree that appears as an expression value, such as a nested annotation. Its
 * only child is a JavacAnnotation over the same tree, and both its constant value and its resolved
 * object are that child. As a result, getObject's nested-annotation case returns a
 * SourceAnnotation rather than a literal value.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.AnnotationTree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.expression.SourceAnnotationExpression;

/** Implementation of SourceAnnotationExpression that wraps Javac
 */
class JavacAnnotationExpression 
      extends JavacExpression<AnnotationTree, JavacElement>
      implements SourceAnnotationExpression
{
  
  JavacAnnotationExpression(AnnotationTree tree, JavacElement parent) 
  {
    super(tree, 4, parent);
  }
  
  public int getSymbolKind()
  {
    return 50;
  }
  
  protected List<SourceElement> getChildrenImpl() {
    List<SourceElement> children = new ArrayList<SourceElement>();
    // The child shares this expression's tree but has this expression as its parent.
    children.add(new JavacAnnotation(getTree(), this));
    return children;
  }
  
  public Object getConstantValue()
  {
    return getSourceAnnotation();
  }

  /**
   * {@inheritDoc}
   *
   * @return the child annotation
   */
  public SourceAnnotation getSourceAnnotation()
  {
    return (SourceAnnotation) getChild((byte) 1);
  }

  /**
   * {@inheritDoc}
   * @return the child annotation
   */
  protected JavaHasType getResolvedObjectImpl()
  {
    return getSourceAnnotation();
  }

}
