/*
 * Stand-in for the host library's SymFactory, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.internal.symbol;

/**
 * Names the symbol kinds that source elements report from getSymbolKind.
 */
public class SymFactory {
  private static final String[] NAMES = {
    null, "annotation", "block", "class", "class body", "class initializer", "constructor",
    "enum constant", null, "field declaration", "field variable", "file", "formal parameter list",
    "formal parameter", "import", "interfaces clause", "statement label", "local variable",
    "local variable declaration", "method", "name", "package", "superclass clause", "switch label",
    "throws clause", "type argument", "type parameter", "type reference", "catch parameter",
    "type argument list", "try resources list", "lambda parameter", "assert statement",
    "block statement", "break statement", "catch clause", "continue statement", "do statement",
    "else clause", "empty statement", "expression statement", "finally clause", "for statement",
    "if statement", "return statement", "switch statement", "synchronized statement",
    "throw statement", "try statement", "while statement", "annotation expression",
    "array access expression", "assignment expression", "dot expression", "infix expression",
    "list expression", "literal expression", "method call expression", "new array expression",
    "new class expression", "question expression", "simple name expression", "type expression",
    "typecast expression", "unary expression", "wrapper expression", "method reference expression",
    "lambda expression", "intersection type expression", "error expression", "doc block tag",
    "doc comment", "doc description", "doc inline tag", "doc reference", "doc tag name",
    "doc text fragment", "lexical comment"
  };

  public static String describe(byte symbolKind) {
    if (symbolKind > 0 && symbolKind < NAMES.length && NAMES[symbolKind] != null) {
      return NAMES[symbolKind];
    }
    return "symbol " + symbolKind;
  }
}
