/*
 * Stand-in for the host library's ReadTextBuffer, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.buffer;

/**
 * Read-only access to a run of text. Offsets are char (UTF-16) indexes.
 */
public interface ReadTextBuffer {

  /**
   * Returns the number of chars in the buffer.
   */
  int getLength();

  /**
   * Returns {@code length} chars starting at {@code offset}.
   *
   * @throws IndexOutOfBoundsException if the range is not inside the buffer
   */
  String getString(int offset, int length);
}
