/*
 * Stand-in for the host library's SourceFileListener, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.write;

import oracle.javatools.parser.java.v2.model.SourceFile;

public interface SourceFileListener {
  void expiredUpdate(SourceFile sourceFile);
}
