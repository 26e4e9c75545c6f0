package norvora.util.tools.modelgen.incremental;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * This classloader is a "special case" classloader designed to ensure that
 * classes in a given package are defined afresh by each instance of this
 * classloader.
 *
 * Since java classes cannot actually be unloaded, the way we accomplish this
 * is as follows:
 * <ol>
 * <li> (1) classes in our custom package are defined by this classloader
 *          rather than delegated to the normal classloader.
 * <li> (2) each instance of this classloader defines its own copies of those
 *          classes (so each has a different set of static variables).
 * <li> (3) A static byte array is used to store the bytecode for each class so
 *           that the performance is not a significant problem.
 * </ol>
 */
class CustomClassLoader extends ClassLoader {

  /**
   * Appended to the slash-separated class name to form the resource path of the class file.
   */
  private static final String kClassFileSuffix = ".class";
  // used to store the bytecodes for each class so that we don't have to reload
  // them from disk every time a new classloader is created.
  private static Map<String, byte[]> stCachedBytes =
    new HashMap<String, byte[]>();

  /**
   * Every name outside the package prefix is delegated here, so only classes under that prefix get
   * fresh definitions.
   */
  private final ClassLoader normalClassLoader = this.getClass().getClassLoader();
  /**
   * This is per instance, so each loader defines a name once and reuses that Class on later
   * requests, which keeps the loader consistent with itself.
   */
  private final Map<String, Class<?>> cachedClasses = new HashMap<String, Class<?>>();

  private final String packageName;

  /**
   * Constructor for CustomClassLoader.
   * @param packageName The prefix of the classes defined by this classloader.
   */
  CustomClassLoader(String packageName) {
    super();
    this.packageName = packageName;
  }

  @Override
  public InputStream getResourceAsStream(String name) {

    return normalClassLoader.getResourceAsStream(name);
  }

  @Override
  public Class<?> loadClass(String name)
   throws ClassNotFoundException {

    // This is a plain prefix test on the name, so any class whose name merely starts with the
    // prefix string is also defined here.
    return name.startsWith(packageName) ?
      customLoadClass(name) :
      normalClassLoader.loadClass(name);
  }

  Class<?> customLoadClass(String name) throws ClassNotFoundException {

    Class<?> clazz = cachedClasses.get(name);
    if (clazz != null) {
      return clazz;
    }

    // The byte cache is static and unsynchronized, so bytes read by the first loader are reused by
    // every later one.
    byte[] byteArray = stCachedBytes.get(name);
    if (byteArray == null) {
      byteArray = customLoadClassBytes(name);
      stCachedBytes.put(name, byteArray);
    }
    // defineClass may be called only once per name per loader, and the check of cachedClasses
    // above ensures that.
    clazz = defineClass(name, byteArray, 0, byteArray.length);
    cachedClasses.put(name, clazz);
    return clazz;
  }

  private byte[] customLoadClassBytes(String name)
   throws ClassNotFoundException {

    // Read class as resource
    String rsrcName = name.replace('.', '/') + kClassFileSuffix;
    // The bytes are read through the normal loader's resources, so the class must be on that
    // loader's classpath.
    InputStream is = normalClassLoader.getResourceAsStream(rsrcName);
    if (is == null) {
      throw new ClassNotFoundException(rsrcName);
    }

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    BufferedInputStream bis = new BufferedInputStream(is);
    try {
      // The stream is read one byte at a time, with the buffered stream keeping that cheap.
      // Neither input stream is closed here.
      for (int b = bis.read(); b != -1; b = bis.read()) {
        bytes.write(b);
      }
      bytes.close();
    } catch (IOException e) {
      throw new ClassNotFoundException(rsrcName, e);
    }

    return bytes.toByteArray();
  }
}
