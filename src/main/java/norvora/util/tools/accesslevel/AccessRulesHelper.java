package norvora.util.tools.accesslevel;

import norvora.util.type.AccessLevel;
import norvora.util.type.AccessLevelType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.NotFoundException;

/**
 * Helper for determining the access levels of jar files, classes and methods.
 * 
 */
final class AccessRulesHelper {

  // ___________________________________________________________________________
  // Static variables
  public static final String kDefaultAccessRuleFileName = "DefaultAccessRule.txt";

  /**
   * Package-info classes carry package-level annotations; their rule pattern replaces this name
   * with "*".
   */
  public static final String kPackageInfoClassName = "package-info";

  public static final String kPathSeperator = "/";

  /**
   * Internal map to cache the access level of jar files
   */
  private static final Map<String, AccessLevelType> kJarAccessLevelMap = new HashMap<String, AccessLevelType>();

  /**
   * Internal map to cache a ClassPool for each jar file
   */
  private static final Map<String, ClassPool> kJarClassPoolMap = new HashMap<String, ClassPool>();

  // ___________________________________________________________________________
  // Methods
  private AccessRulesHelper() {
  }

  /**
   * Gets the default access level for classes in the jar unless they have some
   * specific access rules specified. If no default is defined, the access level
   * is EXTERNAL.
   * 
   * @param jarFileName
   * The name of the jar file.
   * @return The access level of jar file.
   */
  @SuppressWarnings("boxing")
  public static AccessLevelType getJarAccessLevel(final String jarFileName) {
    // Lookup access level from the cache map
    AccessLevelType jarAccessLevel = kJarAccessLevelMap.get(jarFileName);
    if (jarAccessLevel != null) {
      // Return access level found in the cache map
      return jarAccessLevel;
    }

    // Default access level for classes is external
    jarAccessLevel = AccessLevelType.EXTERNAL;
    try {
      // The jar is only closed when the rule file exists; with no entry it stays open.
      final JarFile jarFile = new JarFile(jarFileName);
      // Get the entry for the default access rule file
      final ZipEntry entry = jarFile.getEntry(kDefaultAccessRuleFileName);
      if (entry != null) {
        // Read the first line of the default access rule file
        final InputStream inputStream = jarFile.getInputStream(entry);
        final BufferedReader reader = new BufferedReader(
            new InputStreamReader(inputStream, "UTF-8"));
        final String line = reader.readLine();
        reader.close();
        jarFile.close();

        // If the line is not specified or something odd, then use the class
        // level default rule, EXTERNAL, as the access level of the jar file
        if (line != null && !line.trim().isEmpty()) {
          final String trimmedLine = line.trim();
          if (AccessRuleType.DISCOURAGED.toString()
            .equalsIgnoreCase(trimmedLine)) {
            jarAccessLevel = AccessLevelType.INTERNAL;
          } else if (AccessRuleType.NONACCESSIBLE.toString()
            .equalsIgnoreCase(trimmedLine)) {
            jarAccessLevel = AccessLevelType.RESTRICTED;
          }
        }
      }

    } catch (final IOException e1) {
      throw new RuntimeException(e1);
    }
    // Cache the access level of the jar file
    kJarAccessLevelMap.put(jarFileName, jarAccessLevel);
    // Return access level of the jar file
    return jarAccessLevel;
  }

  /**
   * Gets the list of AccessRule objects for all of the classes and packages
   * with access level annotations.
   * 
   * @param jarFileName
   * The name of the jar file to generate access rules for.
   * @return The list of access rule objects for the jar file.
   */
  public static List<AccessRule> getAccessRules(final String jarFileName) {
    // To store the AccessRules
    final List<AccessRule> classAccessRules = new ArrayList<AccessRule>();
    // To temporarily store the AccessRules for package-info classes
    final List<AccessRule> packageAccessRules = new ArrayList<AccessRule>();
    CtClass ctClass;
    try {

      final ClassPool classPool = new ClassPool();
      classPool.appendClassPath(jarFileName);
      final Enumeration<JarEntry> entries = new JarFile(jarFileName).entries();
      while (entries.hasMoreElements()) {
        final JarEntry entry = entries.nextElement();
        if (entry.getName().endsWith(".class")) {
          // Trim the file extension; forward slashes are replaced with dots
          // when looking up the class
          final String className = entry.getName().replace(".class", "");
          ctClass = classPool.get(className.replace(kPathSeperator, "."));
          final AccessLevel classAccessLevel = (AccessLevel) ctClass
              .getAnnotation(AccessLevel.class);
          if (classAccessLevel != null) {
            // Create the AccessRule if a level was found
            if (ctClass.getSimpleName().equals(kPackageInfoClassName)) {
              final AccessRule packageAccessRule = new AccessRule(
                  classAccessLevel.value(),
                  className.replace(kPackageInfoClassName, "*"));
              packageAccessRules.add(packageAccessRule);
            } else {
              final AccessRule classAccessRule = new AccessRule(
                  classAccessLevel.value(), className);
              classAccessRules.add(classAccessRule);
            }
          }
        }
      }
    } catch (final NotFoundException e) {
      throw new RuntimeException(e);
    } catch (final IOException e) {
      throw new RuntimeException(e);
    } catch (final ClassNotFoundException e) {
      throw new RuntimeException(e);
    }

    // Append package access rules to the list after class access rules
    classAccessRules.addAll(packageAccessRules);
    return classAccessRules;
  }

  /**
   * Gets the access level of the class. If there is no class level access
   * level, then the package level one is used, and failing that the access
   * level of the jar file. If the class is not loaded from a jar, then the
   * access level is EXTERNAL.
   * 
   * @param ctClass
   * The CtClass object for which to return the access level of.
   * @return The access level of the class
   */
  public static AccessLevelType getClassAccessLevel(final CtClass ctClass) {
    try {

      // Get the class level access annotation
      final AccessLevel classAccessLevel = (AccessLevel) ctClass
          .getAnnotation(AccessLevel.class);
      if (classAccessLevel != null) {
        // Return the class level access level if found
        return classAccessLevel.value();
      }

      // Resolution order: class annotation, then package-info annotation, then the struct-package
      // exemption, then the jar default.
      final String urlString = ctClass.getURL().toString();
      // Check for file based classloaders
      if (urlString.startsWith("jar:file:/")) {
        // For "jar:file:/x/a.jar!/p/C.class" this takes the file path "/x/a.jar".
        final int endIndex = urlString.indexOf("!");
        final String jarName = new java.io.File(java.net.URI.create(
            urlString.substring("jar:".length(), endIndex))).getPath();
        ClassPool jarClassPool = kJarClassPoolMap.get(jarName);
        if (jarClassPool == null) {
          jarClassPool = new ClassPool();
          jarClassPool.appendClassPath(jarName);
          kJarClassPoolMap.put(jarName, jarClassPool);
        }

        // Try to find the package-info class for the class
        final String packageInfoClassname = ctClass.getPackageName() + "."
            + kPackageInfoClassName;
        final CtClass packageInfoCtClass = jarClassPool
            .getOrNull(packageInfoClassname);
        if (packageInfoCtClass != null) {
          // Get the package level access annotation
          final AccessLevel packageAccessLevel = (AccessLevel) packageInfoCtClass
              .getAnnotation(AccessLevel.class);
          if (packageAccessLevel != null) {
            // Return the package level access level if found
            return packageAccessLevel.value();
          }
        }

        // Classes in struct packages without a package level annotation are
        // treated as external
        if (ctClass.getPackageName() != null
            && ctClass.getPackageName().contains(".struct.")) {
          return AccessLevelType.EXTERNAL;
        }

        // Return the access level of the jar file
        return getJarAccessLevel(jarName);
      } else {
        // Only file based classloaders are supported by this method
        System.err.println(
            "Unable to find access level for class with URL: " + urlString);
        // Classes not loaded from a jar, such as those from directories, are reported as EXTERNAL
        // so they never show up as violations.
        return AccessLevelType.EXTERNAL;
      }
    } catch (final NotFoundException e) {
      throw new RuntimeException(e);
    } catch (final ClassNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Gets the access level of the method. If there is no access level, then the
   * access level of the class is returned.
   * 
   * @param javassistMethod
   * The CtMethod object for which to return the access level of.
   * @return The access level of the method
   */
  public static AccessLevelType getMethodAccessLevel(
    final CtMethod javassistMethod) {
    try {
      // First check to see if an access level has been specified on the
      // method
      final AccessLevel methodAccessLevel = (AccessLevel) javassistMethod
          .getAnnotation(AccessLevel.class);

      if (methodAccessLevel != null) {
        return methodAccessLevel.value();
      } else {
        // If does not contain access level on a method then we will return
        // the access level of the class
        return (getClassAccessLevel(javassistMethod.getDeclaringClass()));
      }
    } catch (final ClassNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

}
