/*
 * Stand-in for the host library's SourceFile, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.model;

import java.net.URL;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.SourceFactory;
import oracle.javatools.parser.java.v2.write.SourceFileListener;
import oracle.javatools.parser.java.v2.write.SourcePreferences;
import oracle.javatools.parser.java.v2.write.SourceTransaction;

public interface SourceFile extends SourceElement, JavaFile {
  SourcePackage getSourcePackage();
  void setSourcePackage(SourcePackage sourcePackage);
  void setPackageName(String packageName);
  List<SourceImport> getSourceImports();
  Set<String> getSourceImportNames();
  List<SourceClass> getSourceClasses();
  SourceClass getSourceClass(String name);
  SourceClass getSourcePrimaryClass();
  SourceFactory getFactory();
  List<String> getPossibleTypes();
  boolean isCompiled();
  void compile(List<FlowAnalysisListener> listeners);
  boolean isFullyCompiled();
  void doFullCompile();
  void cancelCompile();
  void clearCompiledInfo();
  void expire();
  boolean isExpired();
  boolean hasParseErrors();
  List<SourceError> getParseErrors();
  boolean hasCompileErrors();
  List<SourceError> getCompileErrors();
  Collection<SourceError> getErrors(int severity, int errorCategory);
  void setURL(URL url);
  JavaProvider getProvider();
  void setProvider(JavaProvider provider);
  SourcePreferences getPreferences();
  void setPreferences(SourcePreferences preferences);
  TextBuffer getTextBuffer();
  void setTextBuffer(TextBuffer textBuffer);
  void pinTextBuffer(TextBuffer textBuffer);
  void unpinTextBuffer();
  SourceTransaction beginTransaction();
  SourceTransaction getTransaction();
  void addSourceFileListener(SourceFileListener listener);
  void removeSourceFileListener(SourceFileListener listener);
  SourceElement getElementAt(int offset);
  SourceElement getElementContaining(int startOffset, int endOffset);
  SourceToken getTokenAt(int offset);
  void installImportCache();
  void releaseImportCache();
  void clearAllBindings(int key);
  SourceFile cloneSelf(TextBuffer textBuffer);
  SourceElement getElementAt(int offset, EnumSet<ElementAtMask> mask);
  SourceElement getElementContaining(int startOffset, int endOffset, EnumSet<ElementAtMask> mask);

  enum ElementAtMask {
    BLANKLINES, COMMENTS, NEAREST, SAME_LINE, STRUCTURAL, AFTER, BEFORE
  }
}
