/*
 * Models a javac conditional expression (c ? a : b) and works out its result type. getChildrenImpl
 * lists the condition, the true branch and the false branch in that order. Type resolution first
 * uses the type from javac's type mirror, and when that is an intersection or yields no type,
 * handleQuestion derives it from the two branches' resolved types. handleQuestion routes each pair
 * into one of three handleQuestionImpl overloads: reference with reference uses subtyping and the
 * least upper bound, primitive with reference unboxes or boxes to reach one of the other two, and
 * primitive with primitive applies constant narrowing, subtyping and binary promotion.
 */
package oracle.jdevimpl.javacjot;

import com.sun.source.tree.ConditionalExpressionTree;
import com.sun.source.tree.ExpressionTree;

import java.util.ArrayList;
import java.util.List;

import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;

import oracle.javatools.parser.java.v2.JdkVersion;
import oracle.javatools.parser.java.v2.common.PrimitiveType;
import oracle.javatools.parser.java.v2.internal.compiler.CompilerUtilities;
import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceQuestionExpression;
import oracle.javatools.parser.java.v2.util.Conversions;

class JavacQuestionExpression extends JavacExpression<ConditionalExpressionTree, JavacElement> implements SourceQuestionExpression {
   
   JavacQuestionExpression(ConditionalExpressionTree expression, JavacElement parent) {
      super(expression, 15, parent);
   }
   
   public int getSymbolKind() {
      return 60;
   }
   
   protected List<SourceElement> getChildrenImpl() {
      List<SourceElement> children = new ArrayList<SourceElement>();
      ConditionalExpressionTree tree = getTree();
      ExpressionTree condition = tree.getCondition();
      if (condition != null) {
         children.add(JavacExpression.createExpression(condition, this));
      }
      ExpressionTree trueExpression = tree.getTrueExpression();
      if (trueExpression != null) {
         children.add(JavacExpression.createExpression(trueExpression, this));
      }
      ExpressionTree falseExpression = tree.getFalseExpression();
      if (falseExpression != null) {
         children.add(JavacExpression.createExpression(falseExpression, this));
      }
      return children;
   }
   
   protected JavaHasType getResolvedObjectImpl() {
      JavacFile javacFile = getJavacFile();
      // getTypeMirror() only works if code has no errors in the question and both sides
      // For get resolved type in question, a common super type must be computed
      JavaType javaType = isIntersection() ? null : javacFile.getJavaType(getTypeMirror(), this);
      if (javaType != null) {
         return javaType;
      }
      return handleQuestion();
   }

   /**
    * javac types a conditional over two unrelated reference types with an intersection, which no
    * JavaType stands for; the common supertype from handleQuestion is used instead.
    */
   public JavaType getResolvedType() {
      return isIntersection() ? handleQuestion() : super.getResolvedType();
   }

   private boolean isIntersection() {
      TypeMirror mirror = getTypeMirror();
      // A null mirror counts as no intersection, so getResolvedType then defers to the superclass.
      return mirror != null && mirror.getKind() == TypeKind.INTERSECTION;
   }

   /**
    * If only one branch resolves, its type is the answer, and equal types are returned as they
    * are. Otherwise the pair is split by primitiveness, and primitives are looked up by raw name
    * so the PrimitiveType overloads can apply.
    */
   private JavaType handleQuestion() {
      JdkVersion jdkVersion = getJavacFile().getJdkVersion();
      SourceExpression oneExpr = getOperandAt(1);
      SourceExpression twoExpr = getOperandAt(2);
      JavaType one = oneExpr == null ? null : oneExpr.getResolvedType();
      JavaType two = twoExpr == null ? null : twoExpr.getResolvedType();
      if (one == null) {
         return two;
      }
      else if (two == null) {
         return one;
      }
      else if (one.equals(two)) {
         return one;
      }
      boolean oneIsPrimitive = one.isPrimitive();
      boolean twoIsPrimitive = two.isPrimitive();
      if (!oneIsPrimitive && !twoIsPrimitive){
         // Neither are primitive
         PrimitiveType oneUnboxed = PrimitiveType.applyUnboxingConversion(one, jdkVersion);
         PrimitiveType twoUnboxed = PrimitiveType.applyUnboxingConversion(two, jdkVersion);
         if (oneUnboxed != null && oneUnboxed.isNumeric() && twoUnboxed != null && twoUnboxed.isNumeric()) {
            // if both can be unboxed, and both are numeric
            return handleQuestionImpl(oneUnboxed, twoUnboxed);
         }
         return handleQuestionImpl(one, two);
      }
      else if (oneIsPrimitive && twoIsPrimitive) {
         // Both are primitive
         return handleQuestionImpl(PrimitiveType.lookupPrimitive(one.getRawName()),
                                   PrimitiveType.lookupPrimitive(two.getRawName()));
      }
      else if (oneIsPrimitive) {
         // Just one is primitive
         return handleQuestionImpl(PrimitiveType.lookupPrimitive(one.getRawName()), two);
      }
      else {
         // Just two is primitive. Unboxed, one stays first, as the constant check takes the
         // operands in order.
         PrimitiveType oneUnboxed = PrimitiveType.applyUnboxingConversion(one, jdkVersion);
         if (oneUnboxed != null) {
            return handleQuestionImpl(oneUnboxed, PrimitiveType.lookupPrimitive(two.getRawName()));
         }
         // When one does not unbox, the primitive is passed first because only that overload
         // accepts a primitive together with a reference.
         return handleQuestionImpl(PrimitiveType.lookupPrimitive(two.getRawName()), one);
      }
   }
   
   private JavaType handleQuestionImpl(JavaType one, JavaType two) {
      // The wider of two related reference types wins; for unrelated ones the least upper bound is
      // computed only for JDK 5 and later, and earlier versions give null.
      if (one.isSubtypeOf(two)) {
         return two;
      }
      else if (two.isSubtypeOf(one)) {
         return one;
      }
      else {
         JavacFile javacFile = getJavacFile();
         JdkVersion jdkVersion = javacFile.getJdkVersion();
         return !jdkVersion.isJdk5OrAbove() ? null :
            CompilerUtilities.leastUpperBound(javacFile.getProvider(), one, two);
      }
   }
 
   private JavaType handleQuestionImpl(PrimitiveType one, JavaType two) {
      JavacFile javacFile = getJavacFile();
      JdkVersion jdkVersion = javacFile.getJdkVersion();
      // A primitive whose qualified name is "null" yields the reference type unchanged.
      if ("null".equals(one.getQualifiedName())) {
         return two;
      }
      // A reference that unboxes, such as Integer against a primitive, is typed by the primitive
      // rules; otherwise the primitive is boxed and the reference rules find the common supertype.
      // If neither conversion succeeds, the type stays unknown.
      PrimitiveType twoUnboxed = PrimitiveType.applyUnboxingConversion(two, jdkVersion);
      if (twoUnboxed != null) {
         return handleQuestionImpl(one, twoUnboxed);
      }
      JavaType oneBoxed = PrimitiveType.applyBoxingConversion(one, javacFile.getProvider(), jdkVersion);
      if (oneBoxed != null) {
         return handleQuestionImpl(oneBoxed, two);
      }
      return null;
   }
   
   private JavaType handleQuestionImpl(PrimitiveType one, PrimitiveType two) {
      JavacFile javacFile = getJavacFile();
      JdkVersion jdkVersion = javacFile.getJdkVersion();
      // left and right are the branch expressions, whose constant values the check below needs.
      SourceExpression left = getOperandAt(1);
      SourceExpression right = getOperandAt(2);
      // A constant operand may take the narrower type of the other operand
      if (one.primCode == 4 && left.getConstantValue() != null) {
         // Only the first side that matches the test is tried; if its constant does not fit,
         // control falls through to the subtype and promotion rules.
         JavaType type = handleQuestionOneConstant(left, two);
         if (type != null) {
            return type;
         }
      }
      else if (two.primCode == 4 && right.getConstantValue() != null) {
         JavaType type = handleQuestionOneConstant(right, one);
         if (type != null) {
            return type;
         }
      }
      // Otherwise the wider type by subtyping wins, then binary numeric promotion; if neither
      // applies and one side is named "null", the other side's boxed type is the result, else
      // null.
      if (one.isSubtypeOf(two)) {
         return two;
      }
      else if (two.isSubtypeOf(one)) {
         return one;
      }
      else {
         JavaType promoted = Conversions.applyBinaryPromotion(one, two, jdkVersion);
         if (promoted != null) {
            return promoted;
         }
         else if ("null".equals(one.getName())) {
            return PrimitiveType.applyBoxingConversion(two, javacFile.getProvider(), jdkVersion);
         }
         else if ("null".equals(two.getName())) {
            return PrimitiveType.applyBoxingConversion(one, javacFile.getProvider(), jdkVersion);
         }
         else {
            return null;
         }
      }
   }
   
   // Returns otherType if the constant integer value fits in its range
   private JavaType handleQuestionOneConstant(SourceExpression constant, PrimitiveType otherType) {
      // Only Integer constants qualify. primCode 1, 2 and 3 are checked against the byte, char and
      // short ranges: a constant 100 against primCode 1 returns otherType, while 200 lies outside
      // -128..127 and returns null.
      Object value = constant.getConstantValue();
      if (value instanceof Integer) {
         int intValue = ((Integer)value).intValue();
         if (otherType.primCode == 1 && intValue >= Byte.MIN_VALUE && intValue <= Byte.MAX_VALUE) {
            return otherType;
         }
         else if (otherType.primCode == 2 && intValue >= Character.MIN_VALUE && intValue <= Character.MAX_VALUE) {
            return otherType;
         }
         else if (otherType.primCode == 3 && intValue >= Short.MIN_VALUE && intValue <= Short.MAX_VALUE) {
            return otherType;
         }
      }
      return null;
   }
}
