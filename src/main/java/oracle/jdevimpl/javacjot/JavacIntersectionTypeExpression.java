/*
 * Represents an intersection type inside a cast, with its bounds exposed as JavacTypeExpression
 * children. The bounds are found by reflection: each declared method named getBounds on the tree's
 * concrete class is invoked with no arguments, and the first one returning a List supplies the
 * children. Elements of that list that are not Tree are skipped. If no such method exists, none
 * returns a List, or every invocation throws a caught exception, the child list is empty.
 * getStartOffset relies on these children to start at the first bound.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.Tree;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.expression.SourceIntersectionTypeExpression;

class JavacIntersectionTypeExpression extends JavacExpression<Tree, JavacTypecastExpression>
                                      implements SourceIntersectionTypeExpression
{
  JavacIntersectionTypeExpression(Tree tree, JavacTypecastExpression parent)
  {
    super(tree, 60, parent);
  }

  @Override
  protected List<SourceElement> getChildrenImpl()
  {
    // The bounds are looked up reflectively through the tree's "getBounds" method
    Tree tree = getTree();
    // getDeclaredMethods sees only methods declared on the tree's own class, not inherited ones.
    Method[] methods = tree.getClass().getDeclaredMethods();
    for (Method method : methods)
    {
      if ("getBounds".equals(method.getName()))
      {
        try
        {
          Object result = method.invoke(tree);
          if (result instanceof List)
          {
            List list = (List)result;
            List<SourceElement> children = new ArrayList<SourceElement>(list.size());
            for(Object object : list)
            {
              if (object instanceof Tree)
              {
                children.add(new JavacTypeExpression((Tree)object, this));
              }
            }
            // Returns on the first List result; a non-List result or a caught exception moves on
            // to the next method of that name.
            return children;
          }
        }
        catch (InvocationTargetException e)
        {
          // TODO report error
        }
        catch (IllegalAccessException e)
        {
          // TODO report error
        }
      }
    }
    return Collections.emptyList();
  }

  /**
   * Starts at the first bound: javac starts the intersection tree at the cast's '('.
   */
  @Override
  public int getStartOffset()
  {
    if (startOffset < -10)
    {
      List<SourceElement> bounds = getChildren();
      // Falls back to the base start offset when there are no bounds; either result is cached.
      startOffset = bounds.isEmpty() ? super.getStartOffset() : bounds.get(0).getStartOffset();
    }
    return startOffset;
  }

  @Override
  public int getSymbolKind()
  {
    return 68;
  }
}
