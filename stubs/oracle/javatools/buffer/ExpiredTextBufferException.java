/*
 * Stand-in for the host library's ExpiredTextBufferException, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.buffer;

/**
 * Thrown when a text buffer is used after it has expired. Unchecked, because callers read the
 * change id both inside and outside try blocks.
 */
public class ExpiredTextBufferException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public ExpiredTextBufferException() {
    super();
  }

  public ExpiredTextBufferException(String message) {
    super(message);
  }
}
