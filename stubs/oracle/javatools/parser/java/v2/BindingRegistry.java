/*
 * Stand-in for the host library's BindingRegistry, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.javatools.parser.java.v2;

import java.util.HashMap;
import java.util.Map;

public class BindingRegistry {
  private static final Map<String, Integer> ids = new HashMap<String, Integer>();

  /**
   * A binding type id for the name; the same name always gets the same id.
   */
  public static synchronized int register(String name) {
    Integer id = ids.get(name);
    if (id == null) {
      id = ids.size() + 1;
      ids.put(name, id);
    }
    return id;
  }
}
