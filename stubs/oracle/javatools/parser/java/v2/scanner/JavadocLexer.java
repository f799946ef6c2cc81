/*
 * Stand-in for the host library's JavadocLexer, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.scanner;

import java.util.HashMap;
import java.util.Map;

import oracle.javatools.parser.java.v2.JavadocTokens;

/**
 * Lexer for the text of one doc comment, from its opening {@code /**} to its closing
 * {@code *}{@code /}.
 *
 * <p>Token values:
 * <ul>
 * <li>194 the line-start margin: the opening {@code /**} with any further stars, or the blanks
 * and stars that start a later line (never the star of the closing {@code *}{@code /});</li>
 * <li>193 a line terminator ({@code \n}, {@code \r} or {@code \r\n});</li>
 * <li>202..221 a known tag ({@code JavadocTokens.TAG_words[value - 202]}), 201 any other tag.
 * A tag is {@code @} plus a word (dots may join words), found first on a line (after the
 * margin) or right after {@code {}; elsewhere {@code @} is an ordinary word char;</li>
 * <li>39 {@code ,}, 43 {@code .}, 47 {@code #}, 49 {@code {}, 55 {@code (}, 70 {@code }},
 * 72 {@code )};</li>
 * <li>192 a word: any other run of chars without blanks;</li>
 * <li>0 at the closing {@code *}{@code /} (or the end of the text), and from then on.</li>
 * </ul>
 * Blanks inside a line give no token and belong to no token.
 */
public class JavadocLexer extends Lexer {

  private static final int WORD = 192;
  private static final int LINE_END = 193;
  private static final int MARGIN = 194;
  private static final int UNKNOWN_TAG = 201;
  private static final int FIRST_TAG = 202;

  private static final Map<String, Integer> TAGS = new HashMap<>();

  static {
    for (int i = 0; i < JavadocTokens.TAG_words.length; i++) {
      TAGS.put(JavadocTokens.TAG_words[i], FIRST_TAG + i);
    }
  }

  private String text = "";
  private int length;
  private int pos;
  private int tokenStart;
  private int tokenEnd;
  private boolean ended;
  /** At the start of a line, where a margin may come. */
  private boolean lineStart;
  /** Only margin and blanks since the start of the line. */
  private boolean lineTagPosition;
  /** The token last returned was a brace. */
  private boolean afterBrace;

  public JavadocLexer() {
  }

  /**
   * Moves to {@code offset}. The state there (start of line, after a margin or after a brace) is
   * worked out from the text before it.
   */
  public void setPosition(int offset) {
    text = snapshot();
    length = text.length();
    int p = Math.max(0, Math.min(offset, length));
    pos = p;
    tokenStart = p;
    tokenEnd = p;
    ended = false;
    lineStart = false;
    lineTagPosition = false;
    afterBrace = false;

    int lineBegin = p;
    while (lineBegin > 0 && !isLineEnd(text.charAt(lineBegin - 1))) {
      lineBegin--;
    }
    int marginFrom = lineBegin;
    if (lineBegin == 0 && text.startsWith("/**")) {
      marginFrom = p == 0 ? 0 : 3;
    }
    if (p == 0) {
      lineStart = true;
    } else if (marginFrom <= p && onlyMargin(marginFrom, p)) {
      lineStart = true;
    } else if (text.charAt(p - 1) == '{') {
      afterBrace = true;
    }
  }

  private boolean onlyMargin(int from, int to) {
    for (int i = from; i < to; i++) {
      char c = text.charAt(i);
      if (c != '*' && !isBlank(c)) {
        return false;
      }
    }
    return true;
  }

  public int getStartOffset() {
    return tokenStart;
  }

  public int getEndOffset() {
    return tokenEnd;
  }

  public int lex() {
    if (ended) {
      return 0;
    }
    if (lineStart) {
      lineStart = false;
      lineTagPosition = true;
      int start = pos;
      int i = pos;
      if (pos == 0 && text.startsWith("/**")) {
        i = skipStars(3);
        return token(start, i, MARGIN);
      }
      while (i < length && isBlank(text.charAt(i))) {
        i++;
      }
      int stars = i;
      i = skipStars(i);
      if (i > stars) {
        return token(start, i, MARGIN);
      }
    }

    int blanks = pos;
    while (pos < length && isBlank(text.charAt(pos))) {
      pos++;
    }
    boolean tagPosition = lineTagPosition || (afterBrace && pos == blanks);
    lineTagPosition = false;
    afterBrace = false;
    if (pos >= length) {
      return end(length);
    }
    int start = pos;
    char c = text.charAt(pos);
    if (isCloser(pos)) {
      return end(pos);
    }
    switch (c) {
    case '\n':
      lineStart = true;
      return token(start, pos + 1, LINE_END);
    case '\r':
      lineStart = true;
      return token(start, pos + 1 < length && text.charAt(pos + 1) == '\n' ? pos + 2 : pos + 1,
        LINE_END);
    case '{':
      afterBrace = true;
      return token(start, pos + 1, 49);
    default:
      int special = special(c);
      if (special != 0) {
        return token(start, pos + 1, special);
      }
      break;
    }
    if (c == '@' && tagPosition) {
      int end = tagEnd(pos + 1);
      if (end > pos + 1) {
        Integer code = TAGS.get(text.substring(pos, end));
        return token(start, end, code == null ? UNKNOWN_TAG : code);
      }
    }
    return token(start, wordEnd(pos), WORD);
  }

  private int token(int start, int end, int value) {
    tokenStart = start;
    tokenEnd = end;
    pos = end;
    return value;
  }

  private int end(int offset) {
    ended = true;
    tokenStart = offset;
    tokenEnd = offset;
    pos = offset;
    return 0;
  }

  /**
   * Skips stars from {@code i}, stopping before a star that closes the comment.
   */
  private int skipStars(int i) {
    while (i < length && text.charAt(i) == '*' && !isCloser(i)) {
      i++;
    }
    return i;
  }

  private int wordEnd(int i) {
    while (i < length) {
      char c = text.charAt(i);
      if (isBlank(c) || isLineEnd(c) || special(c) != 0 || c == '{' || isCloser(i)) {
        break;
      }
      i++;
    }
    return i;
  }

  /**
   * A tag name runs like a word, and on over each dot followed by more of it ({@code @foo.bar}).
   */
  private int tagEnd(int i) {
    i = wordEnd(i);
    while (i + 1 < length && text.charAt(i) == '.' && wordEnd(i + 1) > i + 1) {
      i = wordEnd(i + 1);
    }
    return i;
  }

  private boolean isCloser(int i) {
    return text.charAt(i) == '*' && i + 1 < length && text.charAt(i + 1) == '/';
  }

  /**
   * Returns the value of a single-char token other than the brace, or 0.
   */
  private static int special(char c) {
    switch (c) {
    case ',':
      return 39;
    case '.':
      return 43;
    case '#':
      return 47;
    case '(':
      return 55;
    case '}':
      return 70;
    case ')':
      return 72;
    default:
      return 0;
    }
  }

  private static boolean isLineEnd(char c) {
    return c == '\n' || c == '\r';
  }

  private static boolean isBlank(char c) {
    return c == ' ' || c == '\t' || c == '\f' || (!isLineEnd(c) && Character.isWhitespace(c));
  }
}
