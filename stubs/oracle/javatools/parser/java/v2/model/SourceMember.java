/*
 * Stand-in for the host library's SourceMember, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.model;

import oracle.javatools.parser.java.v2.model.doc.SourceDocComment;

public interface SourceMember extends SourceHasModifiers, JavaMember {
  SourceDocComment getDocComment();
}
