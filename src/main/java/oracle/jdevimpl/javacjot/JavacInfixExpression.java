/*
 * Resolves the static type of binary and instanceof expressions for the source model, and exposes
 * their operands as child elements. getChildrenImpl wraps either the instanceof expression and its
 * type, or the left and right operands. getResolvedObjectImpl first asks the file to map javac's
 * type mirror, and only if that yields null does it fall back to processInfix. processInfix sorts
 * the operator code into families and delegates to handlePrimitiveOperator or
 * handleBinaryOperator; for the compound-assignment codes it then replaces the result with the
 * left operand's type. Result types come from the PrimitiveType.PRIMITIVE_objects table and from
 * Conversions promotion rules, keyed by the file's JDK version.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.BinaryTree;
import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.InstanceOfTree;
import com.sun.source.tree.Tree;

import java.util.ArrayList;
import java.util.List;

import oracle.ide.util.Assert;
import oracle.javatools.parser.java.v2.JdkVersion;
import oracle.javatools.parser.java.v2.common.PrimitiveType;
import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceInfixExpression;
import oracle.javatools.parser.java.v2.util.Conversions;

class JavacInfixExpression extends JavacExpression<ExpressionTree, JavacElement>
                           implements SourceInfixExpression
{
  /**
   * Family selectors for handlePrimitiveOperator, which only compares them in switches; they
   * choose which operand check and promotion apply.
   */
  private static final byte PRIMOP_ADD = 0;
  private static final byte PRIMOP_ARITHMETIC = 1;
  private static final byte PRIMOP_BITWISE = 2;
  private static final byte PRIMOP_LOGICAL = 3;

  /**
   * Family selectors for handleBinaryOperator, used the same way as the PRIMOP values.
   */
  private static final byte BINOP_ASSIGNMENT = 0;
  private static final byte BINOP_COMPARISON = 1;
  private static final byte BINOP_EQUALITY = 2;
  private static final byte BINOP_SHIFT = 3;

  JavacInfixExpression(BinaryTree tree, int code, JavacElement parent)
  {
    // The caller's operator code is passed through unchanged to the base class.
    super(tree, code, parent);
  }

  JavacInfixExpression(InstanceOfTree tree, JavacElement parent)
  {
    // Instanceof trees are always built with code 23, and processInfix has a case for that code
    // that returns a fixed type without looking at operands.
    super(tree, 23, parent);
  }

  @Override
  public int getSymbolKind()
  {
    return 54;
  }

  @Override
  protected List<SourceElement> getChildrenImpl()
  {
    List<SourceElement> children = new ArrayList<SourceElement>();
    ExpressionTree tree = getTree();
    // Only BinaryTree and InstanceOfTree reach here through the two constructors, so every
    // non-instanceof tree is cast as a BinaryTree. Null parts are skipped, so the list can hold
    // fewer than two entries. When both parts are present, the order is expression then type, or
    // left then right.
    if (tree.getKind() == Tree.Kind.INSTANCE_OF)
    {
      InstanceOfTree instanceOfTree = (InstanceOfTree)tree;
      ExpressionTree expression = instanceOfTree.getExpression();
      if (expression != null)
      {
        children.add(JavacExpression.createExpression(expression, this));
      }
      Tree type = instanceOfTree.getType();
      if (type != null)
      {
        children.add(new JavacTypeExpression(type, this));
      }
    }
    else
    {
      BinaryTree binaryTree = (BinaryTree)tree;
      ExpressionTree lhs = binaryTree.getLeftOperand();
      if (lhs != null)
      {
        children.add(JavacExpression.createExpression(lhs, this));
      }
      ExpressionTree rhs = binaryTree.getRightOperand();
      if (rhs != null)
      {
        children.add(JavacExpression.createExpression(rhs, this));
      }
    }
    return children;
  }

  @Override
  protected JavaHasType getResolvedObjectImpl()
  {
    JavacFile javacFile = getJavacFile();
    // The type javac itself attributed is preferred; the hand-computed path runs only when the
    // file cannot map the mirror.
    JavaType javaType = javacFile.getJavaType(getTypeMirror(), this);
    if (javaType != null)
    {
      return javaType;
    }

    return processInfix();
  }

  private JavaHasType processInfix()
  {
    // The first switch picks a family from the code, for example code 1 or 2 goes to the
    // PRIMOP_ADD handling.
    int op = getOperatorCode();
    JavaType type;
    switch (op)
    {
      case 1:
      case 2:
        type = handlePrimitiveOperator(PRIMOP_ADD);
        break;
      case 17:
      case 18:
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
        type = handlePrimitiveOperator(PRIMOP_ARITHMETIC);
        break;
      case 7:
      case 8:
      case 10:
      case 11:
      case 12:
      case 13:
        type = handlePrimitiveOperator(PRIMOP_BITWISE);
        break;
      case 3:
      case 43:
        type = handlePrimitiveOperator(PRIMOP_LOGICAL);
        break;
      case 6:
        type = handleBinaryOperator(BINOP_ASSIGNMENT);
        break;
      case 21:
      case 22:
      case 25:
      case 30:
        type = handleBinaryOperator(BINOP_COMPARISON);
        break;
      case 20:
      case 42:
        type = handleBinaryOperator(BINOP_EQUALITY);
        break;
      case 28:
      case 29:
      case 51:
      case 52:
      case 56:
      case 57:
        type = handleBinaryOperator(BINOP_SHIFT);
        break;
      case 23:
        return PrimitiveType.PRIMITIVE_objects[0];
      // Any code not listed above trips the assertion and resolves to null.
      default:
      {
        // TODO Handle other operators?
        Assert.check(false, "Unknown Operator");
        return null;
      }
    }


    // Compound assignments take the type of the assigned-to operand
    switch (op) {
      // These codes are first typed by their family, then overridden by operand 0's resolved type
      // when that resolves. A result promoted to a wider type is therefore replaced by the left
      // operand's own type; if operand 0 does not resolve, the family result is kept.
      case 2:
      case 8:
      case 11:
      case 13:
      case 18:
      case 29:
      case 32:
      case 34:
      case 36:
      case 52:
      case 57:
      {
        JavaType assignedToType = getOperandAt(0).getResolvedType();
        if (assignedToType != null)
        {
          type = assignedToType;
        }
      }
    }

    // The caller receives the type's getThisValue rather than the type itself; a null type stays
    // null.
    if (type != null)
    {
      return type.getThisValue();
    }
    return null;
  }

  private JavaType handlePrimitiveOperator(byte primop)
  {
    // Entry 0 of the primitive table is returned for the logical family before any operand is
    // examined.
    JdkVersion jdkVersion = getJavacFile().getJdkVersion();

    // For the logical NOT (!), there is no LHS.  Skip that and treat
    // the operation like any other logical operation.
    switch (primop) {
      case PRIMOP_LOGICAL:
      {
        return PrimitiveType.PRIMITIVE_objects[0];
      }
    }

    // Entry 4 of the table is the fallback whenever there is no operand, or an operand is
    // unresolved, void, or unfit for the operation.
    JavaType defaultReturn = PrimitiveType.PRIMITIVE_objects[4];

    int opnCount = getOperandCount();
    if (opnCount == 0)
    {
      return defaultReturn;
    }

    // After the switch above, this can not be LOGICAL here, so the
    // LHS can be pulled out here.
    JavaType attempt = getOperandAt(0).getResolvedType();
    boolean isString = false;

    JavaType lhsType = null;
    // An unresolved or void left operand leaves lhsType null. Otherwise ADD accepts any type and
    // records whether it is String, ARITHMETIC needs a numeric type, and BITWISE needs an integral
    // or boolean type.
    if (attempt != null && !"void".equals(attempt.getRawName()))
    {
      switch (primop) {
        case PRIMOP_ADD:
        {
          lhsType = attempt;
          isString = "java.lang.String".equals(lhsType.getRawName());
          break;
        }
        case PRIMOP_ARITHMETIC:
        {
          if (JavacUtils.isNumericType(attempt, jdkVersion))
          {
            lhsType = attempt;
          }
          break;
        }
        case PRIMOP_LOGICAL:
        {
          if (JavacUtils.isBooleanType(attempt))
          {
            lhsType = attempt;
          }
          break;
        }
        case PRIMOP_BITWISE:
        {
          if (JavacUtils.isIntegralOrBooleanType(attempt, jdkVersion))
          {
            lhsType = attempt;
          }
          break;
        }
      }
    }
    // If we didn't find one, then we did not find one consistent with the requested operation on the
    // LHS.  Fall back to the default type.
    if (lhsType == null)
    {
      lhsType = defaultReturn;
    }

    // There is no RHS for Unary Operators (++, --, !)
    if (opnCount == 1) {
      // A single operand yields the unary promotion of the left type, or of the fallback.
      return Conversions.applyUnaryPromotion(lhsType, jdkVersion);
    }

    // Start at the second operand
    for (int opn = 1; opn < opnCount; opn++)
    {
      JavaType rhsType = getOperandAt(opn).getResolvedType();
      if (rhsType == null)
      {
        rhsType = defaultReturn;
      }
      else if ("void".equals(rhsType.getRawName()))
      {
        rhsType = defaultReturn;
      }
      switch (primop)
      {
        // Once a String appears on either side, the rest of the chain keeps the String type. For
        // example, with int + String + int, operand 1 makes lhsType String, and operand 2 is
        // skipped because isString is set.
        case PRIMOP_ADD:
          if (isString)
          {
            continue;
          }
          if (rhsType != null && "java.lang.String".equals(rhsType.getRawName()))
          {
            isString = true;
            lhsType = rhsType;
            continue;
          }
          // On the first right operand, a left type that is neither String nor numeric is reset to
          // the fallback before promotion.
          if (opn == 1)
          {
            if (!JavacUtils.isNumericType(lhsType, jdkVersion)) {
              lhsType = defaultReturn;
            }
          }
          // Drop into numeric
        case PRIMOP_ARITHMETIC:
          // ADD falls through to here; if promotion returns null, the previous running type is
          // kept.
          JavaType newType = Conversions.applyBinaryPromotion(lhsType, rhsType, jdkVersion);
          if (newType != null) {
            lhsType = newType;
          }
          break;
        case PRIMOP_LOGICAL:
          if (JavacUtils.isBooleanType(rhsType))
          {
            // TODO What should be done here?
          }
          break;
        case PRIMOP_BITWISE:
          // A qualifying right operand is promoted with the running type, and a non-null result
          // moves on to the next operand. Otherwise the running type is promoted with itself.
          if (JavacUtils.isIntegralOrBooleanType(rhsType, jdkVersion))
          {
            // If the lhs is Boolean, then the result is a Boolean, but we can
            // treat it as an Integer, and we will end up with a Boolean result anyway
            lhsType = Conversions.applyBinaryPromotion(lhsType, rhsType, jdkVersion);
            if (lhsType != null) {
              continue;
            }
          }
          lhsType = Conversions.applyBinaryPromotion(lhsType, lhsType, jdkVersion);
          break;
        }
    } // End for loop
    return lhsType;
  }

  private JavaType handleBinaryOperator(byte binop)
  {
    // Comparison and equality return entry 0 without examining operands. Assignment falls back to
    // null, and shift falls back to entry 4.
    JdkVersion jdkVersion = getJavacFile().getJdkVersion();
    JavaType defaultReturn;
    switch (binop) {
      case BINOP_ASSIGNMENT:
      {
        defaultReturn = null;
        break;
      }
      case BINOP_COMPARISON:
      case BINOP_EQUALITY:
      {
        return PrimitiveType.PRIMITIVE_objects[0];
      }
      default:
      {
        defaultReturn = PrimitiveType.PRIMITIVE_objects[4];
        break;
      }
    }
    int opnCount = getOperandCount();
    if (opnCount == 0)
    {
      return defaultReturn;
    }

    JavaType lhsType = getOperandAt(0).getResolvedType();
    // With one operand, assignment returns the left type as is, shift unary-promotes it or uses
    // the fallback, and anything else returns the fallback.
    if (opnCount == 1) {
      switch (binop) {
        case BINOP_ASSIGNMENT:
        {
          return lhsType;
        }
        case BINOP_SHIFT:
        {
          if (lhsType != null) {
            lhsType = Conversions.applyUnaryPromotion(lhsType, jdkVersion);
          }
          else {
            lhsType = defaultReturn;
          }
          break;
        }
        default:
        {
          // Invalid code.
          return defaultReturn;
        }
      }
    }

    JavaType rhsType = null;
    // The right operand is resolved here, but only lhsType decides the result: assignment returns
    // it unchanged, and shift returns its unary promotion, so the shift distance's type never
    // changes the result.
    SourceExpression operand = getOperandAt(1);
    if (operand != null) {
      rhsType = operand.getResolvedType();
    }

    switch (binop) {
      case BINOP_ASSIGNMENT:
        return lhsType;
      case BINOP_SHIFT:
      {
        lhsType = Conversions.applyUnaryPromotion(lhsType, jdkVersion);
        break;
      }
      default:
      {
        // TODO Handle other operators?
        Assert.check(false, "Unknown operator");
        return null;
      }
    }
    return lhsType;
  }
}
