/*
 * Tests CallerContext on small sources built with Sources.parse: each test finds a place by the
 * offset of a snippet, asks the element there for createContext(false), and checks what the
 * context resolves or lists. Resolution covers type, expression and ambiguous names, methods and
 * constructors chosen by argument types, and whether a method reference fits a functional
 * interface. Listing goes through listNames and listMethods, with InputOptions bits picking the
 * element kinds. Each test parses its fixture afresh, so no model is shared between tests. One
 * test starts this class's main in a child JVM launched without extra JVM options, to check
 * resolution there.
 */
package oracle.jdevimpl.javacjot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import oracle.javatools.parser.java.v2.CallerContext;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaField;
import oracle.javatools.parser.java.v2.model.JavaHasName;
import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.JavaMember;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceImport;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceMethodReferenceExpression;

/**
 * Names, methods and listings as a caller asks for them through createContext at a place inside a
 * method body.
 */
class CallerContextTest {
  /**
   * The main fixture: Demo's overloads of add, sum and fmt, its three constructors, and the
   * lambda, catch, for, try-with-resources and block locals of m give each kind of name its own
   * place, while Base in the same file adds a protected and a private field. Tests find places
   * with indexOf, which takes the first match, so "local = 1" is the declaration in m and "local;
   * }" the use in the lambda body. Editing this text can move a place without any error.
   */
  static final String DEMO =
      "package p;\n"
      + "\n"
      + "import java.util.List;\n"
      + "import java.util.Map;\n"
      + "import java.io.*;\n"
      + "import java.util.function.*;\n"
      + "import static java.lang.Math.max;\n"
      + "import static java.lang.Math.min;\n"
      + "import static java.lang.Math.PI;\n"
      + "\n"
      + "public class Demo extends Base {\n"
      + "  private int count;\n"
      + "  static class Inner {}\n"
      + "  Demo() { this(1); }\n"
      + "  Demo(int a) { super(); }\n"
      + "  Demo(String s, int... rest) { }\n"
      + "  double add(double a, double b) { return 0; }\n"
      + "  int add(int a, int b) { return 0; }\n"
      + "  String add(String s, Object o) { return s; }\n"
      + "  String add(String s, long n) { return s; }\n"
      + "  int sum(int... xs) { return 0; }\n"
      + "  int fmt(String f, Object... xs) { return 0; }\n"
      + "  private void hidden() {}\n"
      + "  void m(String param) {\n"
      + "    int local = 1;\n"
      + "    Runnable r = () -> { int x = local; };\n"
      + "    IntUnaryOperator f = y -> y + count;\n"
      + "    try { } catch (RuntimeException ex) { ex.toString(); }\n"
      + "    for (int i = 0; i < 3; i++) { i++; }\n"
      + "    try (StringReader rd = new StringReader(\"\")) { rd.read(); } catch (IOException e) { }\n"
      + "    List<String> l = null;\n"
      + "    double big = max(1, 2) * PI;\n"
      + "    Other o = null; inherited++; param.length();\n"
      + "    { String count = \"\"; count.length(); }\n"
      + "    Function<String, Integer> len = String::length;\n"
      + "    ToIntFunction<String> parse = Integer::parseInt;\n"
      + "    Supplier<List<String>> make = java.util.ArrayList::new;\n"
      + "    IntBinaryOperator plus = this::add;\n"
      + "    IntSupplier size = param::length;\n"
      + "  }\n"
      + "}\n"
      + "\n"
      + "class Base { protected int inherited; private int secret; Base() { } }\n";

  /**
   * Passes Demo's path and text together with a second file, Other in package p, which m's `Other
   * o` names; the tests then read Demo's classes through getSourceClass on the result.
   */
  private static JavacFile parse() throws Exception {
    return Sources.parse("p/Demo.java", DEMO, "p/Other.java", "package p; public class Other { }");
  }

  /** A subclass in p of a class in q. */
  static final String SUB =
      "package p;\n"
      + "public class Sub extends q.Top {\n"
      + "  Sub() { super(1); }\n"
      + "}\n";

  /**
   * q.Top gives p.Sub a protected field, a package-access field, a public nested class, two
   * protected constructors and a protected method, so the tests can check what crosses the package
   * line.
   */
  private static JavacFile parseSub() throws Exception {
    return Sources.parse("p/Sub.java", SUB, "q/Top.java",
        "package q;\n"
        + "public class Top {\n"
        + "  protected int prot;\n"
        + "  int pkg;\n"
        + "  public static class Nested { }\n"
        + "  protected Top(int size) { }\n"
        + "  protected Top(String name) { }\n"
        + "  protected void g() { }\n"
        + "}\n");
  }

  /** Java 8 sources in two packages: geo.shapes.Circle, which uses geo.base. */
  static final String GEO =
      "package geo.shapes;\n"
      + "import geo.base.Speaker;\n"
      + "import java.util.*;\n"
      + "import java.util.function.*;\n"
      + "public class Circle<E> extends Speaker {\n"
      + "  enum Shade { DARK }\n"
      + "  Circle() { super((Object) null); }\n"
      + "  void spread(Object... xs) { }\n"
      + "  void spread(String... xs) { }\n"
      + "  void pair(String s, Object... xs) { }\n"
      + "  void pair(String s, String... xs) { }\n"
      + "  void count(long... xs) { }\n"
      + "  void count(int... xs) { }\n"
      + "  private void pin(String s) { }\n"
      + "  void pin(Object o) { }\n"
      + "  <T extends Comparable<T>> T larger(T a, T b) { return a; }\n"
      + "  <T extends Number & Comparable<T>> T least(T a) { return a; }\n"
      + "  <T extends Number> T first(List<T> xs) { return null; }\n"
      + "  <T> void all(T[] xs) { }\n"
      + "  <T extends CharSequence> void each(T... xs) { }\n"
      + "  void put(E e) { }\n"
      + "  <T extends E> void narrow(T t) { }\n"
      + "  <T> void f(T t) { }\n"
      + "  void f(String s) { }\n"
      + "  void m(String name, Integer n, E e, List<String> names, Object o, Speaker sp) {\n"
      + "    Supplier<Square> make = Square::new;\n"
      + "  }\n"
      + "}\n"
      + "abstract class Figure { }\n"
      + "class Square extends Figure { }\n";

  /**
   * Speaker pairs each private, protected or package-access String overload with a public Object
   * one, so from geo.shapes the String form is reachable only where access allows it; Sealed's
   * only constructor is private.
   */
  private static JavacFile parseGeo() throws Exception {
    return Sources.parse("geo/shapes/Circle.java", GEO, "geo/base/Speaker.java",
        "package geo.base;\n"
        + "public class Speaker {\n"
        + "  private void say(String s) { }\n"
        + "  public void say(Object o) { }\n"
        + "  protected void tell(String s) { }\n"
        + "  public void tell(Object o) { }\n"
        + "  void hum(String s) { }\n"
        + "  public void hum(Object o) { }\n"
        + "  private Speaker(String s) { }\n"
        + "  public Speaker(Object o) { }\n"
        + "}\n",
        "geo/base/Sealed.java", "package geo.base; public class Sealed { private Sealed() { } }");
  }

  /** The context of the element at the start of the text's first occurrence. */
  private static CallerContext at(JavacFile file, String text) {
    // The place is the element the model reports at the first character of the first match in
    // DEMO, so this helper only works for JavacFiles parsed from DEMO.
    return file.getElementAt(DEMO.indexOf(text)).createContext(false);
  }

  private static JavaType type(JavacFile file, String name) {
    // The tests pass primitive names such as "int", arrays such as "int[]" and parameterized names
    // such as "java.util.List<java.lang.Integer>" through here, so they rely on getClass taking
    // all three forms.
    return file.getProvider().getClass(name);
  }

  private static JavaType[] types(JavacFile file, String... names) {
    // No names give an empty array, not null: resolveMethod(..., types(file)) states a call with
    // no arguments, and some tests pass null for that instead.
    JavaType[] types = new JavaType[names.length];
    for (int i = 0; i < names.length; i++) {
      types[i] = type(file, names[i]);
    }
    return types;
  }

  /**
   * Keeps a failed lookup comparable in assertEquals instead of throwing, so the failure message
   * shows the missing value.
   */
  private static String rawName(JavaType type) {
    return type != null ? type.getRawName() : null;
  }

  /** Owner, name and parameter types, e.g. Demo.add[int, int]. */
  private static String method(JavaMethod method) {
    // A method that could not be resolved maps to null, so assertEquals against an expected string
    // reports the miss rather than throwing NullPointerException.
    if (method == null) {
      return null;
    }
    List<String> parameters = new ArrayList<>();
    // Parameter types are shown by simple name, so a varargs parameter shows as its array type,
    // e.g. int... as int[].
    for (JavaType type : method.getParameterTypes()) {
      parameters.add(type.getName());
    }
    // List's toString supplies the brackets: owner Demo, name add and parameters [int, int] give
    // "Demo.add[int, int]"; a constructor's name shows as <init>.
    return method.getOwningClass().getName() + "." + method.getName() + parameters;
  }

  /**
   * Methods go through method() and other elements by plain name, so one list can hold "count"
   * next to "Demo.add[int, int]".
   */
  private static List<String> names(CallerContext.Output output) {
    List<String> names = new ArrayList<>();
    // An element that is neither a JavaMethod nor a JavaHasName throws ClassCastException here,
    // which fails the test, so every listing also checks that each listed element has a name.
    for (Object element : output.all) {
      names.add(element instanceof JavaMethod ? method((JavaMethod) element) : ((JavaHasName) element).getName());
    }
    return names;
  }

  /**
   * Only the input mask is set. As the tests use it, bit 1 asks for methods, 2 for packages, 4 for
   * classes and type variables, and 8 for fields and variables; bits combine, so 15 asks for all
   * four.
   */
  private static CallerContext.InputOptions input(int bits) {
    CallerContext.InputOptions options = new CallerContext.InputOptions();
    options.input = bits;
    return options;
  }

  @Test
  void resolvesTypeNames() throws Exception {
    JavacFile file = parse();
    // A place inside m's body, after the imports and the class members are all in scope.
    CallerContext context = at(file, "local = 1");

    // List comes from a single-type import, Other from the same package in another file, Inner
    // from the enclosing class (the very model object, hence assertSame), and String from
    // java.lang with no import.
    assertEquals("java.util.List", rawName(context.resolveTypeName("List")));
    assertEquals("p.Other", rawName(context.resolveTypeName("Other")));
    assertSame(file.getSourceClass("Demo").getSourceClass("Inner"), context.resolveTypeName("Inner"));
    assertEquals("java.lang.String", rawName(context.resolveTypeName("String")));
    assertNull(context.resolveTypeName("Missing"));
    // A variable is no type.
    assertNull(context.resolveTypeName("param"));
    // A member class inherited from a superclass in another file (JLS 8.5).
    JavacFile sub = parseSub();
    // The place is inside Sub's constructor, and Nested is declared only in q.Top.
    assertEquals("q.Top.Nested", rawName(sub.getElementAt(SUB.indexOf("super(1)")).createContext(false).resolveTypeName("Nested")));
  }

  @Test
  void resolvesExpressionNamesOfEachKindOfVariable() throws Exception {
    // Each row gives the snippet where the use stands, the name, the expected symbol kind and the
    // simple name of the expected type; e.g. "local; }" is the use in the lambda, which binds to
    // m's int local with kind 17.
    JavacFile file = parse();
    // The use, its name, the kind of declaration it resolves to and its type.
    String[][] uses = {
      {"local; }", "local", "17", "int"}, {"param.length", "param", "13", "String"},
      {"y + count", "y", "31", "int"}, {"ex.toString", "ex", "28", "RuntimeException"},
      {"i++; }", "i", "17", "int"}, {"rd.read", "rd", "17", "StringReader"}};
    // The snippet is also passed as each assertion's message, so a failure names its row.
    for (String[] use : uses) {
      JavaHasType variable = at(file, use[0]).resolveExpressionName(use[1]);
      assertEquals(use[1], ((JavaHasName) variable).getName(), use[0]);
      assertEquals(Integer.parseInt(use[2]), ((SourceElement) variable).getSymbolKind(), use[0]);
      assertEquals(use[3], variable.getResolvedType().getName(), use[0]);
    }
    // From this place count is Demo's own field and inherited is the field of Base that Demo
    // inherits; the owning class tells the two apart.
    CallerContext context = at(file, "inherited++");
    assertEquals("p.Demo", ((JavaMember) context.resolveExpressionName("count")).getOwningClass().getRawName());
    assertEquals("p.Base", ((JavaMember) context.resolveExpressionName("inherited")).getOwningClass().getRawName());
    // A type is no expression name.
    assertNull(context.resolveExpressionName("Inner"));
  }

  @Test
  void resolvesAmbiguousNames() throws Exception {
    JavacFile file = parse();
    CallerContext context = at(file, "inherited++");
    SourceClass demo = file.getSourceClass("Demo");

    // Without a qualifier the name is looked up from the place; with demo as qualifier it is
    // looked up as a member of Demo, so a field and a member class both come back.
    assertSame(demo.getSourceClass("Inner"), context.resolveAmbiguousName("Inner"));
    assertEquals(13, ((SourceElement) context.resolveAmbiguousName("param")).getSymbolKind());
    assertEquals("inherited", ((JavaHasName) context.resolveAmbiguousName(demo, "inherited")).getName());
    assertEquals("p.Demo.Inner", rawName((JavaType) context.resolveAmbiguousName(demo, "Inner")));
    // A field obscures a member class of the same name (JLS 6.4.2).
    String holder = "package p; class Holder { enum Level { LOW } Level Level; Object use() { return Level; } }";
    // The place is the use in `return Level;`, the first match of "Level; }", where both the field
    // Level and the enum Level are in scope.
    JavacFile holderFile = Sources.parse("p/Holder.java", holder);
    assertTrue(holderFile.getElementAt(holder.indexOf("Level; }")).createContext(false).resolveAmbiguousName("Level") instanceof JavaField);
  }

  @Test
  void resolvesALocalOfTheEnclosingMethodFromInsideALambda() throws Exception {
    JavacFile file = parse();

    // The parent of the element at the use is the name expression whose resolved object is
    // compared below.
    SourceExpression use = (SourceExpression) file.getElementAt(DEMO.indexOf("local; }")).getParent();
    JavaHasType local = at(file, "local; }").resolveExpressionName("local");
    // Both the offset and the identity are checked: the lambda's use has to bind to the very
    // element declared by "local = 1" in m.
    assertEquals(DEMO.indexOf("local = 1"), ((SourceElement) local).getStartOffset());
    assertSame(local, use.getResolvedObject());

    // A local that an anonymous class's method declares later does not bind an earlier use (JLS 6.3).
    String shadow = "class S { int shadow() { int outer = 1;\n"
        + "  Runnable r = new Runnable() { public void run() { int y = outer; int outer = 2; y += outer; } };\n"
        + "  return outer; } }\n";
    // Each pair is a use and the declaration it binds to: `int y = outer` comes before the inner
    // declaration and binds to the method's outer, while `y += outer` comes after it and binds to
    // the inner one.
    JavacFile shadowFile = Sources.parse("S.java", shadow);
    for (String[] c : new String[][] {{"outer; int", "outer = 1"}, {"outer; }", "outer = 2"}}) {
      // The first match of "outer; }" is the `y += outer` use inside run, not `return outer`.
      Object bound = ((SourceExpression) shadowFile.getElementAt(shadow.indexOf(c[0])).getParent()).getResolvedObject();
      assertEquals(shadow.indexOf(c[1]), ((SourceElement) bound).getStartOffset(), c[0]);
    }
  }

  @Test
  void thisInAStaticNestedClassOrEnumIsThatClass() throws Exception {
    // N is a static nested class and E an enum, so each method's this refers to that class and not
    // to T; the resolved object is the class type itself.
    String source = "class T { static class N { Object m() { return this; } } enum E { X; Object m() { return this; } } }";
    JavacFile file = Sources.parse("T.java", source);
    // "this; } } enum" matches only in N and "this; } } }" only in E.
    for (String[] c : new String[][] {{"this; } } enum", "T.N"}, {"this; } } }", "T.E"}}) {
      Object resolved = ((SourceExpression) file.getElementAt(source.indexOf(c[0])).getParent()).getResolvedObject();
      assertEquals(c[1], ((JavaType) resolved).getQualifiedName(), c[0]);
    }
  }

  /** Prints what a field access, a name and a call resolve to; run by the test below in its own JVM. */
  public static void main(String[] args) throws Exception {
    // Three kinds of expression: a static field read through an instance expression, a simple name
    // of a field, and an unqualified call of a method inherited from Object.
    String source = "class S { int n; Object o = \"x\".CASE_INSENSITIVE_ORDER; int m = n; int k = hashCode(); }";
    JavacFile file = Sources.parse("S.java", source);
    // getElementAt gives the name token; its parent is the field access, name or call expression
    // that holds the resolved object.
    Object field = ((SourceExpression) file.getElementAt(source.indexOf("CASE")).getParent()).getResolvedObject();
    Object name = ((SourceExpression) file.getElementAt(source.indexOf("n; int k")).getParent()).getResolvedObject();
    Object call = ((SourceExpression) file.getElementAt(source.indexOf("hashCode")).getParent()).getResolvedObject();
    // print, not println, so the child's output is exactly the three names separated by single
    // spaces, which the test compares whole.
    System.out.print(((JavaField) field).getName() + " " + ((JavaField) name).getName() + " " + ((JavaMethod) call).getName());
  }

  /**
   * The child runs this class's main with the same java and class path, launched with no options
   * of its own.
   */
  @Test
  void resolvesAFieldAccessWhereJavacsTreePackageIsNotOpened() throws Exception {
    // Without the opening of javac's tree package each is resolved without javac's symbol.
    Process java = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), CallerContextTest.class.getName()).redirectErrorStream(true).start();
    // readAllBytes returns only when the child closes its output. Since stderr is merged into it,
    // an exception's trace would make the text differ; the exit code itself is not checked.
    assertEquals("CASE_INSENSITIVE_ORDER n hashCode", new String(java.getInputStream().readAllBytes()));
  }

  @Test
  void resolvesAMethodByArgumentTypes() throws Exception {
    // The third argument of resolveMethod carries explicit type arguments, as a later test shows;
    // here each call passes none.
    JavacFile file = parse();
    CallerContext context = at(file, "local = 1");
    SourceClass demo = file.getSourceClass("Demo");

    // The most specific of the applicable methods, wherever it stands (JLS 15.12.2.5).
    assertEquals("Demo.add[int, int]", method(context.resolveMethod(demo, "add", null, null, types(file, "int", "int"))));
    // With (double, int) the int pair does not apply, since double does not narrow to int; the
    // double pair applies by widening int to double.
    assertEquals("Demo.add[double, double]", method(context.resolveMethod(demo, "add", null, null, types(file, "double", "int"))));
    // With (String, Integer), add(String, Object) applies by subtyping alone, while add(String,
    // long) needs unboxing then widening, so the first applies in the earlier phase and is chosen.
    assertEquals("Demo.add[String, Object]",
        method(context.resolveMethod(demo, "add", null, null, types(file, "java.lang.String", "java.lang.Integer"))));
    // Applicable without boxing comes before applicable with boxing (JLS 15.12.2.2-3).
    assertEquals("Demo.add[String, long]",
        method(context.resolveMethod(demo, "add", null, null, types(file, "java.lang.String", "int"))));
    // A single argument fits no two-parameter add, so nothing is found.
    assertNull(context.resolveMethod(demo, "add", null, null, types(file, "java.lang.String")));
    // null argument types stand for a call with no arguments; toString is found on Object, which
    // Demo inherits through Base.
    assertEquals("Object.toString[]", method(context.resolveMethod(demo, "toString", null, null, null)));
  }

  @Test
  void resolvesVarargsCalls() throws Exception {
    // With no ints, one int or three ints, sum applies only by variable arity; an int[] argument
    // matches int... as the plain array type.
    JavacFile file = parse();
    CallerContext context = at(file, "local = 1");
    SourceClass demo = file.getSourceClass("Demo");

    // The cases cover none, one, three and an array argument.
    for (String[] arguments : new String[][] {{}, {"int"}, {"int", "int", "int"}, {"int[]"}}) {
      assertEquals("Demo.sum[int[]]", method(context.resolveMethod(demo, "sum", null, null, types(file, arguments))));
    }
    // A lone String leaves Object... empty; in the next call int[] and Integer are both Objects,
    // so they fill the varargs too.
    assertEquals("Demo.fmt[String, Object[]]", method(context.resolveMethod(demo, "fmt", null, null, types(file, "java.lang.String"))));
    assertEquals("Demo.fmt[String, Object[]]",
        method(context.resolveMethod(demo, "fmt", null, null, types(file, "java.lang.String", "int[]", "java.lang.Integer"))));
    // No arguments cannot fill fmt's leading String, so nothing is found.
    assertNull(context.resolveMethod(demo, "fmt", null, null, null));
  }

  @Test
  void ofTwoVarargsMethodsTheOneWhoseNextVarargsTypeIsASubtypeWins() throws Exception {
    // With no arguments both spread forms apply by variable arity; String[] wins because String is
    // a subtype of Object. In the same way int wins over long for count, though count(int...) is
    // declared second.
    JavacFile file = parseGeo();
    CallerContext context = file.getElementAt(GEO.indexOf("Supplier<Square>")).createContext(false);
    SourceClass circle = file.getSourceClass("Circle");

    // JLS 15.12.2.5: with k arguments, when m2 has k+1 parameters, m1's k+1'th variable arity
    // parameter type must be a subtype of m2's; whichever is declared first.
    assertEquals("Circle.spread[String[]]", method(context.resolveMethod(circle, "spread", null, null, types(file))));
    assertEquals("Circle.pair[String, String[]]",
        method(context.resolveMethod(circle, "pair", null, null, types(file, "java.lang.String"))));
    assertEquals("Circle.count[int[]]", method(context.resolveMethod(circle, "count", null, null, types(file))));
  }

  @Test
  void aTypeVariableOfTheMethodTakesAnyTypeWithinItsBounds() throws Exception {
    // Each row is a method name followed by argument lists; a list that starts with "!" expects no
    // method, and "" stands for a call with no arguments.
    JavacFile file = parseGeo();
    CallerContext context = file.getElementAt(GEO.indexOf("Supplier<Square>")).createContext(false);
    SourceClass circle = file.getSourceClass("Circle");
    // The method, then the argument types it takes and, after a "!", those it does not, as javac
    // binds them.
    String[][] cases = {
      {"larger", "java.lang.Integer java.lang.Integer", "int int", "!java.lang.Object java.lang.Object"},
      {"least", "java.lang.Integer", "!java.lang.String", "!java.util.concurrent.atomic.AtomicInteger"},
      {"first", "java.util.List<java.lang.Integer>", "!java.util.List<java.lang.String>", "!java.util.Set<java.lang.Integer>"},
      {"all", "java.lang.String[]", "!int[]"},
      {"each", "", "java.lang.String java.lang.StringBuilder", "!java.lang.Integer"},
      {"put", "!java.lang.String"}, {"narrow", "!java.lang.String"}};
    // Examples: larger takes (int, int) by boxing to Integer, but not Objects, which are not
    // Comparable; least rejects String, which is no Number, and AtomicInteger, which is a Number
    // but not Comparable; all rejects int[], since T stands only for reference types.
    for (String[] c : cases) {
      for (int i = 1; i < c.length; i++) {
        // The "!" is stripped only to build the arguments; the expected value below still reads it
        // from the raw entry.
        String arguments = c[i].replace("!", "");
        // The empty-string check is needed because "".split(" ") gives one empty name, not none.
        JavaMethod found = context.resolveMethod(circle, c[0], null, null,
            types(file, arguments.isEmpty() ? new String[0] : arguments.split(" ")));
        // put and narrow reject String here because circle's E is not bound to String.
        assertEquals(c[i].startsWith("!") ? null : c[0], found != null ? found.getName() : null, c[0] + "(" + arguments + ")");
      }
    }
    // The class's own type variable stands for itself, or for its type argument in the qualifier.
    JavaType[] e = {context.resolveExpressionName("e").getResolvedType()};
    // e is m's parameter of type E, so the argument is the class's type variable itself, which
    // put(E) takes and narrow's T extends E takes too.
    assertEquals("Circle.put[E]", method(context.resolveMethod(circle, "put", null, null, e)));
    assertEquals("Circle.narrow[T]", method(context.resolveMethod(circle, "narrow", null, null, e)));
    // In Circle<String>, E is String, so narrow's bound becomes String and a String argument fits.
    JavaType circleOfString = type(file, "geo.shapes.Circle<java.lang.String>");
    assertEquals("Circle.narrow[T]", method(context.resolveMethod(circleOfString, "narrow", null, null, types(file, "java.lang.String"))));
    // A method that takes String is more specific than one that takes any T (JLS 15.12.2.5).
    assertEquals("Circle.f[String]", method(context.resolveMethod(circle, "f", null, null, types(file, "java.lang.String"))));
    // An Integer fits only the generic f, while a String fits both and picks f(String).
    assertEquals("Circle.f[T]", method(context.resolveMethod(circle, "f", null, null, types(file, "java.lang.Integer"))));
    JavaType objects = type(file, "java.util.Objects");
    JavaType collections = type(file, "java.util.Collections");
    JavaType[] string = types(file, "java.lang.String");
    // Generic static methods of library classes, with T inferred from a String argument.
    assertEquals("Objects.requireNonNull[T]", method(context.resolveMethod(objects, "requireNonNull", null, null, string)));
    assertEquals("Collections.singletonList[T]", method(context.resolveMethod(collections, "singletonList", null, null, string)));
    // Explicit type arguments stand for the type parameters and must lie within their bounds.
    assertEquals("Collections.emptyList[]", method(context.resolveMethod(collections, "emptyList", string, null, null)));
    // An explicit <String> fixes T, so an Integer argument no longer fits singletonList.
    assertNull(context.resolveMethod(collections, "singletonList", string, null, types(file, "java.lang.Integer")));
    JavaType[] integers = types(file, "java.lang.Integer", "java.lang.Integer");
    assertEquals("Circle.larger[T, T]", method(context.resolveMethod(circle, "larger", types(file, "java.lang.Integer"), null, integers)));
    // Object is not Comparable, so <Object> lies outside larger's bound and nothing is found.
    assertNull(context.resolveMethod(circle, "larger", types(file, "java.lang.Object"), null, integers));
    // A method that is not generic ignores them (JLS 15.12.2.1).
    assertEquals("Circle.pin[Object]", method(context.resolveMethod(circle, "pin", string, null, types(file, "java.lang.Object"))));
  }

  @Test
  void onlyAccessibleMethodsAndConstructorsAreCandidates() throws Exception {
    // The place is inside Circle in geo.shapes, which extends geo.base.Speaker.
    JavacFile file = parseGeo();
    CallerContext context = file.getElementAt(GEO.indexOf("Supplier<Square>")).createContext(false);
    JavaType speaker = type(file, "geo.base.Speaker");
    JavaType[] string = types(file, "java.lang.String");

    // JLS 15.12.2.1: from geo.shapes.Circle, a subclass of geo.base.Speaker.
    assertEquals("Speaker.say[Object]", method(context.resolveMethod(speaker, "say", null, null, string)));
    assertEquals("Speaker.hum[Object]", method(context.resolveMethod(speaker, "hum", null, null, string)));
    assertEquals("Speaker.<init>[Object]", method(context.resolveConstructor(speaker, null, null, string)));
    // Sealed's only constructor is private, so even a call with no arguments finds nothing.
    assertNull(context.resolveConstructor(type(file, "geo.base.Sealed"), null, null, null));
    // A protected instance method only through a qualifier of the subclass (JLS 6.6.2.1).
    assertEquals("Speaker.tell[Object]", method(context.resolveMethod(speaker, "tell", null, null, string)));
    SourceClass circle = file.getSourceClass("Circle");
    // Through a Circle qualifier the protected tell(String) is accessible and, being more
    // specific, beats tell(Object).
    assertEquals("Speaker.tell[String]", method(context.resolveMethod(circle, "tell", null, null, string)));
    // A private method of the top-level class the call is in.
    assertEquals("Circle.pin[String]", method(context.resolveMethod(circle, "pin", null, null, string)));
  }

  @Test
  void resolvesObjectsMethodsOnAnInterface() throws Exception {
    JavacFile file = parse();
    CallerContext context = at(file, "local = 1");
    JavaType runnable = type(file, "java.lang.Runnable");

    // Runnable declares neither method, yet the public methods of Object are found on it; run is
    // its own.
    assertEquals("Object.hashCode[]", method(context.resolveMethod(runnable, "hashCode", null, null, null)));
    assertEquals("Object.equals[Object]", method(context.resolveMethod(runnable, "equals", null, null, types(file, "java.lang.String"))));
    assertEquals("Runnable.run[]", method(context.resolveMethod(runnable, "run", null, null, null)));
    // Protected methods of Object are no members of an interface.
    assertNull(context.resolveMethod(runnable, "clone", null, null, null));
  }

  @Test
  void resolvesConstructors() throws Exception {
    // The constructors are compared with assertSame against getSourceConstructors in declaration
    // order: 0 is Demo(), 1 is Demo(int), 2 is Demo(String, int...), reached here by variable
    // arity with two ints.
    JavacFile file = parse();
    CallerContext context = at(file, "local = 1");
    SourceClass demo = file.getSourceClass("Demo");

    assertSame(demo.getSourceConstructors().get(0), context.resolveConstructor(demo, null, null, null));
    assertSame(demo.getSourceConstructors().get(1), context.resolveConstructor(demo, null, null, types(file, "int")));
    assertSame(demo.getSourceConstructors().get(2), context.resolveConstructor(demo, null, null, types(file, "java.lang.String", "int", "int")));
    // No constructor takes an Object, since the String one needs a String.
    assertNull(context.resolveConstructor(demo, null, null, types(file, "java.lang.Object")));
    // Library constructors resolve too, here ArrayList(int).
    assertEquals("ArrayList.<init>[int]", method(context.resolveConstructor(type(file, "java.util.ArrayList"), null, null, types(file, "int"))));
  }

  @Test
  void listsTheNamesOfAPackage() throws Exception {
    JavacFile file = parse();
    CallerContext context = at(file, "local = 1");

    // Bit 4 lists the package's classes; methods and fields, bits 1 and 8, give nothing for a
    // package.
    List<String> types = names(context.listNames(file.getProvider().getPackage("java.util"), input(4)));
    assertTrue(types.containsAll(List.of("ArrayList", "List", "Map")), types.toString());
    assertEquals(List.of(), names(context.listNames(file.getProvider().getPackage("java.util"), input(1 | 8))));
    // The package-private Base is visible in its own package.
    types = names(context.listNames(file.getProvider().getPackage("p"), input(4)));
    // Other comes from the second parsed file, so the listing covers the package, not only this
    // file.
    assertTrue(types.containsAll(List.of("Demo", "Base", "Other")), types.toString());
    // Only the direct subpackages, and "java" that holds no class itself.
    List<String> packages = names(context.listNames(file.getProvider().getPackage("java.util"), input(2)));
    assertTrue(packages.containsAll(List.of("java.util.concurrent", "java.util.function")), packages.toString());
    assertFalse(packages.contains("java.util.concurrent.atomic"), packages.toString());
    // The empty name is taken as the root package, whose subpackages include java.
    assertTrue(names(context.listNames(file.getProvider().getPackage(""), input(2))).contains("java"));
  }

  @Test
  void listsTheMembersOfATypeByInputBit() throws Exception {
    JavacFile file = parse();
    CallerContext context = at(file, "local = 1");
    SourceClass demo = file.getSourceClass("Demo");

    // Bit 1 on Demo lists its eight methods first, in declaration order, then the inherited
    // methods of Object; the constructors are not among them.
    List<String> methods = names(context.listNames(demo, input(1)));
    // Every overload, the nearest first; inherited methods of Object follow.
    assertEquals(List.of("Demo.add[double, double]", "Demo.add[int, int]", "Demo.add[String, Object]", "Demo.add[String, long]",
        "Demo.sum[int[]]", "Demo.fmt[String, Object[]]", "Demo.hidden[]", "Demo.m[String]"), methods.subList(0, 8));
    assertTrue(methods.contains("Object.toString[]"), methods.toString());
    // Bit 4 gives only the member class Inner; bit 8 gives Demo's count and Base's inherited, but
    // not Base's private secret; bit 2 gives nothing for a type.
    assertEquals(List.of("Inner"), names(context.listNames(demo, input(4))));
    assertEquals(List.of("count", "inherited"), names(context.listNames(demo, input(8))));
    assertEquals(List.of(), names(context.listNames(demo, input(2))));
  }

  @Test
  void listsTheNamesInScopeByInputBit() throws Exception {
    // Each row is a bit and the two element kinds it may list; a bit with one kind repeats it, so
    // the same check covers every row.
    JavacFile file = parse();
    CallerContext context = at(file, "inherited++");

    // Each bit lists its element kinds only: 8 fields (5), locals and parameters (7); 4 classes
    // (3) and type variables (10); 1 methods (8); 2 packages (9).
    for (int[] bitAndKinds : new int[][] {{8, 5, 7}, {4, 3, 10}, {1, 8, 8}, {2, 9, 9}}) {
      // The cast picks the listNames overload taking a JavaHasType; null there lists the names in
      // scope at the place rather than the members of a qualifier.
      for (Object element : context.listNames((JavaHasType) null, input(bitAndKinds[0])).all) {
        int kind = ((JavaElement) element).getElementKind();
        assertTrue(kind == bitAndKinds[1] || kind == bitAndKinds[2], bitAndKinds[0] + ": " + element);
      }
    }
    // The locals declared before the place, not those after it.
    List<String> variables = names(context.listNames((JavaHasType) null, input(8)));
    // o and big are declared before inherited++, while len and size come later in m; PI is there
    // through its static import.
    assertTrue(variables.containsAll(List.of("o", "big", "local", "param", "count", "inherited", "PI")), variables.toString());
    assertFalse(variables.contains("len") || variables.contains("size"), variables.toString());
    List<String> methods = names(context.listNames((JavaHasType) null, input(1)));
    // Math.max is listed through its static import, beside Demo's own and Object's methods.
    assertTrue(methods.containsAll(List.of("Demo.add[int, int]", "Object.toString[]", "Math.max[int, int]")), methods.toString());
    List<String> packages = names(context.listNames((JavaHasType) null, input(2)));
    assertTrue(packages.containsAll(List.of("java", "p")), packages.toString());
  }

  @Test
  void listsMethodsAndTheConstructorsOfThisAndSuper() throws Exception {
    // The place is in the body of Demo(), where this( and super( calls stand.
    JavacFile file = parse();
    CallerContext context = at(file, "{ this(1)");

    // Every constructor, one entry each.
    assertEquals(List.of("Demo.<init>[]", "Demo.<init>[int]", "Demo.<init>[String, int[]]"),
        names(context.listMethods(null, "this", null, null)));
    assertEquals(List.of("Base.<init>[]"), names(context.listMethods(null, "super", null, null)));
    // With an lhs only the methods of that name are listed, whatever the input bits.
    assertEquals(List.of("Demo.add[double, double]", "Demo.add[int, int]", "Demo.add[String, Object]", "Demo.add[String, long]"),
        names(context.listMethods(file.getSourceClass("Demo"), "add", null, input(15))));
    // A null lhs gives the methods of that name visible here, statically imported ones among them.
    List<String> max = names(context.listMethods(null, "max", null, null));
    // Math declares four max overloads, for int, long, float and double, all brought in by the
    // static import of max.
    assertTrue(max.size() == 4 && max.stream().allMatch(n -> n.startsWith("Math.max[")), max.toString());
  }

  @Test
  void seesTheProtectedMembersOfASuperclassInAnotherPackage() throws Exception {
    // The place is inside Sub's constructor, in package p, while q.Top is in package q.
    JavacFile file = parseSub();
    CallerContext context = file.getElementAt(SUB.indexOf("super(1)")).createContext(false);
    SourceClass sub = file.getSourceClass("Sub");

    // The protected members of q.Top and of Object are accessible in p.Sub (JLS 6.6.2).
    assertEquals(List.of("prot"), names(context.listNames(sub, input(8))));
    List<String> methods = names(context.listNames(sub, input(1)));
    assertTrue(methods.containsAll(List.of("Top.g[]", "Object.clone[]")), methods.toString());
    // A protected instance method is not, through a q.Top qualifier (JLS 6.6.2.1).
    assertFalse(names(context.listNames(type(file, "q.Top"), input(1))).contains("Top.g[]"));
    // super( takes the protected constructors of q.Top, and none of Object's: constructors are
    // not inherited.
    assertEquals(List.of("Top.<init>[int]", "Top.<init>[String]"), names(context.listMethods(null, "super", null, null)));
  }

  @Test
  void tellsCompatibleMethodReferences() throws Exception {
    // The cases below are checked against references that appear in DEMO.
    JavacFile file = parse();
    String f = "java.util.function.";
    // The reference, a functional interface and whether the one fits the other.
    String[][] cases = {
      // An instance method of a type takes the first parameter as its receiver, never none.
      {"String::length", f + "Function<java.lang.String,java.lang.Integer>", "true"},
      {"String::length", f + "IntSupplier", "false"},
      // The result must fit the function type's result (JLS 15.13.2).
      {"String::length", f + "Function<java.lang.String,java.lang.String>", "false"},
      // A static method takes all parameters.
      {"Integer::parseInt", f + "ToIntFunction<java.lang.String>", "true"},
      {"Integer::parseInt", f + "IntSupplier", "false"},
      {"Integer::parseInt", f + "BiFunction<java.lang.Integer,java.lang.String,java.lang.Integer>", "false"},
      {"java.util.ArrayList::new", f + "Supplier<java.util.List<java.lang.String>>", "true"},
      {"java.util.ArrayList::new", f + "Function<java.lang.String,java.util.List<java.lang.String>>", "false"},
      {"this::add", f + "IntBinaryOperator", "true"},
      // A bound receiver takes no parameter for itself.
      {"param::length", f + "IntSupplier", "true"},
      {"param::length", f + "Function<java.lang.String,java.lang.Integer>", "false"}};
    for (String[] c : cases) {
      SourceMethodReferenceExpression reference = reference(file, c[0]);
      // The reference element, its resolved left side, no explicit type arguments, its method name
      // and the interface type are passed, so only the interface changes from row to row.
      boolean fits = reference.createContext(false).isCompatibleMethodReference(
          reference, reference.getResolvedLhs(), List.of(), reference.getMethodName(), type(file, c[1]));
      assertEquals(Boolean.parseBoolean(c[2]), fits, c[0] + " as " + c[1]);
    }
    // The type Demo, which is the object this resolves to as well, gives no receiver for add.
    SourceMethodReferenceExpression reference = reference(file, "Integer::parseInt");
    CallerContext context = reference.createContext(false);
    // Here the left side is the type Demo, not the this value; add is an instance method, so
    // IntBinaryOperator's first int would have to be a Demo receiver, and no add fits.
    assertFalse(context.isCompatibleMethodReference(
        reference, context.resolveTypeName("Demo"), List.of(), "add", type(file, f + "IntBinaryOperator")));
  }

  @Test
  void aClassThatCannotBeInstantiatedHasNoConstructorReference() throws Exception {
    // The first match of "::new" in GEO is Square::new in m; the loop climbs to the reference
    // expression that holds it.
    JavacFile file = parseGeo();
    SourceElement element = file.getElementAt(GEO.indexOf("::new"));
    while (!(element instanceof SourceMethodReferenceExpression)) {
      element = element.getParent();
    }
    CallerContext context = element.createContext(false);
    JavaType supplier = type(file, "java.util.function.Supplier<geo.shapes.Figure>");

    // The target is Supplier<Figure>, so a Square fits as the result, while the abstract Figure
    // and the enum Shade have no constructor reference.
    assertTrue(context.isCompatibleMethodReference(element, context.resolveTypeName("Square"), List.of(), "<init>", supplier));
    // JLS 15.13: ClassType::new needs a class that is neither abstract nor an enum.
    assertFalse(context.isCompatibleMethodReference(element, context.resolveTypeName("Figure"), List.of(), "<init>", supplier));
    assertFalse(context.isCompatibleMethodReference(element, context.resolveTypeName("Shade"), List.of(), "<init>",
        type(file, "java.util.function.Supplier<geo.shapes.Circle.Shade>")));
  }

  /**
   * Starts at the "::" of the first match and climbs parents; if no ancestor is a method
   * reference, element becomes null and getParent throws NullPointerException.
   */
  private static SourceMethodReferenceExpression reference(JavacFile file, String text) {
    SourceElement element = file.getElementAt(DEMO.indexOf(text) + text.indexOf("::"));
    while (!(element instanceof SourceMethodReferenceExpression)) {
      element = element.getParent();
    }
    return (SourceMethodReferenceExpression) element;
  }

  @Test
  void aMethodReferenceResolvesToItsMethod() throws Exception {
    JavacFile file = parse();

    // +2 skips "::" to the method name, whose parent is the reference.
    SourceMethodReferenceExpression reference =
        (SourceMethodReferenceExpression) file.getElementAt(DEMO.indexOf("::parseInt") + 2).getParent();
    JavaMethod method = reference.getResolvedMethod();
    assertEquals("Integer.parseInt[String]", method(method));
  }

  @Test
  void tellsUsedFromUnusedImports() throws Exception {
    // Used imports are List, Entry through its own import, Locale through Locale.Category,
    // IOException through java.io.*, TimeUnit through java.util.concurrent.*, max, PI and
    // MAX_VALUE in a case label. Map, Function, min, abs, E and TimeUnit.* stay unused, since
    // every use of them is qualified or is an enum case label.
    String source =
        "package p;\n"
        + "import java.util.List;\n"
        + "import java.util.Map;\n"
        + "import java.util.Map.Entry;\n"
        + "import java.util.Locale;\n"
        + "import java.util.function.Function;\n"
        + "import java.io.*;\n"
        + "import java.util.concurrent.*;\n"
        + "import static java.lang.Math.max;\n"
        + "import static java.lang.Math.min;\n"
        + "import static java.lang.Math.PI;\n"
        + "import static java.lang.Math.abs;\n"
        + "import static java.lang.Math.E;\n"
        + "import static java.lang.Integer.MAX_VALUE;\n"
        + "import static java.util.concurrent.TimeUnit.*;\n"
        + "class Uses {\n"
        + "  double m(List<String> items) throws IOException { return max(items.size(), 2) * PI; }\n"
        + "  Entry<String, Locale.Category> e;\n"
        + "  java.util.function.Function<String, Integer> f;\n"
        + "  double q() { return Math.abs(-1) + Math.E; }\n"
        // A case label names a constant of the enum switched on, no import needed (JLS 14.11); a
        // method reference is qualified.
        + "  java.util.function.IntBinaryOperator g = Math::min;\n"
        + "  int n(TimeUnit unit, int i) {\n"
        + "    switch (i) { case MAX_VALUE: break; }\n"
        + "    switch (unit) { case MINUTES: return 1; case HOURS: return 2; default: return 0; }\n"
        + "  }\n"
        + "}\n";
    JavacFile file = Sources.parse("p/Uses.java", source);
    // isUsed is read only after every expression and typed element in the tree has been resolved.
    resolveAll(file);

    List<String> used = new ArrayList<>();
    for (SourceImport sourceImport : file.getSourceImports()) {
      if (sourceImport.isUsed()) {
        used.add(sourceImport.getName());
      }
    }
    // The expected list follows the order of the imports in the source.
    assertEquals(List.of("java.util.List", "java.util.Map.Entry", "java.util.Locale", "java.io.*",
        "java.util.concurrent.*", "java.lang.Math.max", "java.lang.Math.PI", "java.lang.Integer.MAX_VALUE"), used);
  }

  /**
   * Walks the whole tree depth first and discards each result; only the resolving counts.
   */
  private static void resolveAll(SourceElement element) {
    if (element instanceof SourceExpression) {
      ((SourceExpression) element).getResolvedObject();
    }
    if (element instanceof JavaHasType) {
      ((JavaHasType) element).getResolvedType();
    }
    for (SourceElement child : element.getChildren()) {
      resolveAll(child);
    }
  }

  @Test
  void nearerNamesShadowFurtherOnes() throws Exception {
    // Inside the nested block a String count is declared, while count is an int field outside it.
    JavacFile file = parse();

    // The block's String count hides the field count, which is seen outside the block.
    CallerContext inBlock = at(file, "count.length");
    // The place "count.length" is the block's use; "inherited++" stands outside the block.
    assertEquals("String", inBlock.resolveExpressionName("count").getResolvedType().getName());
    assertEquals("int", at(file, "inherited++").resolveExpressionName("count").getResolvedType().getName());
    List<Object> listed = new ArrayList<>();
    // A null InputOptions is passed here; the listing still includes count, and the test expects
    // only one count, of type String.
    for (Object element : inBlock.listNames((JavaHasType) null, null).all) {
      if ("count".equals(((JavaHasName) element).getName())) {
        listed.add(((JavaHasType) element).getResolvedType().getName());
      }
    }
    assertEquals(List.of("String"), listed);
  }

  @Test
  void privateMembersAreSeenOnlyInTheirTopLevelClass() throws Exception {
    // inBase is the first match of "secret", which is Base's own field declaration.
    JavacFile file = parse();
    CallerContext inDemo = at(file, "inherited++");
    CallerContext inBase = at(file, "secret");

    assertNull(inDemo.resolveExpressionName("secret"));
    // Both classes are in one file, yet Demo is not Base's top-level class, so secret is listed
    // only from inside Base, and Demo's private hidden only from inside Demo.
    assertEquals(List.of("inherited"), names(inDemo.listNames(file.getSourceClass("Base"), input(8))));
    assertEquals(List.of("inherited", "secret"), names(inBase.listNames(file.getSourceClass("Base"), input(8))));
    assertTrue(names(inDemo.listNames(file.getSourceClass("Demo"), input(1))).contains("Demo.hidden[]"));
    assertFalse(names(inBase.listNames(file.getSourceClass("Demo"), input(1))).contains("Demo.hidden[]"));
    // At a place outside any class: an import, and the top-level class itself.
    assertTrue(names(at(file, "java.util.List").listNames(file.getProvider().getPackage("p"), input(4))).contains("Base"));
    // The class's own context also lists only inherited, not Base's private secret.
    assertEquals(List.of("inherited"),
        names(file.getSourceClass("Demo").createContext(false).listNames(file.getSourceClass("Base"), input(8))));
  }

  @Test
  void staticImportsBringInMembers() throws Exception {
    JavacFile file = parse();
    CallerContext context = at(file, "local = 1");

    // The static import of max yields the int overload here, and PI resolves to the field declared
    // by java.lang.Math.
    assertEquals("Math.max[int, int]", method((JavaMethod) context.resolveAmbiguousName("max")));
    assertEquals("java.lang.Math", ((JavaMember) context.resolveExpressionName("PI")).getOwningClass().getRawName());
    List<String> names = new ArrayList<>();
    // A null InputOptions again; statically imported names are expected among those listed.
    for (Object element : context.listNames((JavaHasType) null, null).all) {
      names.add(((JavaHasName) element).getName());
    }
    assertTrue(names.containsAll(List.of("max", "min", "PI")), names.toString());
  }

  @Test
  void aLocalClassIsInScopeFromItsDeclarationToTheEndOfItsBlockOrSwitchGroup() throws Exception {
    // Early is used before its declaration; Inner is declared inside the nested block after new
    // Late; Sw is used before its declaration, after it in the same group, and in the next case
    // group.
    String yard = "package farm.app;\n"
        + "class Yard {\n"
        + "  void m(int k) {\n"
        + "    new Early();\n"
        + "    class Early {}\n"
        + "    class Late {}\n"
        + "    { new Late(); class Inner {} }\n"
        + "    switch (k) { case 1: new Sw(); class Sw {} new Sw(); case 2: new Sw(); }\n"
        + "  }\n"
        + "}\n";
    JavacFile file = Sources.parse("farm/app/Yard.java", yard);
    // before is at new Early, ahead of both local classes; nested is inside the inner block, after
    // both but before Inner.
    CallerContext before = file.getElementAt(yard.indexOf("new Early")).createContext(false);
    CallerContext nested = file.getElementAt(yard.indexOf("new Late")).createContext(false);

    // JLS 6.3: not before its declaration, also in a nested block.
    assertNull(before.resolveTypeName("Late"));
    assertNull(before.resolveAmbiguousName("Early"));
    List<String> types = names(before.listNames((JavaHasType) null, input(4)));
    assertFalse(types.contains("Early") || types.contains("Late"), types.toString());
    assertNull(nested.resolveTypeName("Inner"));
    // After Late's declaration, a nested block sees it.
    assertEquals("Late", ((JavaHasName) nested.resolveAmbiguousName("Late")).getName());
    types = names(nested.listNames((JavaHasType) null, input(4)));
    assertTrue(types.containsAll(List.of("Early", "Late")) && !types.contains("Inner"), types.toString());
    // A switch label ends the statement group and with it the scope.
    String[] uses = {"new Sw(); class", "new Sw(); case", "new Sw(); }"};
    // The three snippets match the three new Sw() in order; only the middle one, after the
    // declaration in case 1's group, resolves.
    for (int i = 0; i < uses.length; i++) {
      JavaType sw = file.getElementAt(yard.indexOf(uses[i])).createContext(false).resolveTypeName("Sw");
      assertEquals(i == 1 ? "Sw" : null, sw != null ? sw.getName() : null, uses[i]);
    }
  }

  @Test
  void superIsTheSuperclassJavacGivesTheClass() throws Exception {
    // Barn has no extends clause; an anonymous Counter sits in a field initializer; Stall extends
    // Counter; Shed is an interface; Pen extends ArrayList<T> and holds an anonymous
    // ArrayList<String>.
    String barn = "package farm.app;\n"
        + "class Barn<K, V> {\n"
        + "  Barn() { super(); }\n"
        + "  Object o = new Counter() { int n() { return 1; } };\n"
        + "}\n"
        + "class Counter { int n() { return 0; } }\n"
        + "class Stall extends Counter { Stall() { super(); } }\n"
        + "interface Shed { default void d() { int q = 1; } }\n"
        + "class Pen<T> extends java.util.ArrayList<T> { Pen() { super(); }\n"
        + "  Object l = new java.util.ArrayList<String>() { int s() { return 2; } }; }\n";
    JavacFile file = Sources.parse("farm/app/Barn.java", barn);
    // The first match of "super()" is in Barn's constructor.
    CallerContext inBarn = file.getElementAt(barn.indexOf("super()")).createContext(false);

    // With no extends clause, Object (JLS 8.1.4); in an anonymous class, the class it extends
    // (JLS 15.9.5).
    assertEquals("java.lang.Object", rawName((JavaType) inBarn.resolveAmbiguousName("super")));
    assertEquals(List.of("Object.<init>[]"), names(inBarn.listMethods(null, "super", null, null)));
    assertEquals("farm.app.Counter",
        rawName((JavaType) file.getElementAt(barn.indexOf("return 1")).createContext(false).resolveAmbiguousName("super")));
    // "super(); } }" first matches in Stall's constructor, since Barn's line ends after a single
    // brace.
    assertEquals("farm.app.Counter",
        rawName((JavaType) file.getElementAt(barn.indexOf("super(); } }")).createContext(false).resolveAmbiguousName("super")));
    // With their type arguments.
    assertEquals("java.util.ArrayList<T>", ((JavaType) file.getElementAt(barn.indexOf("Pen() { super") + 8)
        .createContext(false).resolveAmbiguousName("super")).getQualifiedName());
    assertEquals("java.util.ArrayList<java.lang.String>", ((JavaType) file.getElementAt(barn.indexOf("return 2"))
        .createContext(false).resolveAmbiguousName("super")).getQualifiedName());
    // An interface has no superclass.
    assertNull(file.getElementAt(barn.indexOf("int q")).createContext(false).resolveAmbiguousName("super"));
  }

  @Test
  void staticImportsBringInInheritedMembers() throws Exception {
    // Base declares TAG and tagOf(int) and a private SECRET; Derived adds tagOf(String), and each
    // use file imports from Derived only.
    String base = "package farm.lib;\n"
        + "public class Base { public static final String TAG = \"t\"; private static int SECRET;\n"
        + "  public static String tagOf(int i) { return TAG; } }\n";
    String derived = "package farm.lib;\npublic class Derived extends Base { public static String tagOf(String s) { return s; } }\n";
    String single = "package farm.app;\n"
        + "import static farm.lib.Derived.TAG;\n"
        + "import static farm.lib.Derived.tagOf;\n"
        + "class Use { void m() { int z = 1; } }\n";
    // The replace turns the two single imports into one "import static farm.lib.Derived.*;", so
    // the same assertions run against both forms.
    String onDemand = single.replace("TAG;\nimport static farm.lib.Derived.tagOf;", "*;");
    for (String use : new String[] {single, onDemand}) {
      JavacFile file = Sources.parse("farm/app/Use.java", use, "farm/lib/Base.java", base, "farm/lib/Derived.java", derived);
      CallerContext context = file.getElementAt(use.indexOf("int z")).createContext(false);

      // JLS 7.5.3-4: the static members of Derived, inherited ones too, but not a private one of Base.
      assertEquals("farm.lib.Base", ((JavaMember) context.resolveExpressionName("TAG")).getOwningClass().getRawName(), use);
      assertNull(context.resolveExpressionName("SECRET"), use);
      List<String> variables = names(context.listNames((JavaHasType) null, input(8)));
      assertTrue(variables.contains("TAG") && !variables.contains("SECRET"), variables.toString());
      // Derived's own tagOf comes first, then the one it inherits from Base.
      assertEquals(List.of("Derived.tagOf[String]", "Base.tagOf[int]"), names(context.listMethods(null, "tagOf", null, null)));
    }
  }

  @Test
  void listsOnlyTheMembersThatTheQualifiersTypeInherits() throws Exception {
    // Circle has a private radius and inherits from geo.base.Figure; Ring extends Circle; Zeroed
    // has a static method; Figure has a package-access pkg and a protected area.
    String circle = "package geo.shapes;\n"
        + "public class Circle extends geo.base.Figure implements Zeroed {\n"
        + "  private double radius;\n"
        + "  void m(Ring ring) { int z = 1; }\n"
        + "}\n"
        + "class Ring extends Circle { }\n"
        + "interface Zeroed { static Circle zero() { return null; } }\n";
    String figure = "package geo.base;\npublic class Figure { int pkg; protected int area; }\n";
    String peek = "package geo.base;\nclass Peek { void m(geo.shapes.Circle circle) { int z = 1; } }\n";
    JavacFile file = Sources.parse("geo/shapes/Circle.java", circle, "geo/base/Figure.java", figure);
    CallerContext context = file.getElementAt(circle.indexOf("int z")).createContext(false);
    // Peek is parsed with both files so that geo.shapes.Circle resolves from package geo.base.
    JavacFile peekFile = Sources.parse("geo/base/Peek.java", peek, "geo/shapes/Circle.java", circle, "geo/base/Figure.java", figure);
    CallerContext inPeek = peekFile.getElementAt(peek.indexOf("int z")).createContext(false);

    // JLS 8.2: a private member is not inherited, though accessible here; nor is one of package
    // access across a class of another package, though accessible in geo.base.
    assertEquals(List.of("radius", "area"), names(context.listNames(file.getSourceClass("Circle"), input(8))));
    assertEquals(List.of("area"), names(context.listNames(context.resolveExpressionName("ring"), input(8))));
    // In geo.base pkg is accessible, yet Circle, in another package, does not inherit it, and
    // radius is private, so only area is listed.
    assertEquals(List.of("area"), names(inPeek.listNames(inPeek.resolveExpressionName("circle"), input(8))));
    // JLS 8.4.8: nor is a static method of an interface.
    assertFalse(names(context.listNames(file.getSourceClass("Circle"), input(1))).contains("Zeroed.zero[]"));
    assertTrue(names(context.listNames(context.resolveTypeName("Zeroed"), input(1))).contains("Zeroed.zero[]"));
  }
}
