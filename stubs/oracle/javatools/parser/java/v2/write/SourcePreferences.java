/*
 * Stand-in for the host library's SourcePreferences, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2.write;

/**
 * The preferences of a source file; the project only creates the default set.
 */
public class SourcePreferences {
}
