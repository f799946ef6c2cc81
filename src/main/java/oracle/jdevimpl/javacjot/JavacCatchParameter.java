/*
 * Presents the parameter of a catch clause, whose declared type may be a union of alternatives.
 * getSourceTypesImpl turns the tree's type into type references: one for each alternative of a
 * multi-catch such as catch (IOException | SQLException e), or one for a plain type.
 * getChildrenImpl lists those references before the name, and getSourceTypes reads them back from
 * the children by kind.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.Tree;
import com.sun.source.tree.UnionTypeTree;
import com.sun.source.tree.VariableTree;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.SourceCatchParameter;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;

class JavacCatchParameter extends JavacFormalParameter<VariableTree> implements SourceCatchParameter
{
  JavacCatchParameter(VariableTree tree, JavacFormalParameterList parent)
  {
    super(tree, parent);
  }

  @Override
  public int getSymbolKind()
  {
    return 28;
  }

  @Override
  public List<SourceTypeReference> getSourceTypes()
  {
    return getChildren((byte) 27);
  }

  private List<SourceTypeReference> getSourceTypesImpl()
  {
    List<SourceTypeReference> types = new ArrayList<SourceTypeReference>();
    Tree type = getTree().getType();
    if (type != null) {
      // A union type is split so that each caught exception type becomes its own reference, in
      // source order.
      if (type.getKind() == Tree.Kind.UNION_TYPE) {
        List<? extends Tree> alternatives = ((UnionTypeTree)type).getTypeAlternatives();
        for (Tree alternative: alternatives) {
          types.add(new JavacTypeReference(alternative, this));
        }
      }
      else {
        types.add(new JavacTypeReference(type, this));
      }
    }
    return types;
  }

  public void setSourceTypes(List<SourceTypeReference> sourceTypes)
  {
    // The types are read from the javac tree, so setting them always throws.
    throw new UnsupportedOperationException();
  }

  @Override
  protected List<SourceElement> getChildrenImpl()
  {
    List<SourceElement> children = new ArrayList<SourceElement>();
 
    // Add the caught types
    List<SourceTypeReference> types = getSourceTypesImpl();
    for (SourceTypeReference type: types) {
      children.add(type);
    }

    // Add the name
    SourceName name = getNameElementImpl();
    if (name != null) {
      children.add(name);
    }

    return children;
  }

}
