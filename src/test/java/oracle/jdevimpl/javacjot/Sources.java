package oracle.jdevimpl.javacjot;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.tools.JavaCompiler;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.util.JavacTask;

import oracle.javatools.parser.java.v2.JdkVersion;

/**
 * Does the host's part for the tests: runs javac (parse and analyze) on in-memory sources and
 * hands the first unit to JavacFile.
 */
final class Sources {
  private Sources() {
  }

  /**
   * The model of the first of the given sources; each source is a file name followed by its text.
   */
  static JavacFile parse(String... namesAndTexts) throws Exception {
    JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
    List<SimpleJavaFileObject> files = new ArrayList<>();
    for (int i = 0; i < namesAndTexts.length; i += 2) {
      String text = namesAndTexts[i + 1];
      files.add(new SimpleJavaFileObject(URI.create("mem:///" + namesAndTexts[i]), SimpleJavaFileObject.Kind.SOURCE) {
        @Override
        public CharSequence getCharContent(boolean ignoreEncodingErrors) {
          return text;
        }
      });
    }
    JavacTask task = (JavacTask) compiler.getTask(null, null, d -> { }, List.of("-proc:none"), null, files);
    CompilationUnitTree unit = task.parse().iterator().next();
    task.analyze();
    URL url = new URL("file:/src/" + namesAndTexts[0]);
    return new JavacFile(task, unit, new JdkVersion(17), url, namesAndTexts[1]);
  }
}
