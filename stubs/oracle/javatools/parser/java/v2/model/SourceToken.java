/*
 * Stand-in for the host library's SourceToken, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.model;

/**
 * A lexical token of a source file: a value and a char range (end exclusive).
 */
public class SourceToken {

  private final int start;
  private final int end;
  private final short value;

  public SourceToken(int start, int end, short value) {
    this.start = start;
    this.end = end;
    this.value = value;
  }

  public int getTokenStart() {
    return start;
  }

  public int getTokenEnd() {
    return end;
  }

  public short getTokenValue() {
    return value;
  }
}
