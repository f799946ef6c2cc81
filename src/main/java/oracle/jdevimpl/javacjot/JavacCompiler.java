package oracle.jdevimpl.javacjot;

import java.util.List;

import oracle.javatools.parser.java.v2.model.SourceError;
import oracle.javatools.parser.java.v2.model.SourceFile;

/**
 * A single-method compiler; problems come back only through the returned list.
 */
public interface JavacCompiler
{
  /**
   * Compiles the passed sourcefile and produces problems
   */
  List<SourceError> compile(SourceFile file);
}
