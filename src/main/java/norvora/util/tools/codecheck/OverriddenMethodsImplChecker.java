package norvora.util.tools.codecheck;

import norvora.util.exception.LocalisableString;
import norvora.util.message.INFRASTRUCTURE;
import norvora.util.resources.Trace;
import norvora.util.tools.generator.code.server.OverriddenMethodsCollector;
import norvora.util.tools.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * This class is used to check for any unimplemented methods defined in the
 * overriddenmethods xml file. It is intended that this class is used via ant
 * during the build process.
 *
 * If there is an error generated from the code check then a build exception is
 * thrown.
 *
 */
public final class OverriddenMethodsImplChecker {

  /** Line separator to use */
  private static final String kLineSeparator =
    System.getProperty("line.separator");

  /**
   * Name of the file to which unimplemented methods are reported.
   */
  private static final String kUnimplementedMethodsErr =
    "unimplementedmethods.err";

  /**
   * Text to display for a not well formed error.
   */
  private static final String kNotWellFormedError = " is not well-formed: ";

  /** Text to display for an error while processing a file. */
  private static final String kErrorWhileProcessingFile =
    "Error while processing file ";

  /** Feature name */
  private static final String kFeature = "Feature";

  /**
   * Private as a constructor is not needed for this.
   */
  private OverriddenMethodsImplChecker() {

  }

  /**
   * This method is used to check for any unimplemented methods defined in the
   * overriddenmethods xml file. It is intended that this class is used via ant
   * during the build process.
   *
   * If there is an error generated from the code check then a build exception
   * is thrown.
   *
   * @param fileName
   *     The name of the unimplemented method file to verify against.
   * @param errorFileName
   *     The name of the error file to write all errors to.
   */
  public static void checkSubclassedProtectedMethods(
    final String fileName, final String errorFileName) {

    final SAXBuilder builder = new SAXBuilder();

    // Only the last unimplemented method's message is kept here; a non-null value after the loop
    // is what signals that at least one method was missing.
    String message = null;
    // Used for storing the error messages
    final StringBuffer errorMessages = new StringBuffer();

    // Get the file in which we want to validate any subclassed protected
    // methods
    final File fileObject = new File(fileName);

    try {

      // The whole file is parsed before any check runs, so a malformed file fails the build before
      // any method is looked at.
      final Document doc = builder.build(fileObject);

      final Element root = doc.getRootElement();

      final List<Element> classes = root.getChildren("class");

      final int classesSize = classes.size();

      // Now read through the docs elements
      for (int i = 0; i < classesSize; i++) {

        // Get each of the classes in the list
        final Element classElement = classes.get(i);

        // Get the className attribute
        final String className =
          classElement.getAttributeValue("classname");

        // A class element without method children gives an empty list and adds no errors.
        final List<Element> methods = classElement
          .getChildren("method");
        final int methodsSize = methods.size();

        // Process each of the methods
        for (int j = 0; j < methodsSize; j++) {

          // Get the method information from each element.
          final Element methodElement = methods.get(j);

          // Get the method name attribute
          final String methodName = methodElement
            .getAttributeValue("methodname");
          // Get the method type attribute
          final String methodType = methodElement
            .getAttributeValue("methodtype");

          // Process each of the params in turn
          final List params = methodElement
            .getChildren("param");
          // The order of param elements must match the declared parameter order, because matching
          // is done position by position.
          final int paramsSize = params.size();

          // Create an array list to hold the param types possible values for the
          // overriden method
          final ArrayList<String> paramTypes = new ArrayList<String>();

          // Now examine all the params to be put into the arraylist
          for (int k = 0; k < paramsSize; k++) {

            final Element paramElement = (Element) params.get(k);
            final String paramType = paramElement
              .getAttributeValue("paramtype");

            // A param without a paramtype attribute adds null, which never equals a reflected type
            // name, so such a method is always reported as unimplemented.
            paramTypes.add(paramType);
          }

          // Now check that the method is implemented
          if (!isMethodImplemented(className, methodName, paramTypes)) {

            final LocalisableString e =
              new LocalisableString(INFRASTRUCTURE.LOG_UNIMPLEMENTED_METHOD);
            e.arg(className);
            e.arg(methodType);
            e.arg(methodName);
            // This helper empties paramTypes as it builds the string, so the list must not be used
            // after this call.
            e.arg(getCommaSeparatedParamTypeList(paramTypes, ""));

            message = e.getMessage();
            Trace.kToolsLogger.error(message);

            // With no error file, messages go only to the log and the build fails after the loop;
            // with one, they are collected instead of failing.
            if (errorFileName != null) {

              // Append error message to error string buffer
              errorMessages.append(message + kLineSeparator);
            }
          }
        }

      }
    } catch (final IOException e) {
      // IO errors thrown by the SAX builder
      throw new BuildException(kErrorWhileProcessingFile + fileObject + ":"
        + e.getMessage());
    } catch (final JDOMException e) {
      // exceptions thrown by SAX Builder Parser.
      throw new BuildException(fileObject + kNotWellFormedError
        + e.getMessage());
    }

    // If any unimplemented methods were found then the build should fail
    if (message != null) {

      // Without an error file the build stops on the first check that has failures; with one, the
      // errors are written out and the build carries on.
      if (errorFileName == null) {

        final LocalisableString e =
          new LocalisableString(INFRASTRUCTURE.LOG_MISSING_IMPLEMENTATION);
        final String errorMsg = e.getMessage();
        throw new BuildException(errorMsg);
      } else {
        final File errorFile = new File(errorFileName);
        // The error file is written only when something was missing, so its absence means every
        // listed method was found.
        FileUtils.writeFile(errorMessages.toString(), errorFile);
      }
    }
  }

  /**
   * This method is used to return a comma separated param list for use in the
   * a message.
   *
   * @param paramTypes
   *          The array list of parameters
   * @param paramList
   *          The comma separated list built so far
   *
   * @return The comma separated param list to be used in a message
   */
  private static String getCommaSeparatedParamTypeList(
    final ArrayList<String> paramTypes, final String paramList) {

    // Recursion depth equals the parameter count; an empty list returns the text built so far,
    // which is "" on the first call.
    if (paramTypes.size() == 0) {

      return paramList;

    } else {

      final String paramType = paramTypes.get(0);

      // This removes the head from the caller's list; for [int, java.lang.String] the result is
      // "int, java.lang.String" and the list ends empty.
      paramTypes.remove(0);

      if (paramList.length() != 0) {

        return getCommaSeparatedParamTypeList(paramTypes,
          paramList + "," + " " + paramType);

      } else {

        return getCommaSeparatedParamTypeList(paramTypes, paramType);
      }
    }
  }

  /**
   * This method is used to check for the implementations of a method in a class
   *
   * @param className
   *          The class that we are to look in for the method
   * @param methodName
   *          The method name that we are trying to verify is implemented
   * @param paramTypes
   *          The param types for the method
   *
   * @return True if the method is implemented in the class, false otherwise
   *
   * @throws BuildException
   *           thrown if we cannot load the class that we want to look in for
   *           the implemented methods
   */
  private static boolean isMethodImplemented(final String className,
    final String methodName, final ArrayList<String> paramTypes)
    throws BuildException {

    // The class is loaded through the collector's class loader without initialising it, so no
    // static initialisers run during the check.
    try {
      // Get the class that implements the method via reflection
      final Class<?> clazz =
        Class.forName(className, false,
          OverriddenMethodsCollector.class.getClassLoader());

      // We can use declared methods here as we want to check for this method in
      // this class
      final Method[] declaredMethods = clazz.getDeclaredMethods();

      // Only methods declared directly on the class count; an inherited implementation is reported
      // as missing.
      for (int i = 0; i < declaredMethods.length; i++) {

        final Method currentMethod = declaredMethods[i];

        final String currentMethodName = currentMethod.getName();

        // if the correct method name is found
        if (currentMethodName.equals(methodName)) {

          final Class<?>[] currentMethodParamTypes =
            currentMethod.getParameterTypes();

          final int paramTypesSize = paramTypes.size();

          // if the number of arguments doesnt match
          // we dont want to carry on checking the args of this method
          if (paramTypesSize == currentMethodParamTypes.length) {

            // if no args then we found the method we wanted, return true
            if (paramTypesSize == 0) {

              // A name match with zero parameters on both sides is enough, since no types need
              // comparing.
              return true;

            } else {

              for (int j = 0; j < paramTypesSize; j++) {

                // Types compare against reflection names, so arrays appear as names like
                // "[Ljava.lang.String;" and primitives as "int", and the XML must use those forms.
                if (getType(currentMethodParamTypes[j].toString()).equals(
                  paramTypes.get(j))) {

                  // True is returned only once the last parameter matches, so every position must
                  // agree.
                  if (j + 1 == paramTypes.size()) {

                    return true;

                  }

                } else {
                  // a parameter differs, so this method does not match
                  break;
                }
              }
            }
          }
        }
      }

      // Reached when no overload with this name has a matching parameter list, including when the
      // name is absent.
      return false;

    } catch (final ClassNotFoundException e) {

      // A class named in the file that cannot be loaded fails the build rather than counting as
      // unimplemented.
      throw new BuildException(e.getMessage());
    }
  }

  /**
   * A reflection element can return a type as "class java.lang.String" or
   * "interface java.util.List". This is a convenience method to strip off the
   * class/interface part from the type.
   *
   * @param reflectionType
   *          the type being passed back by reflection.
   *
   * @return the type stripped of class/interface definition.
   */
  private static String getType(final String reflectionType) {

    final String type = reflectionType.trim();

    // Primitive types such as "int" have no "class " or "interface " prefix and are returned
    // unchanged.
    if (type.indexOf(" ") == -1) {

      return type;
    }

    // For "class java.lang.String" the text after the first space is kept, giving
    // "java.lang.String".
    return type.substring(type.indexOf(" ")).trim();

  }

  public static void main(final String[] args) {

    // args[0] must be given; it names the directory that holds overriddenmethods.xml and, in
    // Feature mode, receives the error file.
    final String unimplementedMethodFileName =
      args[0] + File.separator + "overriddenmethods.xml";

    // The name of the error file to report errors in
    final String errorFileName;

    if (args.length > 1) {

      // Only the exact, case-sensitive value "Feature" enables the error file; any other second
      // argument behaves as if it were absent.
      if (args[1].equals(kFeature)) {

        errorFileName = args[0] + File.separator + kUnimplementedMethodsErr;
      } else {
        errorFileName = null;
      }
    } else {

      errorFileName = null;
    }

    checkSubclassedProtectedMethods(unimplementedMethodFileName, errorFileName);

  }
}
