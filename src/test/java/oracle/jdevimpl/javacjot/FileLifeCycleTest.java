/*
 * Checks the life of a parsed JavacFile through its stages. These are the parse and compile errors
 * its caller hands in, and a single compile through a compiler the caller supplies. They also
 * cover the text buffer it gives or is given, the expiry that follows edits and the listeners told
 * of it, per-element bindings, and transactions passed on to a host model. Javac compiles a file's
 * text with the system compiler, while Model uses dynamic proxies to answer as the host's
 * JavaModel and SourceFile. Each proxy records the calls it gets in lists that the tests then
 * compare. Each test parses its own files, so no JavacFile is shared between tests.
 */
package oracle.jdevimpl.javacjot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoableEdit;
import javax.tools.Diagnostic;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

import com.sun.source.util.JavacTask;

import org.junit.jupiter.api.Test;

import oracle.javatools.buffer.ExpiredTextBufferException;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.buffer.TextBufferFactory;
import oracle.javatools.parser.java.v2.BindingRegistry;
import oracle.javatools.parser.java.v2.model.NodeBinding;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceError;
import oracle.javatools.parser.java.v2.model.SourceFile;
import oracle.javatools.parser.java.v2.write.SourceFileListener;
import oracle.javatools.parser.java.v2.write.SourceTransaction;
import oracle.javatools.parser.java.v2.write.SourceTransactionListener;
import oracle.jdeveloper.java.JavaModel;

/**
 * The life cycle of a file: errors, compile, text buffer and expiry, listeners, bindings and
 * transactions.
 */
class FileLifeCycleTest {
  /**
   * at takes its offsets from this string, so any file passed to at must have been parsed from
   * exactly this text.
   */
  static final String LOOPS =
      "package p;\n"
      + "\n"
      + "class Loops {\n"
      + "  int sum(int[][] rows) {\n"
      + "    int n = 0;\n"
      + "    outer:\n"
      + "    for (int[] row : rows) {\n"
      + "      for (int v : row) {\n"
      + "        if (v < 0) break outer;\n"
      + "        if (v == 0) continue outer;\n"
      + "        n += v;\n"
      + "      }\n"
      + "    }\n"
      + "    return n;\n"
      + "  }\n"
      + "}\n";

  private static JavacFile loops() throws Exception {
    return Sources.parse("p/Loops.java", LOOPS);
  }

  private static SourceError error(int severity) {
    // A SourceError that answers only its severity; lists of these compare by identity.
    return () -> severity;
  }

  /** The innermost element of the given kind at the offset of {@code text}. */
  private static SourceElement at(JavacFile file, String text, int kind) {
    // Climbs from the innermost element at the text's offset in LOOPS to the first ancestor of the
    // given symbol kind. If there is no such ancestor, it ends in a NullPointerException.
    SourceElement element = file.getElementAt(LOOPS.indexOf(text));
    while (element.getSymbolKind() != kind) {
      element = element.getParent();
    }
    return element;
  }

  private static SourceElement child(SourceElement element, int kind) {
    // Only direct children are searched, and the first match wins; null comes back when no child
    // has the kind.
    for (SourceElement child : element.getChildren()) {
      if (child.getSymbolKind() == kind) {
        return child;
      }
    }
    return null;
  }

  private static TextBuffer buffer(String text) {
    // A new buffer filled with the text, tied to no file until a test sets or pins it.
    TextBuffer buffer = TextBufferFactory.createTextBuffer();
    buffer.insert(0, text.toCharArray());
    return buffer;
  }

  /** The host's part: runs javac on the file's text and turns errors into severity 2, the rest 1. */
  static final class Javac implements JavacCompiler {
    /**
     * Counts compile calls so that a test can prove a file compiles once.
     */
    int runs;

    public List<SourceError> compile(SourceFile file) {
      runs++;
      List<SourceError> errors = new ArrayList<>();
      // The source is the file's current text, under a fixed in-memory URI that matches the Bad
      // class this compiler is used with.
      SimpleJavaFileObject source = new SimpleJavaFileObject(URI.create("mem:///p/Bad.java"),
          SimpleJavaFileObject.Kind.SOURCE) {
        @Override
        public CharSequence getCharContent(boolean ignoreEncodingErrors) {
          return file.getText();
        }
      };
      // Every diagnostic becomes one SourceError: ERROR gives severity 2, and warnings and notes
      // give 1. -proc:none turns off annotation processing, and analyze parses and attributes
      // without generating class files.
      JavacTask task = (JavacTask) ToolProvider.getSystemJavaCompiler().getTask(null, null,
          d -> errors.add(error(d.getKind() == Diagnostic.Kind.ERROR ? 2 : 1)),
          List.of("-proc:none"), null, List.of(source));
      try {
        task.analyze();
      } catch (java.io.IOException e) {
        // An I/O failure ends the test rather than counting as zero errors.
        throw new AssertionError(e);
      }
      return errors;
    }
  }

  /** The host's transaction: tells its listeners when it closes. */
  static final class Txn implements SourceTransaction {
    final List<SourceTransactionListener> listeners = new ArrayList<>();
    /**
     * The one edit that every commit returns, so a test can check that runInTransaction passes it
     * back.
     */
    final UndoableEdit edit = new AbstractUndoableEdit();
    /**
     * Shared with the Model, and records true for each commit and false for each abort, in call
     * order.
     */
    final List<Boolean> closes;

    Txn(List<Boolean> closes) {
      this.closes = closes;
    }

    public void addListener(SourceTransactionListener listener) {
      listeners.add(listener);
    }

    public UndoableEdit commit() {
      close(true);
      return edit;
    }

    public void abort() {
      close(false);
    }

    /**
     * Records the outcome before telling listeners, so the order in closes matches the order of
     * closing.
     */
    private void close(boolean commit) {
      closes.add(commit);
      for (SourceTransactionListener listener : listeners) {
        listener.closeUpdate(this, commit);
      }
    }
  }

  /** The host's model, holding an editable file for one URL. */
  static final class Model {
    /**
     * One fixed error list, so a test can tell by identity whether the file answers from the
     * model.
     */
    final List<SourceError> parseErrors = List.of(error(2));
    final List<Boolean> closes = new ArrayList<>();
    final List<String> sets = new ArrayList<>();
    boolean compiled;
    boolean refuse;
    Txn txn;
    /**
     * Answers only the SourceFile methods named below. Any other call throws
     * UnsupportedOperationException, so an unexpected forwarded call fails the test.
     */
    final SourceFile file = (SourceFile) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {SourceFile.class}, (proxy, method, args) -> {
          switch (method.getName()) {
            case "compile": compiled = true; return null;
            // With refuse set, beginning throws. Otherwise each begin makes a new Txn, which
            // getTransaction keeps returning even after it closes.
            case "beginTransaction":
              if (refuse) {
                throw new IllegalStateException("refused");
              }
              txn = new Txn(closes);
              return txn;
            case "getTransaction": return txn;
            case "getParseErrors": return parseErrors;
            case "setPackageName": case "setSourcePackage": case "setContext":
              // Records each setter as its name and first argument, e.g. "setPackageName q".
              sets.add(method.getName() + " " + args[0]);
              return null;
            case "isExpired": return false;
            default: throw new UnsupportedOperationException(method.getName());
          }
        });
    final JavaModel model;

    Model(URL url) {
      model = (JavaModel) Proxy.newProxyInstance(getClass().getClassLoader(),
          new Class<?>[] {JavaModel.class}, (proxy, method, args) -> {
            // Gives the editable file only for the URL passed to the constructor; any other URL
            // gets null.
            if (method.getName().equals("getSourceFile")) {
              return url.equals(args[0]) ? file : null;
            }
            throw new UnsupportedOperationException(method.getName());
          });
    }
  }

  @Test
  void keepsTheErrorsItsCallerHandsIn() throws Exception {
    JavacFile file = loops();
    assertFalse(file.hasParseErrors());
    // A fresh parse of LOOPS holds no errors of any severity.
    assertTrue(file.getErrors(0, 6).isEmpty());

    SourceError parseWarning = error(1);
    SourceError compileError = error(2);
    SourceError compileWarning = error(1);
    file.setParseErrors(List.of(parseWarning));
    file.setCompileErrors(List.of(compileError, compileWarning));
    // Traced from these calls: a second argument of 2 returns only the parse list, 4 only the
    // compile list, and 6 both, parse errors first. A first argument of 0 or 1 keeps the warnings,
    // while 2 keeps only the severity 2 error.
    assertEquals(List.of(parseWarning), file.getErrors(0, 2));
    assertEquals(List.of(compileError, compileWarning), file.getErrors(0, 4));
    assertEquals(List.of(parseWarning, compileError, compileWarning), file.getErrors(1, 6));
    assertEquals(List.of(compileError), file.getErrors(2, 6));
    // A second argument of 1 selects neither list.
    assertTrue(file.getErrors(0, 1).isEmpty());
    assertTrue(file.hasErrors(2, 4));
    // The only parse error has severity 1, so nothing in that list reaches 2.
    assertFalse(file.hasErrors(2, 2));
    assertTrue(file.hasParseErrors());
    assertTrue(file.hasCompileErrors());

    // A null list is accepted and counts as no errors.
    file.setParseErrors(null);
    file.setCompileErrors(List.of());
    assertFalse(file.hasParseErrors());
    assertFalse(file.hasCompileErrors());
    assertFalse(file.hasErrors(0, 6));
  }

  @Test
  void compilesOnceThroughTheCallersCompiler() throws Exception {
    JavacFile file = Sources.parse("p/Bad.java", "package p;\n\nclass Bad {\n  int x = \"s\";\n}\n");
    Javac javac = new Javac();
    file.setJavacCompiler(javac);
    // Errors set before compiling are replaced by the compiler's own list once it runs.
    file.setCompileErrors(List.of(error(1), error(1)));
    assertFalse(file.isCompiled());

    file.compile(List.of());
    assertTrue(file.isCompiled());
    // The second compile does not run javac again, so runs stays 1.
    file.compile();
    assertEquals(1, javac.runs);
    assertTrue(file.isCompiled());
    // javac reports one error for assigning a String to an int, and that error replaces the two
    // preset warnings.
    assertEquals(1, file.getCompileErrors().size());
    assertTrue(file.hasErrors(2, 4));
  }

  @Test
  void aFileCompiledWithoutACompilerNeverCompilesAgain() throws Exception {
    JavacFile file = loops();
    file.setCompileErrors(List.of(error(2)));
    // With no compiler set, compile only marks the file compiled and keeps the preset errors.
    file.compile();
    assertTrue(file.isCompiled());
    assertTrue(file.hasCompileErrors());

    Javac javac = new Javac();
    file.setJavacCompiler(javac);
    file.compile();
    // Since the file is already compiled, it ignores a compiler set afterwards.
    assertEquals(0, javac.runs);
  }

  @Test
  void aFreshFileGivesItsTextAsAnUnexpiredBuffer() throws Exception {
    JavacFile file = loops();
    TextBuffer buffer = file.getTextBuffer();
    assertEquals(LOOPS, buffer.getString(0, buffer.getLength()));
    // The buffer is made once, and the same instance is given again.
    assertSame(buffer, file.getTextBuffer());
    assertFalse(file.isExpired());
  }

  @Test
  void anEditOfThePinnedBufferExpiresTheFileAndTellsEachListenerOnce() throws Exception {
    JavacFile file = loops();
    TextBuffer buffer = buffer(LOOPS);
    List<String> told = new ArrayList<>();
    file.addSourceFileListener(f -> told.add(f == file ? "a" : "?"));
    file.addSourceFileListener(f -> told.add(f == file ? "b" : "?"));
    // Once the buffer is pinned, its edits are reported at once rather than when isExpired is next
    // asked.
    file.pinTextBuffer(buffer);
    assertFalse(file.isExpired());

    // The first edit tells both listeners, in the order they were added.
    buffer.insert(0, "// edited\n".toCharArray());
    assertEquals(List.of("a", "b"), told);
    assertTrue(file.isExpired());
    buffer.remove(0, 3);
    // A later edit and an explicit expire tell no one again, so each listener hears of the expiry
    // once.
    file.expire();
    // Unpinning after the edit does no harm.
    file.unpinTextBuffer();
    assertEquals(List.of("a", "b"), told);
    assertTrue(file.isExpired());
  }

  @Test
  void aBufferPinnedAgainTellsTheListenersAtTheEdit() throws Exception {
    // Pinned, unpinned and pinned again.
    JavacFile file = loops();
    TextBuffer buffer = buffer(LOOPS);
    List<String> told = new ArrayList<>();
    file.addSourceFileListener(f -> told.add("repinned"));
    file.pinTextBuffer(buffer);
    file.unpinTextBuffer();
    file.pinTextBuffer(buffer);
    buffer.insert(0, " ".toCharArray());
    assertEquals(List.of("repinned"), told);

    // The buffer it made itself, pinned.
    JavacFile own = loops();
    own.addSourceFileListener(f -> told.add("own"));
    TextBuffer made = own.getTextBuffer();
    // A buffer that the file made itself can also be pinned, and an edit of it is reported at
    // once.
    own.pinTextBuffer(made);
    made.remove(0, 1);
    assertEquals(List.of("repinned", "own"), told);
  }

  @Test
  void aListenerThatLeavesWhenToldLetsTheOthersBeTold() throws Exception {
    JavacFile file = loops();
    List<String> told = new ArrayList<>();
    file.addSourceFileListener(new SourceFileListener() {
      public void expiredUpdate(SourceFile f) {
        told.add("leaving");
        // A listener that removes itself while being told must not make the file skip the
        // listeners after it.
        file.removeSourceFileListener(this);
      }
    });
    file.addSourceFileListener(f -> told.add("b"));
    file.addSourceFileListener(f -> told.add("c"));
    file.expire();
    assertEquals(List.of("leaving", "b", "c"), told);
  }

  @Test
  void theBufferRulesOfExpiry() throws Exception {
    // Unpinned, an edit tells no one at once; the next isExpired sees the new change id.
    JavacFile file = loops();
    TextBuffer buffer = buffer(LOOPS);
    List<String> told = new ArrayList<>();
    file.addSourceFileListener(f -> told.add("kept"));
    SourceFileListener dropped = f -> told.add("dropped");
    file.addSourceFileListener(dropped);
    // A removed listener is never told.
    file.removeSourceFileListener(dropped);
    file.setTextBuffer(buffer);
    // Setting the same buffer again is accepted; a different buffer is refused while one is set.
    file.setTextBuffer(buffer);
    assertThrows(IllegalStateException.class, () -> file.setTextBuffer(buffer(LOOPS)));
    file.unpinTextBuffer();
    buffer.insert(0, " ".toCharArray());
    assertEquals(List.of(), told);
    assertTrue(file.isExpired());
    // That check is also what tells the listeners, once.
    assertEquals(List.of("kept"), told);

    // A buffer made on demand refuses another; an edit of it expires the file.
    JavacFile fresh = loops();
    TextBuffer own = fresh.getTextBuffer();
    // The buffer made by getTextBuffer counts as set, so another is refused.
    assertThrows(IllegalStateException.class, () -> fresh.setTextBuffer(buffer(LOOPS)));
    own.remove(0, 1);
    assertTrue(fresh.isExpired());

    // A buffer that has itself expired expires the file.
    JavacFile third = loops();
    int[] reads = {0};
    third.setTextBuffer((TextBuffer) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {TextBuffer.class}, (proxy, method, args) -> {
          // The first getChangeId read answers 0, and every later one throws
          // ExpiredTextBufferException. Other methods answer 0 when they return int, and null
          // otherwise.
          if (method.getName().equals("getChangeId") && reads[0]++ > 0) {
            throw new ExpiredTextBufferException();
          }
          return method.getReturnType() == int.class ? (Object) 0 : null;
        }));
    // isExpired must treat the thrown exception as expiry rather than pass it on.
    assertTrue(third.isExpired());
  }

  @Test
  void keepsBindingsPerElement() throws Exception {
    JavacFile file = loops();
    SourceElement loop = at(file, "for (int[]", 42);
    SourceElement inner = at(file, "for (int v", 42);
    // Each registered id serves as a binding type; the NodeBindings here answer only that id.
    int first = BindingRegistry.register("test.first");
    int second = BindingRegistry.register("test.second");
    NodeBinding a = () -> first;
    NodeBinding b = () -> second;
    NodeBinding newerA = () -> first;

    loop.setBinding(a);
    // Bindings of different types sit side by side on one element.
    loop.setBinding(b);
    assertSame(a, loop.getBinding(first));
    assertSame(b, loop.getBinding(second));
    // Bindings belong to one element, so the nested loop has none.
    assertNull(inner.getBinding(first));
    // A binding of a type that is already present replaces the older one.
    loop.setBinding(newerA);
    assertSame(newerA, loop.getBinding(first));
    loop.clearBinding(first);
    assertNull(loop.getBinding(first));
    assertSame(b, loop.getBinding(second));
  }

  @Test
  void theBindingRulesAcrossElements() throws Exception {
    JavacFile file = loops();
    SourceElement loop = at(file, "for (int[]", 42);
    SourceElement inner = at(file, "for (int v", 42);
    int first = BindingRegistry.register("test.first");
    int second = BindingRegistry.register("test.second");
    NodeBinding b = () -> second;
    loop.setBinding(() -> first);
    loop.setBinding(b);
    inner.setBinding(() -> first);
    file.setBinding(() -> first);

    // Removes this type from every element of the file, the file included, and leaves other types
    // in place.
    file.clearAllBindings(first);
    assertNull(loop.getBinding(first));
    assertNull(inner.getBinding(first));
    assertNull(file.getBinding(first));
    assertSame(b, loop.getBinding(second));
    // Clearing a type an element lacks, or its last binding, leaves nothing behind.
    inner.clearBinding(second);
    loop.clearBinding(second);
    assertNull(loop.getBinding(second));
    loop.setBinding(b);
    assertSame(b, loop.getBinding(second));
  }

  @Test
  void twoElementsWithOneIdentityHashKeepTheirOwnBindings() throws Exception {
    // Each call for the children with comments makes new comment elements; made until one of the
    // first comment and one of the second share an identity hash, for at most 200000 rounds (on
    // HotSpot about 50000 do; a JVM whose hashes do not collide by then skips the test).
    JavacFile file = Sources.parse("p/Notes.java",
        "package p;\n\nclass Notes {\n  int a;\n  // one\n  int b;\n  // two\n  int c;\n}\n");
    SourceElement body = child(file.getSourceClasses().get(0), 4);
    assertEquals(5, body.getChildren(0x20000).size());
    Map<Integer, SourceElement> byHash = new HashMap<>();
    SourceElement first = null;
    SourceElement second = null;
    for (int round = 0; second == null && round < 200000; round++) {
      for (SourceElement child : body.getChildren(0x20000)) {
        if (child.getSymbolKind() == 77) {
          // The map keeps the first element seen for each identity hash. A later element with the
          // same hash but another start offset comes from the other comment, so two distinct
          // elements collide.
          SourceElement earlier = byHash.putIfAbsent(System.identityHashCode(child), child);
          if (earlier != null && earlier.getStartOffset() != child.getStartOffset()) {
            first = earlier;
            second = child;
          }
        }
      }
    }
    assumeTrue(second != null, "no two comment elements shared an identity hash");
    int key = BindingRegistry.register("test.identity");
    // The binding store must keep the two apart even though their identity hashes match.
    first.setBinding(() -> key);
    assertNull(second.getBinding(key));
  }

  @Test
  void equalElementsHaveEqualHashCodes() throws Exception {
    // Each call makes new comment elements, equal to the earlier ones of the same kind and offset.
    JavacFile file = Sources.parse("p/Notes.java", "package p;\n\nclass Notes {\n  // one\n  int a;\n}\n");
    SourceElement body = child(file.getSourceClasses().get(0), 4);
    SourceElement comment = body.getChildren(0x20000).get(0);
    SourceElement again = body.getChildren(0x20000).get(0);
    assertEquals(77, comment.getSymbolKind());
    // Distinct objects from two calls must be equal and must hash alike, as any hash-based lookup
    // by element requires.
    assertEquals(comment, again);
    assertEquals(comment.hashCode(), again.hashCode());
  }

  @Test
  void aTransactionForwardsToTheModelsFileUntilItCloses() throws Exception {
    JavacFile file = loops();
    Model model = new Model(file.getURL());
    // The model answers for this file's URL, so the file forwards to the model's file.
    file.setProvider(model.model);

    SourceTransaction txn = file.beginTransaction();
    // Beginning first compiles the model's file, then begins the transaction there.
    assertTrue(model.compiled);
    assertSame(model.txn, txn);
    assertSame(txn, file.getTransaction());
    // While the transaction is open, parse errors and the setters go to the model's file.
    assertSame(model.parseErrors, file.getParseErrors());
    file.setPackageName("q");
    file.setSourcePackage(null);
    file.setContext(null);
    assertEquals(List.of("setPackageName q", "setSourcePackage null", "setContext null"), model.sets);
    txn.commit();
    // After the commit, the file stops forwarding. The model would still return its Txn, but the
    // file answers null and its own empty parse errors.
    assertNull(file.getTransaction());
    assertTrue(file.getParseErrors().isEmpty());
  }

  @Test
  void runInTransactionCommitsOnTrueAndAbortsOtherwise() throws Exception {
    JavacFile file = loops();
    Model model = new Model(file.getURL());
    file.setProvider(model.model);

    // true commits and returns the commit's edit. false and null abort and return null, and a
    // thrown exception aborts and is passed on.
    UndoableEdit edit = file.runInTransaction(t -> true);
    assertSame(model.txn.edit, edit);
    assertNull(file.runInTransaction(t -> false));
    assertNull(file.runInTransaction(t -> null));
    assertThrows(IllegalArgumentException.class, () -> file.runInTransaction(t -> {
      throw new IllegalArgumentException();
    }));
    // One commit followed by three aborts, in call order.
    assertEquals(List.of(true, false, false, false), model.closes);
    assertNull(file.getTransaction());
  }

  @Test
  void theRulesForBeginningATransaction() throws Exception {
    JavacFile file = loops();
    // With no provider, the file's own provider, or a model whose file belongs to another URL,
    // there is nothing to begin, so the call is unsupported.
    assertThrows(UnsupportedOperationException.class, file::beginTransaction);
    file.setProvider(file.getProvider());
    assertThrows(UnsupportedOperationException.class, file::beginTransaction);
    file.setProvider(new Model(new URL("file:/src/p/Other.java")).model);
    assertThrows(UnsupportedOperationException.class, file::beginTransaction);

    // A second transaction is refused while one is open; edits made in it do not expire the file.
    Model model = new Model(file.getURL());
    file.setProvider(model.model);
    TextBuffer buffer = buffer(LOOPS);
    file.pinTextBuffer(buffer);
    SourceTransaction txn = file.beginTransaction();
    // A second begin while one is open is refused.
    assertThrows(IllegalStateException.class, file::beginTransaction);
    buffer.insert(0, " ".toCharArray());
    // Edits made while a transaction is open do not expire the pinned file.
    assertFalse(file.isExpired());
    txn.abort();

    // A model file that refuses to begin leaves the file answering for itself.
    JavacFile refused = loops();
    Model refusing = new Model(refused.getURL());
    refused.setProvider(refusing.model);
    refusing.refuse = true;
    // The model's refusal reaches the caller. With no transaction open, the file gives its own
    // empty parse errors, not the model's.
    assertThrows(IllegalStateException.class, refused::beginTransaction);
    assertTrue(refused.getParseErrors().isEmpty());
    refusing.refuse = false;
    // Once the model accepts, the same file can begin.
    SourceTransaction begun = refused.beginTransaction();
    assertSame(refusing.txn, begun);

    // An expired file refuses, with or without a model.
    JavacFile expired = loops();
    expired.expire();
    assertThrows(IllegalStateException.class, expired::beginTransaction);
    expired.setProvider(new Model(expired.getURL()).model);
    assertThrows(IllegalStateException.class, expired::beginTransaction);
  }
}
