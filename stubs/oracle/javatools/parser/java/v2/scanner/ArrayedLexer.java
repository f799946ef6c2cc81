/*
 * Stand-in for the host library's ArrayedLexer, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.scanner;

/**
 * Replays the tokens of a {@link TokenArray}. It needs no text buffer: everything comes from the
 * array, so several of these may share one array, each with its own cursor.
 */
public class ArrayedLexer extends Lexer {

  private final TokenArray tokens;

  /** Index of the next token to return. */
  private int next;
  /** Index of the token last returned: -1 before any, tokenCount at the end of input. */
  private int current = -1;
  /** Offset reported before the first {@link #lex()} after a {@link #setPosition}. */
  private int position;

  /**
   * Replays {@code tokens}. The {@code lexer} that made them is not needed and may have no buffer.
   */
  public ArrayedLexer(TokenArray tokens, Lexer lexer) {
    this.tokens = tokens;
  }

  /**
   * The next {@link #lex()} returns the token containing {@code offset}, or the one starting at
   * it, or else the first one after it; never a token that ends at {@code offset}.
   */
  public void setPosition(int offset) {
    next = tokens.offset2index(offset, true);
    current = -1;
    position = offset;
  }

  public int lex() {
    if (next < tokens.tokenCount) {
      current = next++;
      return tokens.tokenValues[current];
    }
    current = tokens.tokenCount;
    return 0;
  }

  /**
   * Returns the start of the token last returned, the end-of-input offset after the end, or the
   * position set before the first {@link #lex()}.
   */
  public int getStartOffset() {
    if (current < 0) {
      return position;
    }
    if (current >= tokens.tokenCount) {
      return tokens.endOffset;
    }
    return tokens.tokenStarts[current];
  }

  /**
   * Returns the end of the token last returned, the end-of-input offset after the end, or the
   * position set before the first {@link #lex()}.
   */
  public int getEndOffset() {
    if (current < 0) {
      return position;
    }
    if (current >= tokens.tokenCount) {
      return tokens.endOffset;
    }
    return tokens.tokenEnds[current];
  }

  /**
   * Returns the array index of the token last returned: -1 before any, {@code tokenCount} after
   * the end of input.
   */
  public int getTokenIndex() {
    return current;
  }
}
