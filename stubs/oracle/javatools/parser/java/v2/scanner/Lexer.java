/*
 * Stand-in for the host library's Lexer, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.scanner;

import oracle.javatools.buffer.ReadTextBuffer;

/**
 * Common supertype of the lexers, so that {@link TokenArray} and {@link ArrayedLexer} accept any
 * of them.
 *
 * <p>{@link #lex()} returns the value of the next token and moves past it; 0 means the end of the
 * input, and it keeps coming back once reached. {@link #getStartOffset()} and
 * {@link #getEndOffset()} describe the token last returned (the end is exclusive).
 */
public abstract class Lexer {

  /** The buffer being lexed, or null. */
  protected ReadTextBuffer textBuffer;

  /**
   * Sets the buffer to lex and moves to its start.
   */
  public void setTextBuffer(ReadTextBuffer buffer) {
    this.textBuffer = buffer;
    setPosition(0);
  }

  /**
   * Moves the lexer so that the next {@link #lex()} starts at {@code offset}.
   */
  public abstract void setPosition(int offset);

  /**
   * Returns the value of the next token, or 0 at the end of the input.
   */
  public abstract int lex();

  /**
   * Returns the start offset of the token last returned.
   */
  public abstract int getStartOffset();

  /**
   * Returns the (exclusive) end offset of the token last returned.
   */
  public abstract int getEndOffset();

  /**
   * Returns the whole text of the current buffer, or "" without one.
   */
  String snapshot() {
    ReadTextBuffer buffer = textBuffer;
    return buffer == null ? "" : buffer.getString(0, buffer.getLength());
  }
}
