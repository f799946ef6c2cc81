/*
 * Exposes a javac AnnotationTree through the read-only SourceAnnotation model, so every setter
 * throws UnsupportedOperationException. The name and type come from the tree's annotation type,
 * and the type is resolved through the owning JavacFile. The argument list is rebuilt from the
 * tree's arguments, with its source offsets recovered by scanning the annotation's own tokens.
 * getArguments wraps each assignment argument as a model expression and turns its value into a
 * plain object through getObject and convert, using the matching annotation method's return type
 * as the target. getComponents then adds declared defaults for any elements that were left out.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.AnnotationTree;
import com.sun.source.tree.AssignmentTree;
import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.Tree;
import com.sun.source.util.TreePath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.lang.model.type.TypeMirror;

import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.common.PrimitiveType;
import oracle.javatools.parser.java.v2.common.QuickUnresolvedType;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.javatools.parser.java.v2.model.UnresolvedType;
import oracle.javatools.parser.java.v2.model.expression.SourceAnnotationExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceAssignmentExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceInfixExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceListExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceLiteralExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceNewArrayExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceUnaryExpression;

/** Implementation of SourceAnnotation that wraps Javac
 */
class JavacAnnotation 
  extends JavacElement<AnnotationTree, JavacElement> 
  implements SourceAnnotation 
{
  
  JavacAnnotation(AnnotationTree tree, JavacElement parent)
  {
    super(tree, parent);
  }
  
  public int getSymbolKind()
  {
    return 1;
  }
  
  public int getElementKind()
  {
    return 2;
  }
  
  /**
   * {@inheritDoc}
   * Children:
   * <ul>{@link #CT_ARGUMENT_LIST}</ul>
   * <ul>:{@link oracle.javatools.parser.java.v2.model.expression.SourceAssignmentExpression :AssignmentExpression}</ul>
   */
  public SourceListExpression getArgumentList()
  {
    // The list is taken from the existing children first; getChildrenImpl leaves out an empty
    // list, so when no child is found a new list is built from the tree on every call rather than
    // cached.
    SourceListExpression list = (SourceListExpression)getChild((byte) 55);
    if (list == null)
    {
      list = getArgumentListImpl();
    }
    return list;
  }

  /**
   * Builds a list that spans from the token found by the backward scan to the end of the
   * annotation's last token; both offsets stay -1 when there are no tokens or no matching token is
   * found.
   */
  private SourceListExpression getArgumentListImpl()
  {
    int startOffset = -1, endOffset = -1;
    List<SourceToken> tokens = getTokens();
    int size = tokens.size();
    if (size > 0)
    {
      endOffset = tokens.get(size-1).getTokenEnd();
      // scan backwards for the parenthesis opening the argument list
      for (int i = tokens.size()-1, depth = 0; i >= 0; i--)
      {
        SourceToken token = tokens.get(i);
        short type = token.getTokenValue();
        // Walking backwards, each token of kind 72 adds a nesting level and each token of kind 55
        // removes one. The first 55 that brings the depth to zero or below is the start, so for
        // kinds read from the end as 72, 72, 55, 55, depth goes 1, 2, 1, 0 and the scan stops on
        // the second 55. A 55 met first stops the scan at once, with depth -1.
        if (type == 72)
        {
          ++depth;
        }
        else if (type == 55)
        {
          if (--depth <= 0)
          {
            startOffset = token.getTokenStart();
            break;
          }
        }
      }
    }
    // Only the list built here drops the implicit name; getArgumentCount and getArguments still
    // read the tree's own arguments, and the count matches because the replacement keeps exactly
    // one element.
    List<? extends ExpressionTree> arguments = getTree().getArguments();
    if (arguments.size() == 1)
    {
      // a single assignment whose name has no source end (an implicit
      // element name) is represented by its value alone
      ExpressionTree argument = arguments.get(0);
      if (argument.getKind() == Tree.Kind.ASSIGNMENT)
      {
        AssignmentTree assignTree = (AssignmentTree) argument;
        ExpressionTree lhs = assignTree.getVariable();
        JavacFile javacFile = getJavacFile();
        if ((javacFile.getStartOffset(lhs) > 0) && (javacFile.getEndOffset(lhs) <= 0))
        {
          ExpressionTree rhs = assignTree.getExpression();
          if (rhs != null)
          {
            List<ExpressionTree> newArgs = new ArrayList<ExpressionTree>(1);
            newArgs.add(rhs);
            arguments = newArgs;
          }
        }
      }
    }
    // The recovered offsets are passed in so that the list covers the argument text, including the
    // token the scan found.
    return new JavacListExpression(arguments, 26, this, startOffset, endOffset);
  }
  
  /**
   * {@inheritDoc}
   * @returns the number of expressions in the {@link #getArgumentList}.
   */
  public int getArgumentCount()
  {
    // Counts straight from the tree without building the list, and treats a null argument list as
    // zero.
    List<? extends ExpressionTree> arguments = getTree().getArguments();
    return (null == arguments) ? 0 : arguments.size();
  }
  
  /**
   * {@inheritDoc}
   * @returns the SourceExpression at i in the Argument list.
   */
  public SourceExpression getArgumentAt(int i)
  {
    // An index at or past the count returns null before any list is built.
    if (i<getArgumentCount())
    {
      return getArgumentList().getOperandAt(i);
    }
    return null;
  }

  /**
   * {@inheritDoc}
   * @returns the name SourceName
   */
  public SourceName getNameElement()
  {
    Tree type = getTree().getAnnotationType();
    if (type != null)
    {
      // A new JavacName wraps the type tree on each call.
      return new JavacName(type, this);
    }
    return null;
  }

  /**
   * {@inheritDoc}
   * Note: unsupported.
   */
  public void setNameElement(SourceName name)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * {@inheritDoc}
   * @returns the name text.
   */
  public String getName()
  {
    Tree type = getTree().getAnnotationType();
    if (type != null)
    {
      // The text is the type tree as javac prints it, so it is the name as written, not a resolved
      // type.
      return type.toString();
    }
    return "";
  }

  /**
   * {@inheritDoc}
   * Note: unsupported.
   */
  public void setName(String name)
  {
    throw new UnsupportedOperationException();
  }

  public SourceTypeReference getSourceType()
  {
    return (SourceTypeReference) getChild((byte) 27);
  }

  public void setSourceType(SourceTypeReference type)
  {
    throw new UnsupportedOperationException();
  }

  public boolean isInherited()
  {
    return CommonUtilities.isInheritedAnnotation(this);
  }

  public java.util.Map getArguments()
  {
    // A new map is built on each call; it stays empty when the tree has no arguments.
    Map<String, Object> map = new HashMap<String, Object>();
    JavaType annotationType = getAnnotationType();
    AnnotationTree tree = getTree();
    List<? extends ExpressionTree> treeArgs = tree.getArguments();
    if (null == treeArgs)
    {
      return map;
    }
    for (ExpressionTree treeArg : treeArgs)
    {
      SourceExpression expr = JavacExpression.createExpression(treeArg, this);
      // Only assignment-form arguments, code 6, are kept, keyed by the text of their left operand;
      // any other argument form is skipped.
      if (expr.getExpressionCode() == 6)
      {
        SourceAssignmentExpression assignExpr = (SourceAssignmentExpression) expr;
        SourceExpression lhs = assignExpr.getFirstOperand();
        SourceExpression rhs = assignExpr.getSecondOperand();
        // The element method is looked up by name with no parameters. If the annotation type is
        // unresolved or no such method exists, the value is converted without a target type.
        JavaMethod element = annotationType != null
            ? annotationType.getDeclaredMethod(lhs.getText(), new JavaType[0]) : null;
        // When the same name appears twice, the later value overwrites the earlier one.
        map.put(lhs.getText(), getObject(rhs, this, element != null ? element.getReturnType() : null));
      }
    }
    return map;
  }

  /**
   * Converts an argument value to a plain object for an element of the given type (null if
   * unknown): a constant for literal, infix and unary forms, converted to a primitive element type
   * (JLS 9.7.1); an Object[] for list and new-array forms, converting each element recursively, and
   * a one-element Object[] for a single value of an array-typed element; the constant, else the
   * resolved object, for dotted and simple names; the resolved object for nested annotations. Any
   * other kind gives its constant value, or null.
   */
  static Object getObject(SourceExpression rhs, JavacElement owner, JavaType type)
  {
    int code = rhs.getExpressionCode();
    // A single value given for an array-typed element is wrapped. For an int[] element written as
    // 3, the value is neither a list nor a new array, so getObject recurses with int and returns
    // an Object[] holding 3.
    if (type != null && type.isArray() && code != 5 && code != 39) {
      return new Object[] { getObject(rhs, owner, type.getComponentType()) };
    }
    // For an element that is not an array, list items are converted with no target type.
    JavaType componentType = type != null && type.isArray() ? type.getComponentType() : null;
    switch (code) {
      case 1: {
        SourceInfixExpression infixExpr = (SourceInfixExpression) rhs;
        return convert(infixExpr.getConstantValue(), type);
      }
      case 5: {
        SourceListExpression list = (SourceListExpression) rhs;
        Object[] objects = new Object[list.getOperandCount()];
        for (int x=0; x<list.getOperandCount(); x++) {
          objects[x] = getObject(list.getOperandAt(x), owner, componentType);
        }
        return objects;
      }
      case 27: {
        SourceLiteralExpression literal = (SourceLiteralExpression) rhs;
        return convert(literal.getLiteral().getConstantValue(), type);
      }
      case 19:
      case 53: {
        Object value = rhs.getConstantValue();
        // A name with a constant value is converted like a literal; otherwise the element the name
        // resolves to is returned.
        return value != null ? convert(value, type) : rhs.getResolvedObject();
      }
      case 4: {
        SourceAnnotationExpression annoExpr = (SourceAnnotationExpression) rhs;
        return annoExpr.getResolvedObject();
      }
      case 39: {
        SourceNewArrayExpression expr = (SourceNewArrayExpression) rhs;
        List<SourceExpression> operands = expr.getOperands();
        // The first operand of the new-array expression is taken as its initializer list.
        SourceListExpression list = (SourceListExpression) operands.get(0);
        Object[] objects = new Object[list.getOperandCount()];
        for (int x=0; x<list.getOperandCount(); x++) {
          objects[x] = getObject(list.getOperandAt(x), owner, componentType);
        }
        return objects;
      }
      case 14: {
        SourceUnaryExpression expr = (SourceUnaryExpression) rhs;
        return expr.getConstantValue();
      }
    }
    // Any other expression kind falls back to its constant value, converted to the element type;
    // this can be null.
    return convert(rhs.getConstantValue(), type);
  }

  /** A numeric or char constant converted to a primitive element type (JLS 5.2); else the value. */
  private static Object convert(Object value, JavaType type)
  {
    // When the lookup gives no primitive target, or the value is neither a Number nor a Character,
    // the value is returned unchanged.
    PrimitiveType target = type != null ? PrimitiveType.lookupPrimitive(type.getRawName()) : null;
    if (target == null || !(value instanceof Number || value instanceof Character)) {
      return value;
    }
    // A char is first widened to its int code, so 'A' becomes 65 and then, for a long target, 65L.
    // Narrowing wraps: 300 for a byte target gives 44.
    Number number = value instanceof Character ? (int) (Character) value : (Number) value;
    switch (target.primCode) {
      case 1: return number.byteValue();
      case 2: return (char) number.intValue();
      case 3: return number.shortValue();
      case 4: return number.intValue();
      case 5: return number.longValue();
      case 6: return number.floatValue();
      case 7: return number.doubleValue();
    }
    // A primitive code that none of the cases cover leaves the value as it was.
    return value;
  }
  
  public Map<String, Object> getUnresolvedArguments()
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Without a resolved annotation type, the raw argument map is returned as is.
   */
  public Map getComponents()
  {
    Map arguments = getArguments();
    JavaClass type = (JavaClass) getAnnotationType();
    if (type == null)
    {
      return arguments;
    }
    // Keys come only from declared methods, so argument names that match no method are dropped. A
    // method with neither a given value nor a default is left out of the map.
    Collection<JavaMethod> methods = type.getDeclaredMethods();
    Map<String, Object> components = new HashMap<String, Object>(methods.size());
    for (Iterator<JavaMethod> iter = methods.iterator(); iter.hasNext();)
    {
      JavaMethod method = iter.next();
      String name = method.getName();
      Object value = arguments.get(name);
      if (null != value)
      {
        components.put(name, value);
      }
      else
      {
        Object defaultValue = method.getDefaultValue();
        if (defaultValue != null)
        {
          components.put(name, defaultValue);
        }
      }
    }
    return components;
  }

  @Override
  public JavaType getAnnotationType()
  {
    // The type tree's path is taken under this annotation's path; javac's mirror for that path is
    // then turned into a model type owned by this element.
    JavacFile javacFile = getJavacFile();
    AnnotationTree tree = getTree();
    Tree typeTree = tree.getAnnotationType();
    if (typeTree == null)
    {
      return null;
    }
    else {
      TreePath typeTreePath = TreePath.getPath(getTreePath(), typeTree);
      TypeMirror mirror = javacFile.getTypeMirror(typeTreePath);
      return javacFile.getJavaType(mirror, this);
    }
  }

  @Override
  protected List<SourceElement> getChildrenImpl()
  {
    // The type reference comes first and the argument list second; the list is added only when it
    // has operands, which is why getArgumentList may need to build one itself.
    List<SourceElement> children = new ArrayList<SourceElement>(2);
    Tree type = getTree().getAnnotationType();
    if (type != null) {
      children.add(new JavacTypeReference(type, this));
    }
    SourceListExpression argumentList = getArgumentListImpl();
    if (!argumentList.getOperands().isEmpty()) {
      children.add(argumentList);
    }
    
    return children;
  }

  @Override
  public JavaElement getCompiledObject()
  {
    // This wrapper serves as its own compiled view and its own source element.
    return this;
  }

  @Override
  public int getModifiers()
  {
    return 0;
  }
  
  public boolean isFinal()
  {
    return false;
  }
  
  @Override
  public UnresolvedType getUnresolvedType()
  {
    // The unresolved type is built from the name as written, not from the resolved annotation
    // type.
    return QuickUnresolvedType.createUnresolvedType(getName());
  }

  @Override
  public SourceAnnotation getSourceElement()
  {
    return this;
  }
  
}
