/*
 * Stand-in for the host library's TextBufferListener, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.buffer;

/**
 * Receives notice of changes to a {@link TextBuffer}.
 */
public interface TextBufferListener {

  /**
   * {@code count} chars ({@code data}) were inserted at {@code offset}.
   */
  void insertUpdate(TextBuffer buffer, int offset, int count, char[] data);

  /**
   * {@code count} chars ({@code data}) were removed from {@code offset}.
   */
  void removeUpdate(TextBuffer buffer, int offset, int count, char[] data);

  /**
   * An attribute of the buffer changed.
   */
  void attributeUpdate(TextBuffer buffer, int attribute);
}
