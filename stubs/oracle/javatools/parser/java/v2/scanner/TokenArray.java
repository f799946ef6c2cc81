/*
 * Stand-in for the host library's TokenArray, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.scanner;

import java.util.Arrays;

/**
 * All the tokens of a buffer, lexed at once. Slot {@code i < tokenCount} holds one token; the
 * end of input (value 0) is not stored. The arrays may be longer than {@code tokenCount}; the slot
 * at {@code tokenCount} always exists and holds value 0 at the end-of-input offset.
 */
public class TokenArray {

  public int tokenCount;
  public int[] tokenStarts;
  public int[] tokenEnds;
  public short[] tokenValues;

  /** Where the lexer reported the end of input. */
  final int endOffset;

  /**
   * Lexes with {@code lexer}, from its current position, until it returns 0.
   */
  public TokenArray(Lexer lexer) {
    int capacity = 64;
    int[] starts = new int[capacity];
    int[] ends = new int[capacity];
    short[] values = new short[capacity];
    int count = 0;
    int value;
    while ((value = lexer.lex()) != 0) {
      if (count + 1 >= capacity) {
        capacity *= 2;
        starts = Arrays.copyOf(starts, capacity);
        ends = Arrays.copyOf(ends, capacity);
        values = Arrays.copyOf(values, capacity);
      }
      starts[count] = lexer.getStartOffset();
      ends[count] = lexer.getEndOffset();
      values[count] = (short) value;
      count++;
    }
    int eof = lexer.getStartOffset();
    if (count > 0 && eof < ends[count - 1]) {
      eof = ends[count - 1];
    }
    starts[count] = eof;
    ends[count] = eof;
    values[count] = 0;
    endOffset = eof;
    tokenCount = count;
    tokenStarts = starts;
    tokenEnds = ends;
    tokenValues = values;
  }

  /**
   * Finds a token by offset.
   *
   * <p>With {@code bias} true: the first token that ends after {@code offset}, which is the token
   * containing it, the one starting at it, or the first one after a gap; {@code tokenCount} when
   * there is none.
   *
   * <p>With {@code bias} false: the last token that starts before {@code offset}, which is the
   * token containing it, the one ending at it, or the last one before a gap; -1 when there is
   * none.
   */
  public int offset2index(int offset, boolean bias) {
    int lo = 0;
    int hi = tokenCount;
    if (bias) {
      while (lo < hi) {
        int mid = (lo + hi) >>> 1;
        if (tokenEnds[mid] > offset) {
          hi = mid;
        } else {
          lo = mid + 1;
        }
      }
      return lo;
    }
    while (lo < hi) {
      int mid = (lo + hi) >>> 1;
      if (tokenStarts[mid] < offset) {
        lo = mid + 1;
      } else {
        hi = mid;
      }
    }
    return lo - 1;
  }
}
