/*
 * Stand-in for the host library's SourceDocComment, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.model.doc;

import java.util.Collection;

public interface SourceDocComment extends SourceDocHasDescription {
  Collection<SourceDocTag> findTags(String name);
}
