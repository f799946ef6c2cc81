/*
 * Checks the source element tree that a JavacFile builds from Java text given to Sources.parse.
 * The checks cover the kinds of children, start and end offsets, texts and resolved types, and the
 * elements and tokens found at an offset. Each test parses its own string, finds an element with
 * getElementAt, then walks up with getParent or down with getChildren, so the asserted shapes also
 * fix how elements nest. Expected offsets come from indexOf on the same string, which ties each
 * expectation to the text rather than to fixed positions.
 */
package oracle.jdevimpl.javacjot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceFile;
import oracle.javatools.parser.java.v2.model.SourceImport;

class JavacFileTest {
  /**
   * Three tests share this text, and several assertions find positions by searching it for
   * substrings such as "int twice" or "  }\n}". Changing its spacing, or adding a second match for
   * one of those substrings, moves the expected offsets.
   */
  static final String DEMO =
      "package p.q;\n"
      + "\n"
      + "import java.util.List;\n"
      + "import java.util.ArrayList;\n"
      + "\n"
      + "public class Demo {\n"
      + "  private int count;\n"
      + "\n"
      + "  public Demo(int count) {\n"
      + "    this.count = count;\n"
      + "  }\n"
      + "\n"
      + "  int twice(List<String> items) {\n"
      + "    int n = items.size();\n"
      + "    return n * 2 + count;\n"
      + "  }\n"
      + "}\n";

  /**
   * Collects the symbol kind of each direct child in child order, so one level of the tree can be
   * compared against a single list; an element with no children gives an empty list.
   */
  private static List<Integer> kinds(SourceElement element) {
    List<Integer> kinds = new ArrayList<>();
    for (SourceElement child : element.getChildren()) {
      kinds.add(child.getSymbolKind());
    }
    return kinds;
  }

  @Test
  void buildsTheElementTreeOfAFile() throws Exception {
    JavacFile file = Sources.parse("p/q/Demo.java", DEMO);

    // The file has four direct children in source order: the package clause, the two imports and
    // the class.
    assertEquals(List.of(21, 14, 14, 3), kinds(file));
    // The file's range starts at 0 and ends one past the last '}', so the trailing newline of DEMO
    // lies outside it.
    assertEquals(0, file.getStartOffset());
    assertEquals(DEMO.lastIndexOf('}') + 1, file.getEndOffset());
    assertEquals("p.q", file.getPackageName());

    // Imports come back in source order with their full dotted names, so List comes before
    // ArrayList.
    List<String> imports = new ArrayList<>();
    for (SourceImport sourceImport : file.getSourceImports()) {
      imports.add(sourceImport.getName());
    }
    assertEquals(List.of("java.util.List", "java.util.ArrayList"), imports);

    // The only class is also the primary class, returned as the same object; an unknown name gives
    // null rather than an exception.
    SourceClass demo = file.getSourceClass("Demo");
    assertSame(demo, file.getSourcePrimaryClass());
    assertNull(file.getSourceClass("Missing"));
    // The class starts at its first modifier, "public", not at the keyword class.
    assertEquals(DEMO.indexOf("public class"), demo.getStartOffset());

    // The class's second child is taken as its body, and the next assertion checks that by kind.
    SourceElement body = demo.getChildren().get(1);
    assertEquals(4, body.getSymbolKind());
    // The field declaration, the constructor and the method, in source order.
    assertEquals(List.of(9, 6, 19), kinds(body));
    // Index 2 is the method, the third member after the field and the constructor.
    SourceElement method = body.getChildren().get(2);
    assertEquals(DEMO.indexOf("int twice"), method.getStartOffset());
    // indexOf finds the two spaces before the method's closing brace; adding 3 steps over both
    // spaces and the brace, so the end offset is one past the '}'.
    assertEquals(DEMO.indexOf("  }\n}") + 3, method.getEndOffset());

    // The method's last child is taken as its block.
    SourceElement block = method.getChildren().get(method.getChildren().size() - 1);
    // A local variable declaration and a return statement.
    assertEquals(List.of(18, 44), kinds(block));

    // Inside "items" of items.size(): the name element of the simple name expression.
    SourceElement at = file.getElementAt(DEMO.indexOf("items.size") + 2);
    // Adding 2 to the offset lands on the 'e' inside "items", away from both ends of the word, so
    // the innermost element covering it is the name and no boundary rule is involved.
    assertEquals(20, at.getSymbolKind());
    assertEquals("items", at.getText());
    assertEquals(61, at.getParent().getSymbolKind());
  }

  @Test
  void lambdaParameterWithoutAWrittenTypeHasNoTypeReference() throws Exception {
    // The first two lambdas have inferred parameter types; the third writes its types.
    String source = "import java.util.function.*;\nclass L {\n"
        + "  BinaryOperator<Integer> add = (a, b) -> a + b;\n"
        + "  Function<String, Integer> len = s -> s.length();\n"
        + "  BinaryOperator<Integer> mul = (Integer x, Integer y) -> x * y;\n}\n";
    JavacFile file = Sources.parse("L.java", source);

    // Each search string picks out one inferred parameter name: "a, b" finds a, "b)" finds b and
    // "s ->" finds s. The name's parent is the parameter, which holds only that name yet still
    // resolves to the type that the target interface gives.
    for (String name : List.of("a, b", "b)", "s ->")) {
      SourceElement parameter = file.getElementAt(source.indexOf(name)).getParent();
      assertEquals(List.of(20), kinds(parameter), name);
      // Only the Function lambda's parameter s is a String; the parameters of the BinaryOperator
      // lambda are Integer.
      assertEquals(name.startsWith("s") ? "java.lang.String" : "java.lang.Integer",
          parameter.getResolvedType().getQualifiedName());
    }
    // With a written type, the parameter holds two children, a type reference and then the name,
    // and the type reference's text is exactly "Integer".
    SourceElement typed = file.getElementAt(source.indexOf("x,")).getParent();
    assertEquals(List.of(27, 20), kinds(typed));
    assertEquals("Integer", typed.getChildren().get(0).getText());
  }

  @Test
  void bracketsAfterAVariableNameBelongToTheVariableNotToTheWrittenType() throws Exception {
    String source = "class B {\n"
        + "  static int counts[] = new int[4], plain;\n"
        + "  int[] grid[], row, cube[][];\n"
        + "  public static void main(String args[]) {\n"
        + "    long cs[] = {4L}, d = 5L;\n"
        + "    for (String s[] : new String[0][]) { }\n"
        + "  }\n"
        + "  void v(int[] q[], String... rest) { }\n"
        + "  synchronized int legacy(long xs[], int... ys)[] { return null; }\n}\n";
    JavacFile file = Sources.parse("B.java", source);

    // The element at a variable's name is the name; the declaration's type reference is the
    // written type, and each variable keeps its own type.
    String[][] cases = {{"counts", "int", "int[]"}, {"plain", "int", "int"},
        {"grid", "int[]", "int[][]"}, {"row", "int[]", "int[]"}, {"cube", "int[]", "int[][][]"},
        {"cs", "long", "long[]"}, {"d = ", "long", "long"}, {"s[] :", "String", "java.lang.String[]"}};
    // Each row holds a search string, the text of the declaration's first child (the written type)
    // and the variable's own resolved type. For example "counts[]" under "static int" gives int
    // plus one bracket, int[], and "cube[][]" under "int[]" gives int[] plus two brackets,
    // int[][][].
    for (String[] c : cases) {
      // Each search string starts at the variable's name, so the element found is the name itself.
      // "d = " and "s[] :" are longer because a bare "d" or "s" would match earlier text such as
      // "grid" or "class".
      SourceElement name = file.getElementAt(source.indexOf(c[0]));
      assertEquals(20, name.getSymbolKind(), c[0]);
      SourceElement variable = name.getParent();
      // The name's parent is the variable, and the variable's parent is the declaration, whose
      // first child is the written type shared by all its variables. For s in the enhanced for,
      // the written text stays "String" while the resolved name carries java.lang.
      assertEquals(c[1], variable.getParent().getChildren().get(0).getText(), c[0]);
      assertEquals(c[2], variable.getResolvedType().getQualifiedName(), c[0]);
    }

    // A parameter runs to its brackets; its type reference is the written type.
    String[][] parameters = {{"String args[]", "String", "args", "java.lang.String[]"},
        {"int[] q[]", "int[]", "q", "int[][]"},
        {"String... rest", "String...", "rest", "java.lang.String[]"}};
    // getElementAt lands on the first character of the parameter's written type, so two getParent
    // steps reach the parameter itself, kind 13.
    for (String[] p : parameters) {
      SourceElement parameter = file.getElementAt(source.indexOf(p[0])).getParent().getParent();
      assertEquals(13, parameter.getSymbolKind(), p[0]);
      // The parameter's text runs through any brackets after its name, as in "String args[]".
      assertEquals(p[0], parameter.getText());
      SourceElement type = parameter.getChildren().get(0);
      assertEquals(p[1], type.getText());
      // The type reference's first child is the bare type name, with brackets and the ellipsis
      // stripped: "int[]" gives "int" and "String..." gives "String".
      assertEquals(p[1].replace("[]", "").replace("...", ""), type.getChildren().get(0).getText());
      assertEquals(p[2], parameter.getChildren().get(1).getText());
      // The resolved type joins the written brackets with the trailing ones, and "..." counts as
      // one array level: int[] q[] resolves to int[][], and String... resolves to String[].
      assertEquals(p[3], parameter.getResolvedType().getQualifiedName());
    }

    // Brackets after a method's parameters belong to its return type only (JLS 8.4).
    SourceElement legacy = file.getElementAt(source.indexOf("legacy"));
    // legacy's written return type is int; the brackets after its parameter list appear only in
    // the method's resolved type, int[].
    assertEquals(20, legacy.getSymbolKind());
    assertEquals("int", legacy.getParent().getChildren().get(0).getText());
    assertEquals("int[]", legacy.getParent().getResolvedType().getQualifiedName());
    // A parameter name followed by brackets is still found as a name element at its first
    // character.
    assertEquals(20, file.getElementAt(source.indexOf("xs[]")).getSymbolKind());
  }

  @Test
  void typeAnnotationIsNoPartOfTheTypeName() throws Exception {
    String source = "import java.lang.annotation.*;\nimport java.util.*;\n"
        + "@Target(ElementType.TYPE_USE) @interface NN { }\n"
        + "class T {\n"
        + "  List<@NN String> tagged = new ArrayList<>();\n"
        + "  Object o = new @NN Object();\n"
        + "  java.util.@NN Map<@NN int[], String @NN []> m;\n}\n";
    JavacFile file = Sources.parse("T.java", source);

    // Each row holds a search string and the type name inside it. The offset moves forward to that
    // name, so getElementAt lands on the name rather than on the annotation; for "@NN String>" the
    // name starts 4 characters in.
    String[][] cases = {{"@NN String>", "String"}, {"@NN Object", "Object"}, {"java.util.@NN Map", "Map"},
        {"@NN int[]", "int"}, {"String @NN", "String"}};
    for (String[] c : cases) {
      SourceElement name = file.getElementAt(source.indexOf(c[0]) + c[0].indexOf(c[1]));
      // The text is the bare name without "@NN", and its parent has kind 27, the kind that other
      // tests cast to JavacTypeReference. This also holds for the qualified java.util.@NN Map and
      // for the annotated dimension in String @NN [].
      assertEquals(c[1], name.getText(), c[0]);
      assertEquals(27, name.getParent().getSymbolKind(), c[0]);
    }
  }

  @Test
  void intersectionCastRunsFromItsFirstBoundToItsLast() throws Exception {
    String source = "class I { Runnable r = (Runnable & java.io.Serializable) () -> { }; }\n";
    JavacFile file = Sources.parse("I.java", source);

    // The '&' lies between the two bounds, so the innermost element covering it is the
    // intersection, kind 68. Its text spans both bounds but not the surrounding parentheses.
    SourceElement intersection = file.getElementAt(source.indexOf("&"));
    assertEquals(68, intersection.getSymbolKind());
    assertEquals("Runnable & java.io.Serializable", intersection.getText());
  }

  @Test
  void typeArgumentListClosedByHalfOfAShiftTokenEndsAtItsOwnGreaterThan() throws Exception {
    // Here ">>" and ">>>" each close several argument lists at once, yet each list's element must
    // stop at its own '>'.
    String source = "abstract class S<T> implements Comparable<S<T>>, Iterable<S<S<T>>> { }\n";
    JavacFile file = Sources.parse("S.java", source);

    // From the name T up through its type reference and type argument to the list.
    SourceElement inner = file.getElementAt(source.indexOf("T>>")).getParent().getParent().getParent();
    // Three getParent steps from the name T pass its type reference and its type argument and
    // reach the argument list, kind 29. Its text "<T>" stops at the first '>' of the ">>".
    assertEquals(29, inner.getSymbolKind());
    assertEquals("<T>", inner.getText());
    // "T>>>" lies inside Iterable<S<S<T>>>. The innermost list is "<T>", and three more steps up
    // reach the middle list "<S<T>>", which is also cut off inside the ">>>".
    SourceElement innermost = file.getElementAt(source.indexOf("T>>>")).getParent().getParent().getParent();
    assertEquals("<T>", innermost.getText());
    assertEquals("<S<T>>", innermost.getParent().getParent().getParent().getText());
  }

  @Test
  void packageDeclarationRunsFromItsDocCommentOrAnnotationOrKeywordThroughItsSemicolon() throws Exception {
    // With no doc comment or annotation, the package declaration covers "package p;", from 0 up to
    // 10, one past the semicolon.
    SourceElement plain = Sources.parse("p/A.java", "package p;\nclass A { }\n").getChildren().get(0);
    plain.getChildren();
    assertEquals(0, plain.getStartOffset());
    assertEquals(10, plain.getEndOffset());

    String documented = "/** Doc. */\n@Deprecated\npackage r.t;\n";
    SourceElement withDoc = Sources.parse("r/t/package-info.java", documented).getChildren().get(0);
    assertEquals(List.of(71, 1, 20), kinds(withDoc));
    assertEquals(documented.trim(), withDoc.getText());

    SourceElement annotated = Sources.parse("r/t/package-info.java", "@Deprecated package r.t;\n").getChildren().get(0);
    // With no doc comment, the declaration starts at its annotation.
    assertEquals("@Deprecated package r.t;", annotated.getText());
  }

  @Test
  void tokenAtAnOffsetIsTheTokenHoldingIt() throws Exception {
    JavacFile file = Sources.parse("p/q/Demo.java", DEMO);

    // getTokenAt returns the token that contains the offset; the first token starts at 0.
    assertEquals(0, file.getTokenAt(0).getTokenStart());
    // This matches the right-hand count in "this.count = count;", the only spot followed by ";\n
    // }". The token is five characters long, so it ends at start + 5.
    int count = DEMO.indexOf("count;\n  }");
    assertEquals(count, file.getTokenAt(count).getTokenStart());
    assertEquals(count + 5, file.getTokenAt(count).getTokenEnd());
    // DEMO.length() is one past the last character, so no token holds it and null comes back.
    assertNull(file.getTokenAt(DEMO.length()));
  }

  @Test
  void elementBeforeAGapBetweenMembersLiesInTheMemberBeforeIt() throws Exception {
    JavacFile file = Sources.parse("p/q/Demo.java", DEMO);

    // The offset is the empty line between the field and the constructor. With BEFORE, the element
    // returned must lie inside the field declaration before that gap, which the two range checks
    // confirm without fixing its kind.
    SourceElement before = file.getElementAt(DEMO.indexOf("\n\n  public Demo") + 1,
        EnumSet.of(SourceFile.ElementAtMask.BEFORE));
    int field = DEMO.indexOf("private int count;");
    assertTrue(before.getStartOffset() >= field, before.getSymbolKind() + "@" + before.getStartOffset());
    assertTrue(before.getEndOffset() <= field + "private int count;".length());
  }
}
