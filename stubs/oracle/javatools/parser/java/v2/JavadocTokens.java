/*
 * Stand-in for the host library's JavadocTokens, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2;

/**
 * Token tables of the Javadoc lexer.
 */
public final class JavadocTokens {

  private JavadocTokens() {
  }

  /**
   * The known tags, spelled as in the source (with the {@code @}). The tag with code {@code c}
   * (202..221) is {@code TAG_words[c - 202]}; any other tag has code 201.
   */
  public static final String[] TAG_words = {
    "@author",       // 202
    "@deprecated",   // 203
    "@docRoot",      // 204
    "@exception",    // 205
    "@link",         // 206
    "@param",        // 207
    "@return",       // 208
    "@see",          // 209
    "@serial",       // 210
    "@serialField",  // 211
    "@since",        // 212
    "@throws",       // 213
    "@version",      // 214
    "@inheritDoc",   // 215
    "@linkplain",    // 216
    "@serialData",   // 217
    "@value",        // 218
    "@code",         // 219
    "@literal",      // 220
    "@hidden"        // 221
  };
}
