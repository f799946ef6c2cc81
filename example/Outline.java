import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.StandardLocation;
import javax.tools.ToolProvider;

import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.util.JavacTask;

import oracle.javatools.parser.java.v2.JdkVersion;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaHasName;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.jdevimpl.javacjot.JavacFile;

/**
 * Does the host's part for one file: runs javac on it (parse and analyze, with the file's source
 * root, its folder less one level for each part of its package name, as source path), builds the
 * source model with JavacFile, and prints the element tree. Given an offset, it then prints the
 * element at that offset.
 *
 * Usage: java --add-opens jdk.compiler/com.sun.tools.javac.tree=ALL-UNNAMED
 *            -cp target/classes example/Outline.java FILE.java [OFFSET]
 */
public class Outline {
  public static void main(String[] args) throws Exception {
    if (args.length < 1) {
      System.err.println("usage: Outline FILE.java [OFFSET]");
      System.exit(2);
    }
    File file = new File(args[0]).getAbsoluteFile();
    String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);

    JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
    StandardJavaFileManager fileManager = compiler.getStandardFileManager(null, null, StandardCharsets.UTF_8);
    Iterable<? extends JavaFileObject> units = fileManager.getJavaFileObjects(file);
    List<String> options = List.of("-proc:none");
    JavacTask task = (JavacTask) compiler.getTask(null, fileManager,
        d -> System.err.println(d.getKind() + ": " + d.getMessage(null)), options, null, units);
    CompilationUnitTree unit = task.parse().iterator().next();
    File root = file.getParentFile();
    if (unit.getPackageName() != null) {
      for (String part : unit.getPackageName().toString().split("\\.")) {
        root = root.getParentFile();
      }
    }
    fileManager.setLocation(StandardLocation.SOURCE_PATH, List.of(root));
    task.analyze();

    JdkVersion jdk = new JdkVersion(Runtime.version().feature());
    URL url = file.toURI().toURL();
    JavacFile javacFile = new JavacFile(task, unit, jdk, url, text);

    print(javacFile, 0);
    if (args.length > 1) {
      int offset = Integer.parseInt(args[1]);
      System.out.println("element at " + offset + ": " + javacFile.getElementAt(offset));
    }
  }

  private static void print(SourceElement element, int depth) {
    StringBuilder line = new StringBuilder("  ".repeat(depth)).append(element);
    int kind = ((JavaElement) element).getElementKind();
    // Classes, fields, local variables and parameters, methods: name and resolved type.
    if (kind == 3 || kind == 5 || kind == 7 || kind == 8) {
      line.append("  name=").append(((JavaHasName) element).getName());
      JavaType type = element.getResolvedType();
      line.append("  type=").append(type != null ? type.getQualifiedName() : null);
    }
    System.out.println(line);
    for (SourceElement child : element.getChildren()) {
      if (child != null) {
        print(child, depth + 1);
      }
    }
  }
}
