/*
 * Checks that the statement elements JavacFile builds from javac trees report exactly the parts
 * each statement has. Each test compiles a small source with Sources.parse, finds an element with
 * getElementAt at the offset of a text snippet, and compares its lists, sizes and text with that
 * source.
 */
package oracle.jdevimpl.javacjot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.statement.SourceForStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceTryStatement;

class StatementsTest {
  private static final String LOOPS =
      "class Loops {\n"
      + "  void m(int n) {\n"
      + "    int i = 0;\n"
      + "    for (; i < n; i++) { }\n"
      + "    for (i = 0; i < n; ) { i += 2; }\n"
      + "    for (i = 0, n = 1; ; i++, n--) { }\n"
      + "    do i--; while (i > 0);\n"
      + "  }\n"
      + "}\n";

  /**
   * Offsets come from LOOPS, so this only fits a file parsed from LOOPS; indexOf takes the first
   * match, so each snippet must occur once there.
   */
  private static SourceElement at(JavacFile file, String text) {
    return file.getElementAt(LOOPS.indexOf(text));
  }

  @Test
  void forStatementListsOnlyTheInitializersAndUpdatesItHas() throws Exception {
    JavacFile file = Sources.parse("Loops.java", LOOPS);

    SourceForStatement noInit = (SourceForStatement) at(file, "for (;");
    // With no initializer the list element is null while the initialization list is empty, not
    // null.
    assertNull(noInit.getForInitializationList());
    assertEquals(0, noInit.getForInitializations().size());
    assertEquals("i++", noInit.getForUpdateList().getText());

    SourceForStatement noUpdate = (SourceForStatement) at(file, "for (i = 0; i < n; )");
    assertEquals("i = 0", noUpdate.getForInitializationList().getText());
    assertNull(noUpdate.getForUpdateList());
    assertEquals(0, noUpdate.getForUpdates().size());

    // The ", n" is needed: "for (i = 0" alone would first match the second loop.
    SourceForStatement both = (SourceForStatement) at(file, "for (i = 0, n");
    assertEquals(2, both.getForInitializations().size());
    assertEquals(2, both.getForUpdates().size());
    assertEquals("i++, n--", both.getForUpdateList().getText());
  }

  @Test
  void tryStatementSeesItsResources() throws Exception {
    String source = "class R { void m() throws Exception { try (java.io.StringReader r = new java.io.StringReader(\"\")) { r.read(); } } }\n";
    JavacFile file = Sources.parse("R.java", source);

    SourceTryStatement tryStatement = (SourceTryStatement) file.getElementAt(source.indexOf("try"));
    assertTrue(tryStatement.hasResourceVariables());
    assertEquals(1, tryStatement.getResourceVariables().size());
    // "(java" starts at the opening parenthesis, so the element found is the resource list, whose
    // text spans both parentheses.
    SourceElement resources = file.getElementAt(source.indexOf("(java"));
    assertEquals(30, resources.getSymbolKind());
    assertEquals("(java.io.StringReader r = new java.io.StringReader(\"\"))", resources.getText());

    // A brace inside the resources, of an array initializer, a lambda or an anonymous class body,
    // is no try block.
    String braces = "class R { void m() throws Exception {\n"
        + "  try (java.io.InputStream in = new java.io.ByteArrayInputStream(new byte[] { 7 })) { }\n"
        + "  try (AutoCloseable c = () -> { }; AutoCloseable d = new AutoCloseable() { public void close() { } }) { }\n} }\n";
    // Each resource list here holds braces, yet its text must run to the parenthesis that closes
    // it, e.g. past "{ 7 }" to "))".
    JavacFile file2 = Sources.parse("R.java", braces);
    assertEquals("(java.io.InputStream in = new java.io.ByteArrayInputStream(new byte[] { 7 }))",
        file2.getElementAt(braces.indexOf("(java")).getText());
    assertEquals("(AutoCloseable c = () -> { }; AutoCloseable d = new AutoCloseable() { public void close() { } })",
        file2.getElementAt(braces.indexOf("(Auto")).getText());
  }

  @Test
  void constructorBodyHoldsOnlyItsOwnStatements() throws Exception {
    String source = "class A { int x; A() { x = 1; } }\n";
    JavacFile file = Sources.parse("A.java", source);

    // "{ x" is the constructor body, whose only child is the assignment; the field declaration
    // before it stays outside.
    SourceElement body = file.getElementAt(source.indexOf("{ x"));
    assertEquals(2, body.getSymbolKind());
    assertEquals(1, body.getChildren().size());
    assertEquals("x = 1;", body.getChildren().get(0).getText());
  }
}
