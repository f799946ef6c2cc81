/*
 * Stand-in for the host library's TextBuffer, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.buffer;

import java.io.IOException;
import java.io.Reader;

/**
 * An editable text buffer. Every edit moves the change id on and is reported to the listeners.
 */
public interface TextBuffer extends ReadTextBuffer {

  /**
   * Inserts {@code data} at {@code offset} and reports it through
   * {@link TextBufferListener#insertUpdate}.
   */
  void insert(int offset, char[] data);

  /**
   * Removes {@code count} chars starting at {@code offset} and reports them through
   * {@link TextBufferListener#removeUpdate}.
   */
  void remove(int offset, int count);

  /**
   * Returns a number that changes whenever the content changes.
   */
  int getChangeId();

  void addTextBufferListener(TextBufferListener listener);

  void removeTextBufferListener(TextBufferListener listener);

  /**
   * Replaces the whole content with what {@code reader} yields. This counts as an edit. The reader
   * is not closed.
   */
  void read(Reader reader) throws IOException;
}
