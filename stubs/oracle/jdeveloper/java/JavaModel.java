/*
 * Stand-in for the host library's JavaModel, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.jdeveloper.java;

import java.net.URL;
import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.model.SourceFile;

public interface JavaModel extends JavaProvider {
  SourceFile getSourceFile(URL url);
}
