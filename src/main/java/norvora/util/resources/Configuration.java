package norvora.util.resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Application configuration. The default store is Bootstrap.properties on the classpath;
 * a named store is the file &lt;name&gt;.properties on the classpath. A key a store lacks
 * falls back to the Java system properties. Values set with setProperty are seen by
 * later reads.
 */
public final class Configuration {

  /** The default store. */
  private static final String kBootstrap = "Bootstrap";

  /** Loaded stores by base name. */
  private static final Map<String, Properties> stStores =
    new HashMap<String, Properties>();

  private Configuration() {
  }

  /**
   * Loads (once) the store of the given base name from the classpath.
   */
  private static synchronized Properties getStore(final String name) {
    // A name without a resource is cached as an empty store, so the classpath is searched only
    // once per name.
    Properties store = stStores.get(name);
    if (store == null) {
      store = loadResource(new Properties(), name + ".properties");
      stStores.put(name, store);
    }
    return store;
  }

  /** Adds the properties of the classpath resource, if there is one, and returns them. */
  public static Properties loadResource(final Properties into, final String resource) {
    final InputStream in = Configuration.class.getClassLoader().getResourceAsStream(resource);
    if (in != null) {
      try {
        into.load(in);
        in.close();
      } catch (final IOException e) {
        // A resource that exists but cannot be read fails at once, unchecked.
        throw new RuntimeException(e);
      }
    }
    return into;
  }

  /** Returns the value of the key, or null if it is not set. */
  public static String getProperty(final String key) {
    return getProperty(key, kBootstrap);
  }

  /** Returns the value of the key in the named store, or null if it is not set. */
  public static String getProperty(final String key, final String fileBaseName) {
    final String value = getStore(fileBaseName).getProperty(key);
    // Only store values are trimmed; a system property is used only when the store lacks the key,
    // and is returned as it is.
    return value != null ? value.trim() : System.getProperty(key);
  }

  /** A missing key counts as false. */
  public static boolean getBooleanProperty(final String key) {
    // Only "true", in any case, gives true; any other text is false.
    return Boolean.parseBoolean(getProperty(key));
  }

  /** Returns the boolean value of the key, or the default if it is not set. */
  public static boolean getBooleanProperty(final String key, final boolean dflt) {
    final String value = getProperty(key);
    return value == null ? dflt : Boolean.parseBoolean(value);
  }

  /** Returns the database type, norvora.db.type. */
  public static String getDBType() {
    return getProperty("norvora.db.type");
  }

  /** Returns the bindings location, norvora.environment.bindings.location. */
  public static String getBindingsLocation() {
    return getProperty("norvora.environment.bindings.location");
  }

  /** Static properties are read from the same store. */
  public static String getStaticProperty(final String key) {
    return getProperty(key);
  }

  /** Sets a value that later reads see. */
  public static void setProperty(final String key, final String value) {
    // Only the default store is changed; named stores and files on disk are not.
    getStore(kBootstrap).setProperty(key, value);
  }

  /**
   * Writes the property into the static properties file at the location,
   * creating the file if it does not exist.
   */
  public static void updateStaticProperty(final String location,
    final String name, final String value) throws IOException {
    // The whole file is rewritten by Properties.store, so comments and the order of the existing
    // entries are not kept, and the cached stores do not see the new value.
    final File file = new File(location);
    final Properties props = new Properties();
    if (file.exists()) {
      final InputStream in = new FileInputStream(file);
      try {
        props.load(in);
      } finally {
        in.close();
      }
    }
    props.setProperty(name, value);
    final OutputStream out = new FileOutputStream(file);
    try {
      props.store(out, null);
    } finally {
      out.close();
    }
  }
}
