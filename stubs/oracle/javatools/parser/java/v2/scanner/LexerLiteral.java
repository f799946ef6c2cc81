/*
 * Stand-in for the host library's LexerLiteral, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.scanner;

/**
 * The value of a literal token.
 */
public class LexerLiteral {

  private final Object value;

  private LexerLiteral(Object value) {
    this.value = value;
  }

  /**
   * Returns a literal holding {@code value}: an Integer, Long, Float, Double, Boolean, Character
   * or String, or null for the null literal.
   */
  public static LexerLiteral createConstant(Object value) {
    return new LexerLiteral(value);
  }

  /**
   * Returns the value given to {@link #createConstant}.
   */
  public Object getConstantValue() {
    return value;
  }
}
