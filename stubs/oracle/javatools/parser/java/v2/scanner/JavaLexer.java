/*
 * Stand-in for the host library's JavaLexer, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.scanner;

import java.util.HashMap;
import java.util.Map;

/**
 * Lexer for Java source text.
 *
 * <p>Token values:
 * <ul>
 * <li>4 identifier (contextual words such as {@code var} or {@code record} included);</li>
 * <li>5 line terminator ({@code \n}, {@code \r} or {@code \r\n}); blanks inside a line give no
 * token at all;</li>
 * <li>literals: 8 int, 9 long, 10 float, 11 double, 12 {@code true}/{@code false}, 13 char,
 * 14 string (text blocks too), 15 {@code null};</li>
 * <li>comments: 24 {@code /* *}{@code /} (also {@code /**}{@code /}), 25 {@code //},
 * 26 doc comment;</li>
 * <li>keywords 96..143 in alphabetical order, then 144 {@code assert} and 145 {@code enum};</li>
 * <li>separators and operators as in {@link #OPERATORS}; any other char is 1.</li>
 * </ul>
 *
 * <p>Offsets are char offsets into the buffer. Unicode escapes are translated before lexing, as
 * the language requires, but the offsets still refer to the untranslated text.
 */
public class JavaLexer extends Lexer {

  private static final int UNKNOWN = 1;
  private static final int IDENTIFIER = 4;
  private static final int LINE_END = 5;
  private static final int INT_LITERAL = 8;
  private static final int LONG_LITERAL = 9;
  private static final int FLOAT_LITERAL = 10;
  private static final int DOUBLE_LITERAL = 11;
  private static final int BOOLEAN_LITERAL = 12;
  private static final int CHAR_LITERAL = 13;
  private static final int STRING_LITERAL = 14;
  private static final int NULL_LITERAL = 15;
  private static final int BLOCK_COMMENT = 24;
  private static final int LINE_COMMENT = 25;
  private static final int DOC_COMMENT = 26;

  /** Reserved words numbered from 96 in this order. */
  private static final String[] KEYWORDS = {
    "abstract", "boolean", "break", "byte", "case", "catch", "char", "class", "const", "continue",
    "default", "do", "double", "else", "extends", "final", "finally", "float", "for", "goto",
    "if", "implements", "import", "instanceof", "int", "interface", "long", "native", "new",
    "package", "private", "protected", "public", "return", "short", "static", "strictfp",
    "super", "switch", "synchronized", "this", "throw", "throws", "transient", "try", "void",
    "volatile", "while"
  };

  /** Separators and operators with their values, in pairs. */
  private static final Object[] OPERATORS = {
    "&", 27, "&&", 28, "&=", 29, "=", 30, "!", 31, "|", 32, "|=", 33, "||", 34, "~", 35, "^", 36,
    "^=", 37, ":", 38, ",", 39, "--", 40, "/", 41, "/=", 42, ".", 43, "==", 44, ">=", 45, ">", 46,
    "++", 48, "{", 49, "[", 50, "<=", 51, "(", 55, "<<", 56, "<<=", 57, "<", 58, "-", 59,
    "-=", 60, "%", 61, "%=", 62, "*", 63, "*=", 64, "!=", 65, "+", 66, "+=", 67, "?", 68, "}", 70,
    "]", 71, ")", 72, ">>", 73, ">>=", 74, ";", 75, ">>>", 76, ">>>=", 77, "@", 78, "...", 79,
    "::", 81, "->", 82
  };

  private static final Map<String, Integer> WORDS = new HashMap<>();

  /** For each ASCII char, the operators starting with it, longest first. */
  private static final String[][] OPS_BY_CHAR = new String[128][];
  private static final int[][] OP_VALUES_BY_CHAR = new int[128][];

  static {
    for (int i = 0; i < KEYWORDS.length; i++) {
      WORDS.put(KEYWORDS[i], 96 + i);
    }
    WORDS.put("assert", 144);
    WORDS.put("enum", 145);
    WORDS.put("true", BOOLEAN_LITERAL);
    WORDS.put("false", BOOLEAN_LITERAL);
    WORDS.put("null", NULL_LITERAL);

    for (int len = 4; len >= 1; len--) {
      for (int i = 0; i < OPERATORS.length; i += 2) {
        String op = (String) OPERATORS[i];
        if (op.length() != len) {
          continue;
        }
        char first = op.charAt(0);
        String[] ops = OPS_BY_CHAR[first];
        int[] values = OP_VALUES_BY_CHAR[first];
        int n = ops == null ? 0 : ops.length;
        String[] newOps = new String[n + 1];
        int[] newValues = new int[n + 1];
        if (n > 0) {
          System.arraycopy(ops, 0, newOps, 0, n);
          System.arraycopy(values, 0, newValues, 0, n);
        }
        newOps[n] = op;
        newValues[n] = (Integer) OPERATORS[i + 1];
        OPS_BY_CHAR[first] = newOps;
        OP_VALUES_BY_CHAR[first] = newValues;
      }
    }
  }

  /** The buffer text with unicode escapes translated. */
  private char[] text = new char[0];
  private int length;
  /** Offset in the buffer of each char of {@link #text}, plus one entry for the end; null if the
   *  buffer has no unicode escape, so that the two coincide. */
  private int[] rawOffsets;
  private int rawLength;

  /** Index into {@link #text} of the next char to lex. */
  private int pos;
  private int tokenStart;
  private int tokenEnd;

  public JavaLexer() {
  }

  public void setPosition(int offset) {
    translate(snapshot());
    int raw = Math.max(0, Math.min(offset, rawLength));
    pos = toIndex(raw);
    tokenStart = raw;
    tokenEnd = raw;
  }

  public int getStartOffset() {
    return tokenStart;
  }

  public int getEndOffset() {
    return tokenEnd;
  }

  public int lex() {
    while (pos < length && isBlank(text[pos])) {
      pos++;
    }
    if (pos >= length) {
      tokenStart = rawLength;
      tokenEnd = rawLength;
      return 0;
    }
    int start = pos;
    int value = scan();
    tokenStart = toOffset(start);
    tokenEnd = toOffset(pos);
    return value;
  }

  /**
   * Scans the token at {@link #pos}, which is not a blank, moves past it and returns its value.
   */
  private int scan() {
    char c = text[pos];
    switch (c) {
    case '\n':
      pos++;
      return LINE_END;
    case '\r':
      pos++;
      if (pos < length && text[pos] == '\n') {
        pos++;
      }
      return LINE_END;
    case '/':
      if (at(pos + 1) == '/') {
        pos += 2;
        while (pos < length && text[pos] != '\n' && text[pos] != '\r') {
          pos++;
        }
        return LINE_COMMENT;
      }
      if (at(pos + 1) == '*') {
        // "/**/" is an ordinary comment; "/**" followed by anything else opens a doc comment.
        boolean doc = at(pos + 2) == '*' && at(pos + 3) != '/';
        pos += 2;
        while (pos < length && !(text[pos] == '*' && at(pos + 1) == '/')) {
          pos++;
        }
        pos = Math.min(pos + 2, length);
        return doc ? DOC_COMMENT : BLOCK_COMMENT;
      }
      break;
    case '"':
      if (at(pos + 1) == '"' && at(pos + 2) == '"') {
        scanTextBlock();
      } else {
        scanQuoted('"');
      }
      return STRING_LITERAL;
    case '\'':
      scanQuoted('\'');
      return CHAR_LITERAL;
    case '.':
      if (isDigit(at(pos + 1))) {
        return scanNumber();
      }
      break;
    default:
      if (isDigit(c)) {
        return scanNumber();
      }
      break;
    }

    int cp = Character.codePointAt(text, pos, length);
    if (Character.isJavaIdentifierStart(cp)) {
      int start = pos;
      pos += Character.charCount(cp);
      while (pos < length) {
        cp = Character.codePointAt(text, pos, length);
        if (!Character.isJavaIdentifierPart(cp)) {
          break;
        }
        pos += Character.charCount(cp);
      }
      Integer word = WORDS.get(new String(text, start, pos - start));
      return word == null ? IDENTIFIER : word;
    }

    if (c < 128 && OPS_BY_CHAR[c] != null) {
      String[] ops = OPS_BY_CHAR[c];
      for (int i = 0; i < ops.length; i++) {
        if (matches(ops[i])) {
          pos += ops[i].length();
          return OP_VALUES_BY_CHAR[c][i];
        }
      }
    }

    pos += Character.charCount(cp);
    return UNKNOWN;
  }

  private boolean matches(String op) {
    int n = op.length();
    if (pos + n > length) {
      return false;
    }
    for (int i = 0; i < n; i++) {
      if (text[pos + i] != op.charAt(i)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Scans a string or char literal. An unclosed literal ends at the end of the line.
   */
  private void scanQuoted(char quote) {
    pos++;
    while (pos < length) {
      char c = text[pos];
      if (c == '\n' || c == '\r') {
        return;
      }
      pos++;
      if (c == quote) {
        return;
      }
      if (c == '\\' && pos < length && text[pos] != '\n' && text[pos] != '\r') {
        pos++;
      }
    }
  }

  /**
   * Scans a text block. An unclosed one runs to the end of the input.
   */
  private void scanTextBlock() {
    pos += 3;
    while (pos < length) {
      char c = text[pos];
      if (c == '\\') {
        pos = Math.min(pos + 2, length);
      } else if (c == '"' && at(pos + 1) == '"' && at(pos + 2) == '"') {
        pos += 3;
        return;
      } else {
        pos++;
      }
    }
  }

  /**
   * Scans a numeric literal starting with a digit, or with a dot followed by a digit.
   */
  private int scanNumber() {
    char c = text[pos];
    if (c == '0' && (at(pos + 1) == 'x' || at(pos + 1) == 'X')) {
      pos += 2;
      boolean floating = false;
      skipDigits(16);
      if (at(pos) == '.') {
        pos++;
        skipDigits(16);
        floating = true;
      }
      if (at(pos) == 'p' || at(pos) == 'P') {
        floating = true;
        pos++;
        skipExponentDigits();
      }
      return suffix(floating);
    }
    if (c == '0' && (at(pos + 1) == 'b' || at(pos + 1) == 'B')) {
      pos += 2;
      skipDigits(2);
      return suffix(false);
    }
    boolean floating = false;
    skipDigits(10);
    if (at(pos) == '.' && at(pos + 1) != '.') {
      pos++;
      skipDigits(10);
      floating = true;
    }
    int e = at(pos);
    if (e == 'e' || e == 'E') {
      int next = at(pos + 1);
      if (isDigit(next) || ((next == '+' || next == '-') && isDigit(at(pos + 2)))) {
        floating = true;
        pos++;
        skipExponentDigits();
      }
    }
    return suffix(floating);
  }

  private void skipExponentDigits() {
    if (at(pos) == '+' || at(pos) == '-') {
      pos++;
    }
    skipDigits(10);
  }

  private void skipDigits(int radix) {
    while (pos < length) {
      char c = text[pos];
      if (c != '_' && (c >= 128 || Character.digit(c, radix) < 0)) {
        return;
      }
      pos++;
    }
  }

  private int suffix(boolean floating) {
    int c = at(pos);
    if (c == 'f' || c == 'F') {
      pos++;
      return FLOAT_LITERAL;
    }
    if (c == 'd' || c == 'D') {
      pos++;
      return DOUBLE_LITERAL;
    }
    if (!floating && (c == 'l' || c == 'L')) {
      pos++;
      return LONG_LITERAL;
    }
    return floating ? DOUBLE_LITERAL : INT_LITERAL;
  }

  private int at(int index) {
    return index < length ? text[index] : -1;
  }

  private static boolean isDigit(int c) {
    return c >= '0' && c <= '9';
  }

  /**
   * Blanks inside a line: space, tab, form feed and other white space, but not line terminators.
   */
  private static boolean isBlank(char c) {
    return c == ' ' || c == '\t' || c == '\f'
      || (c != '\n' && c != '\r' && Character.isWhitespace(c));
  }

  /**
   * Translates unicode escapes. A backslash starts one only when it is preceded by an even
   * number of backslashes that are themselves not the result of an escape.
   */
  private void translate(String raw) {
    int n = raw.length();
    rawLength = n;
    if (raw.indexOf("\\u") < 0) {
      text = raw.toCharArray();
      length = n;
      rawOffsets = null;
      return;
    }
    char[] out = new char[n];
    int[] offsets = new int[n + 1];
    int k = 0;
    int backslashes = 0;
    int i = 0;
    while (i < n) {
      char c = raw.charAt(i);
      if (c == '\\' && (backslashes & 1) == 0) {
        int j = i + 1;
        while (j < n && raw.charAt(j) == 'u') {
          j++;
        }
        if (j > i + 1 && j + 4 <= n) {
          int value = 0;
          for (int h = j; h < j + 4 && value >= 0; h++) {
            int d = Character.digit(raw.charAt(h), 16);
            value = d < 0 || raw.charAt(h) >= 128 ? -1 : value * 16 + d;
          }
          if (value >= 0) {
            out[k] = (char) value;
            offsets[k++] = i;
            i = j + 4;
            backslashes = 0;
            continue;
          }
        }
      }
      backslashes = c == '\\' ? backslashes + 1 : 0;
      out[k] = c;
      offsets[k++] = i;
      i++;
    }
    offsets[k] = n;
    text = out;
    length = k;
    rawOffsets = offsets;
  }

  private int toOffset(int index) {
    return rawOffsets == null ? index : rawOffsets[index];
  }

  /**
   * Returns the index of the first translated char at or after the buffer offset.
   */
  private int toIndex(int offset) {
    if (rawOffsets == null) {
      return offset;
    }
    int lo = 0;
    int hi = length;
    while (lo < hi) {
      int mid = (lo + hi) >>> 1;
      if (rawOffsets[mid] < offset) {
        lo = mid + 1;
      } else {
        hi = mid;
      }
    }
    return lo;
  }
}
