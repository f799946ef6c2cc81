/*
 * Stand-in for the host library's SourceElement, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.model;

import java.io.PrintWriter;
import java.util.List;
import oracle.javatools.parser.java.v2.CallerContext;

public interface SourceElement {
  int getSymbolKind();
  int getStartOffset();
  int getEndOffset();
  List<SourceElement> getChildren();
  List<SourceElement> getChildren(int mask);
  SourceElement getParent();
  String getText();
  List<SourceToken> getTokens();
  void compile();
  void setContext(CallerContext context);
  CallerContext getContext();
  NodeBinding getBinding(int key);
  void setBinding(NodeBinding data);
  void clearBinding(int key);
  boolean reformatSelf(int mask);
  void print(PrintWriter out, int format);
  void print(PrintWriter out);
  SourceElement[] getContainedElements();
  boolean hasErrors();
  CallerContext createContext(boolean forgiving);
  SourceFile getOwningSourceFile();
  JavaType getResolvedType();
  UnresolvedType getUnresolvedType();
}
