/*
 * Stand-in for the host library's URLFileSystem, written from the callers in this project
 * (src/main/java/oracle/jdevimpl/javacjot); it is not the host library.
 */
package oracle.ide.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class URLFileSystem {
  /**
   * The file name of the URL without its folder and extension, or null for a null URL.
   */
  public static String getName(URL url) {
    if (url == null) {
      return null;
    }
    String path = url.getPath();
    String name = path.substring(path.lastIndexOf('/') + 1);
    int dot = name.lastIndexOf('.');
    return dot > 0 ? name.substring(0, dot) : name;
  }

  public static InputStream openInputStream(URL url) throws IOException {
    return url.openStream();
  }
}
