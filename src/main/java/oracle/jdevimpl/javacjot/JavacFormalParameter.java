/*
 * Models a formal parameter of a method or constructor, whose direct parent is the parameter list.
 * The owning block and the varargs flag come from walking up the parents to the nearest element of
 * symbol kind 19 or 6. The children are the annotations, the written type, the name and any
 * initializer, in that order.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.Tree;
import com.sun.source.tree.VariableTree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.JavaLocalVariable;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceBlock;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceFormalParameter;
import oracle.javatools.parser.java.v2.model.SourceFormalParameterList;
import oracle.javatools.parser.java.v2.model.SourceMethod;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.SourceVariable;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;

class JavacFormalParameter<T extends VariableTree> extends JavacLocalVariable<T, JavacFormalParameterList> implements SourceFormalParameter
{
  JavacFormalParameter(T tree, JavacFormalParameterList parent)
  {
    super(tree, parent);
  }
  
  public int getSymbolKind()
  {
    return 13;
  }

  public int getElementKind()
  {
    return 7;
  }

  public SourceBlock getOwningBlock()
  {
    // Scan upwards and find the constructor or method (symbol kinds 19 and 6).
    SourceElement parent = getParent();
    // Stops at the nearest method or constructor and returns its block. The result is null if no
    // such ancestor exists.
    while (parent != null)
    {
      int kind = parent.getSymbolKind();
      if ((kind == 19) || (kind == 6))
        return ((SourceMethod)parent).getBlock();              
      parent = parent.getParent();
    }
    
    return null;
  }

  public boolean isVarargs()
  {
    // For this to happen,
    // 1) The closest method or constructor must be a varargs method.
    // 2) The formal parameter must be the last item in the parameter list.
    SourceElement parent = getParent();
    while (parent != null)
    {
      int kind = parent.getSymbolKind();
      if ((kind == 19) || (kind == 6))
      {
        if (!((SourceMethod)parent).isVarargs())
          return false;
        else
        {
          // The direct parent is the formal parameter list.
          SourceFormalParameterList paramList = getParent();
          List<SourceVariable> params = paramList.getSourceParameters();
          // In void f(int a, String... b) the method is varargs and b is the last of two
          // parameters, so only b returns true. The check uses equals against this element.
          return (params.size() > 0) && (params.get(params.size() - 1).equals(this));
        }
      }
      parent = parent.getParent();
    }
    return false;
  }

  public JavaLocalVariable getLocalVariableErasure()
  {
    return this;
  }

  public SourceFormalParameter getSourceElement()
  {
    return this;
  }

  public int getStartOffset()
  {
    // Small optimization here
    T tree = getTree();
    // Computed from the tree on each call rather than cached in startOffset, giving -1 when there
    // is no tree.
    if (tree != null)
      return getJavacFile().getStartOffset(tree);
    else
      return -1;
  }

  @Override
  protected List<SourceElement> getChildrenImpl()
  {
    // The children are the annotations, the type reference, the name, and
    // the initializer (if provided)
    ArrayList<SourceElement> children = new ArrayList<SourceElement>();
    children.addAll(getSourceAnnotationsImpl());
    
    SourceName name = getNameElementImpl();
    // The name's start bounds the written type, and -1 is passed instead when there is no name.
    Tree type = getJavacFile().getWrittenType(getTree().getType(), name != null ? name.getStartOffset() : -1);
    if (type != null)
      children.add(new JavacTypeReference(type, this));
    
    if (name != null)
      children.add(name);
    
    SourceExpression init = getInitializerImpl();
    if (init != null)
      children.add(init);
    
    return children;
  }

  public List<SourceAnnotation> getSourceAnnotations()
  {
    // Before the children are populated, the annotations are built directly. Afterwards the kind 1
    // children are read, so callers get the same cached annotation objects each time.
    if (hasPopulatedChildren())
      return getChildren((byte) 1);
    else
      return getSourceAnnotationsImpl();
  }
}
