/*
 * Stand-in for the host library's TextBufferFactory, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.buffer;

import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Creates in-memory text buffers.
 */
public final class TextBufferFactory {

  private TextBufferFactory() {
  }

  /**
   * Returns a read-only buffer over {@code text}.
   */
  public static ReadTextBuffer createReadTextBuffer(String text) {
    return new StringTextBuffer(Objects.requireNonNull(text, "text"));
  }

  /**
   * Returns a new, empty editable buffer. Its change id starts at 0 and moves on by one with each
   * edit (an insert or remove of at least one char, or a read).
   */
  public static TextBuffer createTextBuffer() {
    return new MemoryBuffer();
  }

  private static void checkRange(int offset, int length, int size) {
    if (offset < 0 || length < 0 || offset > size || length > size - offset) {
      throw new IndexOutOfBoundsException("offset " + offset + ", length " + length
        + ", buffer length " + size);
    }
  }

  /**
   * Read-only buffer over a fixed string.
   */
  private static final class StringTextBuffer implements ReadTextBuffer {
    private final String text;

    StringTextBuffer(String text) {
      this.text = text;
    }

    public int getLength() {
      return text.length();
    }

    public String getString(int offset, int length) {
      checkRange(offset, length, text.length());
      return text.substring(offset, offset + length);
    }
  }

  /**
   * Editable buffer. Content and change id are guarded by this object's lock; listeners are told
   * after the lock is released, so a listener may call back into the buffer or remove itself.
   */
  private static final class MemoryBuffer implements TextBuffer {
    private final StringBuilder content = new StringBuilder();
    private final List<TextBufferListener> listeners = new CopyOnWriteArrayList<>();
    private int changeId;

    public synchronized int getLength() {
      return content.length();
    }

    public synchronized String getString(int offset, int length) {
      checkRange(offset, length, content.length());
      return content.substring(offset, offset + length);
    }

    public synchronized int getChangeId() {
      return changeId;
    }

    public void addTextBufferListener(TextBufferListener listener) {
      if (listener != null && !listeners.contains(listener)) {
        listeners.add(listener);
      }
    }

    public void removeTextBufferListener(TextBufferListener listener) {
      listeners.remove(listener);
    }

    public void insert(int offset, char[] data) {
      char[] copy = data.clone();
      synchronized (this) {
        checkRange(offset, 0, content.length());
        if (copy.length == 0) {
          return;
        }
        content.insert(offset, copy);
        changeId++;
      }
      fireInsert(offset, copy);
    }

    public void remove(int offset, int count) {
      char[] removed;
      synchronized (this) {
        checkRange(offset, count, content.length());
        if (count == 0) {
          return;
        }
        removed = new char[count];
        content.getChars(offset, offset + count, removed, 0);
        content.delete(offset, offset + count);
        changeId++;
      }
      fireRemove(offset, removed);
    }

    public void read(Reader reader) throws IOException {
      StringBuilder text = new StringBuilder();
      char[] chunk = new char[8192];
      for (int n; (n = reader.read(chunk)) != -1; ) {
        text.append(chunk, 0, n);
      }
      char[] removed;
      char[] inserted = new char[text.length()];
      text.getChars(0, inserted.length, inserted, 0);
      synchronized (this) {
        removed = new char[content.length()];
        content.getChars(0, removed.length, removed, 0);
        content.setLength(0);
        content.append(inserted);
        // A read is one edit, even when neither the old nor the new content has any chars.
        changeId++;
      }
      if (removed.length > 0) {
        fireRemove(0, removed);
      }
      if (inserted.length > 0) {
        fireInsert(0, inserted.clone());
      }
    }

    private void fireInsert(int offset, char[] data) {
      for (TextBufferListener listener : listeners) {
        listener.insertUpdate(this, offset, data.length, data);
      }
    }

    private void fireRemove(int offset, char[] data) {
      for (TextBufferListener listener : listeners) {
        listener.removeUpdate(this, offset, data.length, data);
      }
    }
  }
}
