/*
 * Parses one source text once and checks the type and constant value the model resolves for single
 * expressions in it. Further small sources check the constants of variables, annotation arguments
 * and annotation defaults. A test finds an expression by its exact text in TEXT through expr,
 * which climbs from the innermost element at that offset to the expression that spans exactly that
 * text. type and value then read the resolved type's qualified name or the constant value. The
 * parsed file is built once in parse and shared by the tests, which only read it.
 */
package oracle.jdevimpl.javacjot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.javatools.parser.java.v2.model.JavaField;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceLocalVariable;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;

/**
 * Resolved types and constant values of expressions in a method body. Each expression under test
 * stands once in TEXT, right after "= " and before ";". The method broken() does not compile (zz
 * is unknown): there javac gives the expressions no type and the project's own rules apply.
 */
class ExpressionValueTest {
  /**
   * Each expression text under test must occur only once in the whole string, after "= " or inside
   * parentheses, because expr asserts that its key is unique. A new line that repeats an existing
   * expression with the same surroundings breaks that expression's lookups.
   */
  static final String TEXT =
      "import java.util.*;\n"
      + "@interface A { String v(); }\n"
      + "@interface N { int[] v(); java.lang.annotation.ElementType[] e(); }\n"
      + "class T {\n"
      + "  static final int K = 7;\n"
      + "  static int notFinal = 7;\n"
      + "  @A(v = \"x\" + 1)\n"
      + "  @N(v = {2 * 3, K, (4), Integer.MAX_VALUE}, e = {java.lang.annotation.ElementType.FIELD})\n"
      + "  void m(int i, long l, float f, double d, byte b, short s, String str, boolean c) {\n"
      + "    final boolean C = true; final int F = 3; int n = 3;\n"
      + "    final long FL = 1; final Integer FB = 3;\n"
      + "    Object o;\n"
      + "    o = 'q'; o = 11L; o = 1.5f; o = 2.5; o = false; o = \"s\"; o = null; o = 12;\n"
      + "    o = i + l; o = b + s; o = str + i; o = b << l; o = i < l;\n"
      + "    o = c && c; o = c & c; o = i & l;\n"
      + "    o = i += 1; o = c ? 1 : 2L; var v1 = c ? \"a\" : null; o = (short) d;\n"
      + "    var v2 = c ? new ArrayList<String>() : new LinkedList<String>();\n"
      + "    o = 1 + 2 * 3; o = \"a\" + 1; o = (byte) 300; o = 1 << 33L; o = !true;\n"
      + "    o = C ? 1 : 2;\n"
      + "    o = T.K; o = i + 1;\n"
      + "    o = 'a' + 1; o = 1 + 2L; o = 1.5f * 2; o = 7 / 2.0;\n"
      + "    o = (short) 1 + (byte) 2; o = -'a';\n"
      + "    o = true ? 3 : 4L; o = C ? 5 : n; o = c ? 6 : 7;\n"
      + "    o = 1 / 0; o = 5 % 0; o = 1L / 0L; o = 1.0 / 0;\n"
      + "    o = F * 2; o = n * 2; o = notFinal + 1; o = FL; o = FB + 1;\n"
      + "    java.util.function.Function<String, String> h = lam -> (lam);\n"
      + "  }\n"
      + "  void broken(long l, float f, byte b, boolean c, Integer boxed, Long bl) {\n"
      + "    Object o;\n"
      + "    o = l + zz; o = f * zz; o = b << zz; o = boxed * zz; o = bl - zz; o = zz & l;\n"
      + "    String s1 = c ? 3 : 4L; String s2 = c ? b : 1; String s3 = c ? b : 1000;\n"
      + "    String s4 = c ? boxed : bl; zz(c ? \"b\" : null);\n"
      + "  }\n"
      + "}\n";

  private static JavacFile file;

  @BeforeAll
  static void parse() throws Exception {
    file = Sources.parse("T.java", TEXT);
  }

  /** The expression written between "= " and ";" in TEXT, or else between "(" and ")". */
  private static SourceExpression expr(String expression) {
    // The assignment form is tried first. Only when it is absent is the parenthesised form used,
    // as for lam inside (lam) or the argument of zz(...).
    String key = "= " + expression + ";";
    if (!TEXT.contains(key)) {
      key = "(" + expression + ")";
    }
    int start = TEXT.indexOf(key);
    // The key must be found, and found just once, so that the offset names one expression; start >
    // 0 also rejects a match at offset 0.
    assertTrue(start > 0 && start == TEXT.lastIndexOf(key), key);
    // Moves start past the "= " or "(" to the first character of the expression; for "= 12;" start
    // grows by 2.
    start += key.indexOf(expression);
    int end = start + expression.length();
    SourceElement element = file.getElementAt(start);
    // Climbs from the innermost element at start to the first ancestor that is an expression
    // covering exactly start to end. For "1 + 2 * 3" this returns the whole sum, not the literal 1
    // or the product. If nothing matches, element ends as null and the caller fails on it.
    while (element != null && !(element instanceof SourceExpression
        && element.getStartOffset() == start && element.getEndOffset() == end)) {
      element = element.getParent();
    }
    return (SourceExpression) element;
  }

  private static String type(String expression) {
    JavaType type = expr(expression).getResolvedType();
    // A missing resolved type gives null here rather than an exception, so assertEquals reports
    // the difference.
    return type != null ? type.getQualifiedName() : null;
  }

  private static Object value(String expression) {
    return expr(expression).getConstantValue();
  }

  @Test
  void literalsHaveTheirKindsType() {
    String[][] literals = {
      {"'q'", "char"}, {"11L", "long"}, {"1.5f", "float"}, {"2.5", "double"}, {"false", "boolean"},
      {"\"s\"", "java.lang.String"}, {"null", "null"}, {"12", "int"}
    };
    for (String[] literal : literals) {
      SourceExpression e = expr(literal[0]);
      // Both the resolved type and the resolved object must carry the literal's kind; the null
      // literal is expected to resolve to a type named null.
      assertEquals(literal[1], e.getResolvedType().getQualifiedName(), literal[0]);
      assertEquals(literal[1], ((JavaType) e.getResolvedObject()).getQualifiedName(), literal[0]);
    }
  }

  @Test
  void additionTakesThePromotedTypeOrString() {
    assertEquals("long", type("i + l"));
    assertEquals("int", type("b + s"));
    assertEquals("java.lang.String", type("str + i"));
  }

  @Test
  void shiftTakesTheLeftOperandsPromotedType() {
    assertEquals("int", type("b << l"));
  }

  @Test
  void comparisonIsBoolean() {
    assertEquals("boolean", type("i < l"));
  }

  @Test
  void conditionalAndIsBoolean() {
    assertEquals("boolean", type("c && c"));
  }

  @Test
  void bitwiseOperatorsOnBooleansAndIntegers() {
    assertEquals("boolean", type("c & c"));
    assertEquals("long", type("i & l"));
    // Without javac's type the unknown left operand counts as int, and the long right one decides.
    assertEquals("long", type("zz & l"));
  }

  @Test
  void compoundAssignmentHasTheVariablesType() {
    assertEquals("int", type("i += 1"));
  }

  @Test
  void conditionalOfIntAndLongIsLong() {
    assertEquals("long", type("c ? 1 : 2L"));
  }

  @Test
  void conditionalOfStringAndNullIsString() {
    assertEquals("java.lang.String", type("c ? \"a\" : null"));
  }

  @Test
  void conditionalOfTwoListClassesIsTheirCommonSuperclass() {
    // ArrayList and LinkedList have AbstractList as their nearest common superclass, so that class
    // is expected rather than a shared interface such as List.
    assertEquals("java.util.AbstractList",
        type("c ? new ArrayList<String>() : new LinkedList<String>()"));
  }

  @Test
  void lambdaParameterInTheBodyHasItsInferredType() {
    // lam is found through the (lam) body of a lambda assigned to Function<String, String>, so its
    // type comes from that target's first type argument.
    assertEquals("java.lang.String", type("lam"));
  }

  @Test
  void castHasItsTargetType() {
    assertEquals("short", type("(short) d"));
  }

  @Test
  void arithmeticOfLiteralsIsConstant() {
    assertEquals(7, value("1 + 2 * 3"));
  }

  @Test
  void stringConcatenationIsConstant() {
    assertEquals("a1", value("\"a\" + 1"));
  }

  @Test
  void castNarrowsTheConstant() {
    // 300 does not fit in a byte, and narrowing keeps the low 8 bits: 300 - 256 = 44, so the
    // constant is the Byte 44.
    assertEquals((byte) 44, value("(byte) 300"));
  }

  @Test
  void shiftDistanceIsMasked() {
    // The left operand is int, so only the low 5 bits of the distance count: 33 & 31 = 1, and 1 <<
    // 1 = 2. The result stays an int despite the long distance.
    assertEquals(2, value("1 << 33L"));
  }

  @Test
  void logicalComplementIsConstant() {
    assertEquals(false, value("!true"));
  }

  @Test
  void conditionalWithAConstantConditionIsConstant() {
    // C is a final local initialised with the constant true, so the condition is constant and
    // selects 1.
    assertEquals(1, value("C ? 1 : 2"));
  }

  @Test
  void staticFinalFieldIsReadThroughAReference() {
    // The qualified reference T.K yields the static final field's initializer 7.
    assertEquals(7, value("T.K"));
  }

  @Test
  void annotationElementValueIsConstant() {
    SourceElement element = file.getElementAt(TEXT.indexOf("@A"));
    // Climbs from the innermost element at the "@A" offset up to the annotation itself.
    while (!(element instanceof SourceAnnotation)) {
      element = element.getParent();
    }
    // The argument map holds the folded constant: "x" + 1 = "x1".
    assertEquals("x1", ((SourceAnnotation) element).getArguments().get("v"));
  }

  @Test
  void annotationElementValuesAreTheConstantsAndEnumConstantsStayFields() {
    SourceElement element = file.getElementAt(TEXT.indexOf("@N"));
    while (!(element instanceof SourceAnnotation)) {
      element = element.getParent();
    }
    Map<String, Object> arguments = ((SourceAnnotation) element).getArguments();
    // Array elements are folded one by one: 2 * 3 = 6, K = 7, the parenthesised (4) = 4, and the
    // library constant Integer.MAX_VALUE.
    assertArrayEquals(new Object[] {6, 7, 4, Integer.MAX_VALUE}, (Object[]) arguments.get("v"));
    Object constant = ((Object[]) arguments.get("e"))[0];
    // An enum constant is not turned into a value; it stays the field it refers to.
    assertEquals("FIELD", ((JavaField) constant).getName());
  }

  @Test
  void expressionOverAParameterIsNotConstant() {
    // i is a parameter, so the sum has no constant and null comes back.
    assertNull(value("i + 1"));
  }

  @Test
  void numericPromotion() {
    // 'a' is 97 and promotes to int, so 97 + 1 = 98. Likewise 1 + 2L widens to 3L, 1.5f * 2 stays
    // the float 3.0f, and 7 / 2.0 is the double 3.5. Short plus byte promotes to the int 3, and
    // unary minus on 'a' gives the int -97.
    assertEquals(98, value("'a' + 1"));
    assertEquals(3L, value("1 + 2L"));
    assertEquals(3.0f, value("1.5f * 2"));
    assertEquals(3.5, value("7 / 2.0"));
    assertEquals(3, value("(short) 1 + (byte) 2"));
    assertEquals(-97, value("-'a'"));
    // Without javac's type: the other operand counts as int.
    assertEquals("long", type("l + zz"));
    assertEquals("float", type("f * zz"));
    assertEquals("int", type("b << zz"));
  }

  @Test
  void wrapperOperandsAreUnboxed() {
    // Integer unboxes to int and, with zz counted as int, gives int; Long unboxes to long and
    // widens the result to long.
    assertEquals("int", type("boxed * zz"));
    assertEquals("long", type("bl - zz"));
  }

  @Test
  void conditionalTypingRules() {
    // The String target of s1 does not change the type: an int branch and a long branch promote to
    // long.
    assertEquals("long", type("c ? 3 : 4L"));
    // An int constant that fits takes the narrower type of the other branch.
    assertEquals("byte", type("c ? b : 1"));
    // 1000 does not fit in a byte, so both branches promote to int.
    assertEquals("int", type("c ? b : 1000"));
    // The Integer and Long branches unbox and promote to long.
    assertEquals("long", type("c ? boxed : bl"));
    assertEquals("java.lang.String", type("c ? \"b\" : null"));
  }

  @Test
  void conditionalIsConstantOnlyWithThreeConstantsAndHasItsType() {
    // The constant condition true selects 3, which takes the conditional's type long, so the value
    // is 3L and not 3.
    assertEquals(3L, value("true ? 3 : 4L"));
    // n is not final, so one branch is not constant and neither is the whole expression.
    assertNull(value("C ? 5 : n"));
    // c is a parameter, so two constant branches alone are not enough.
    assertNull(value("c ? 6 : 7"));
  }

  @Test
  void integerDivisionByZeroIsNotConstant() {
    // Integer and long division or remainder by zero gives no value to fold, so these stay
    // non-constant, while floating division by zero folds to positive infinity.
    assertNull(value("1 / 0"));
    assertNull(value("5 % 0"));
    assertNull(value("1L / 0L"));
    assertEquals(Double.POSITIVE_INFINITY, value("1.0 / 0"));
  }

  @Test
  void onlyFinalVariablesOfPrimitiveOrStringTypeAreConstant() {
    // F is final with the constant 3, so F * 2 = 6. n and notFinal are not final.
    assertEquals(6, value("F * 2"));
    assertNull(value("n * 2"));
    assertNull(value("notFinal + 1"));
    // FL is a final long initialised with the int 1, so the constant is converted to 1L.
    assertEquals(1L, value("FL"));
    // FB is final but of the wrapper type Integer, so it is not a constant variable.
    assertNull(value("FB + 1"));
  }

  @Test
  void aVariableHasAConstantOnlyWhenFinalWithAConstantInitializerInItsOwnType() throws Exception {
    String text = "class V {\n"
        + "  static int plain = 5; final int later = plain; static final char A = 'A';\n"
        + "  static final char Z = A + 25; static final double D = 3; static final long L = 'x';\n"
        + "  static final String S = \"s\" + A + 1;\n"
        + "  void m() { int m = 5; final int k = 5; final float f = 'a'; }\n"
        + "}\n";
    JavacFile v = Sources.parse("V.java", text);
    SourceClass c = v.getSourceClass("V");
    // Pairs of field name and expected constant. later is final, but its initializer reads the
    // non-final plain. Z is A + 25 = 65 + 25 = 90, converted back to the char 'Z'. D widens 3 to
    // 3.0, L widens 'x' to 120L, and S concatenates to "sA1".
    Object[] fields = {"plain", null, "later", null, "Z", 'Z', "D", 3.0, "L", 120L, "S", "sA1"};
    for (int i = 0; i < fields.length; i += 2) {
      assertEquals(fields[i + 1], c.getSourceFieldVariable((String) fields[i]).getConstantValue());
    }
    // Pairs of located text and expected constant: m is not final, k is final with 5, and f
    // converts 'a' to 97.0f.
    Object[] locals = {"m = 5", null, "k = 5", 5, "f = 'a'", 97.0f};
    for (int i = 0; i < locals.length; i += 2) {
      SourceElement e = v.getElementAt(text.indexOf((String) locals[i]));
      // Climbs from the element at the located text to its local variable declaration.
      while (!(e instanceof SourceLocalVariable)) {
        e = e.getParent();
      }
      assertEquals(locals[i + 1], ((SourceLocalVariable) e).getConstantValue(), (String) locals[i]);
    }
  }

  @Test
  void annotationValuesAreConvertedToTheElementsType() throws Exception {
    String text = "import java.lang.annotation.*;\n"
        + "import static java.lang.annotation.ElementType.*;\n"
        + "@interface S { byte b() default 1; short s() default -2; char c() default 'b' + 1; long l();\n"
        + "  float f(); double d(); ElementType e() default TYPE; Class<?>[] types() default int.class;\n"
        + "  String[] names() default \"one\"; }\n"
        + "@S(b = 3, c = 66, l = 'a', f = 2, d = 1L, e = FIELD, types = String.class, names = \"two\")\n"
        + "@SuppressWarnings(\"all\") class U { }\n";
    JavacFile u = Sources.parse("U.java", text);
    List<SourceAnnotation> annotations = u.getSourceClass("U").getSourceAnnotations();
    Map<String, Object> arguments = annotations.get(0).getArguments();
    // Pairs of element name and value, each converted to the element's declared type: 3 to byte,
    // 66 to the char 'B', 'a' to 97L, 2 to 2.0f and 1L to 1.0.
    Object[] expected = {"b", (byte) 3, "c", 'B', "l", 97L, "f", 2.0f, "d", 1.0};
    for (int i = 0; i < expected.length; i += 2) {
      assertEquals(expected[i + 1], arguments.get(expected[i]), (String) expected[i]);
    }
    assertEquals("FIELD", ((JavaField) arguments.get("e")).getName());
    // A single value for an array-typed element comes back as a one-element array; here it holds
    // String.class as a type.
    assertEquals("java.lang.String", ((JavaType) ((Object[]) arguments.get("types"))[0]).getQualifiedName());
    assertArrayEquals(new Object[] {"two"}, (Object[]) arguments.get("names"));
    // The second annotation, @SuppressWarnings("all"), likewise wraps its one string in an array
    // under value.
    assertArrayEquals(new Object[] {"all"}, (Object[]) annotations.get(1).getArguments().get("value"));
    SourceClass s = u.getSourceClass("S");
    // Defaults are converted too: 1 to byte, -2 to short, and 'b' + 1 = 98 to the char 'c'.
    Object[] defaults = {"b", (byte) 1, "s", (short) -2, "c", 'c'};
    for (int i = 0; i < defaults.length; i += 2) {
      assertEquals(defaults[i + 1], s.getSourceMethods((String) defaults[i]).iterator().next().getDefaultValue());
    }
    // The default TYPE, reached through the static import, stays an enum field. int.class, as the
    // default of a Class<?>[] element, becomes an array of one.
    assertEquals("TYPE", ((JavaField) s.getSourceMethods("e").iterator().next().getDefaultValue()).getName());
    assertEquals(1, ((Object[]) s.getSourceMethods("types").iterator().next().getDefaultValue()).length);
    assertArrayEquals(new Object[] {"one"}, (Object[]) s.getSourceMethods("names").iterator().next().getDefaultValue());
  }
}
