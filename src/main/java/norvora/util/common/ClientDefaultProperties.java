package norvora.util.common;

/**
 * The client default properties files, by base name: each is copied as
 * &lt;name&gt;Default*.properties.
 */
public final class ClientDefaultProperties {

  /** The base names of the client default properties files. */
  private static final String[] kFileList = {"Client" };

  private ClientDefaultProperties() {
  }

  public static String[] getFileList() {
    // A copy is returned, so callers cannot change the shared list.
    return kFileList.clone();
  }
}
