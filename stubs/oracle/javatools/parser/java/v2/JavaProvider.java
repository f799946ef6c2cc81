/*
 * Stand-in for the host library's JavaProvider, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2;

import java.net.URL;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaPackage;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceClass;

public interface JavaProvider {
  JavaClass getClass(String fqName);
  JavaClass getClass(String fqPrefix, String name);
  JavaClass getClassByVMName(String fqVMName);
  JavaType getArrayType(JavaType componentType, int dimensions);
  SourceClass getSourceClass(String fqName);
  JavaPackage getPackage(String fqPrefix);
  TextBuffer getTextBuffer(URL url);
}
