/*
 * Stand-in for the host library's SourceTransaction, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.write;

import javax.swing.undo.UndoableEdit;

public interface SourceTransaction {
  void addListener(SourceTransactionListener listener);
  UndoableEdit commit();
  void abort();
}
