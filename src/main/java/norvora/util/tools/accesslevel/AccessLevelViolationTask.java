/*
 * Scans every class in a jar with Javassist and writes an XML report of references to, and calls
 * into, classes and methods whose access level, as resolved by AccessRulesHelper, is restricted or
 * internal. execute builds an accesslevel tree with a searchpath element and a results element
 * holding class elements. It uses two class pools: one holding only the jar, used to ignore
 * targets inside it, and one holding the search classpath, used to resolve outside targets. For
 * each non-interface class, a MyExpr editor visits every method call in every declared behavior
 * and adds operationcall children, keeping running counts as string attributes that execute reads
 * back afterwards. The search pool is created inside execute and reached by MyExpr through
 * getSearchClassPool, so instrumentation must come after it is set.
 */
package norvora.util.tools.accesslevel;

import norvora.util.resources.StringUtil;
import norvora.util.type.AccessLevelType;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtBehavior;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.NotFoundException;
import javassist.expr.ExprEditor;
import javassist.expr.MethodCall;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class analyzes a jar file and produces an XML report that represents
 * access level violations used within it. If a restricted or internal class or
 * operation is used, then these are reported within the file.
 * <p>
 * This can be executed as an ANT task or from the command line.
 * </p>
 * <p>
 * The names of these classes and operations can be output by this class or by
 * generating a report from the XML file. The XML file can be post-processed by
 * manipulating DOM objects or by performing an XSLT transform on the file.
 * </p>
 *
 */
public class AccessLevelViolationTask extends Task {

  /**
   * Path of the jar to analyze; required, and also the base for the default output file name.
   */
  private String jarFileName;

  /**
   * Search classpath entries joined by the platform path separator; starts empty, so
   * validateAttributes rejects it unless a setter supplies a value.
   */
  private String searchClasspath = "";

  /**
   * Optional report path; when null or blank, getOutputFileName derives one from the jar name.
   */
  private String outputFileName;

  /**
   * Pool over the search classpath, built fresh on each execute call and read by MyExpr when it
   * resolves called classes.
   */
  private ClassPool searchClassPool;

  /**
   * Command-line entry: expects the jar path, output path and search classpath in that order, and
   * runs the same execute path as the Ant task.
   */
  public static void main(final String[] args) {
    final AccessLevelViolationTask analyzer = new AccessLevelViolationTask();
    analyzer.setJarFileName(args[0]);
    analyzer.setOutputFileName(args[1]);
    analyzer.setSearchClasspath(args[2]);
    analyzer.execute();
  }

  @Override
  @SuppressWarnings("unchecked")
  public void execute()
    throws BuildException {

    // Fails before any file is opened if the jar or search classpath is missing.
    validateAttributes();

    int totalRestrictedClassCount = 0;
    int totalInternalClassCount = 0;
    int totalRestrictedOperationCount = 0;
    int totalInternalOperationCount = 0;
    try {
      final Document document = createNewDocument();
      final Element accessLevelElement = document.createElement("accesslevel");
      accessLevelElement.setAttribute("jarFile", this.jarFileName);
      document.appendChild(accessLevelElement);

      // A no-argument ClassPool has no system path, so this pool resolves only classes in the jar
      // itself; finding a name here is what marks a target as inside the jar.
      final ClassPool jarClassPool = new ClassPool();
      jarClassPool.appendClassPath(this.jarFileName);

      this.searchClassPool = new ClassPool();
      this.searchClassPool.appendPathList(this.searchClasspath);

      final Element searchPathElement = document.createElement("searchpath");
      accessLevelElement.appendChild(searchPathElement);

      // Create a path element for each entry on the search path
      final String[] paths = this.searchClasspath.split(File.pathSeparator);
      // For example, "a.jar:b.jar" with a Unix path separator gives two pathelement nodes named
      // a.jar and b.jar.
      if (paths.length > 0) {
        for (final String path : paths) {
          final Element pathElement = document.createElement("pathelement");
          pathElement.setAttribute("name", path);
          searchPathElement.appendChild(pathElement);
        }
      }

      final Element resultsElement = document.createElement("results");
      // Placeholder totals; all four totals are written with their real values once every class
      // has been processed.
      resultsElement.setAttribute("totalrestrictedoperationcount", "0");
      resultsElement.setAttribute("totalinternaloperationcount", "0");
      accessLevelElement.appendChild(resultsElement);

      final JarFile file = new JarFile(this.jarFileName);
      for (final Enumeration<JarEntry> entries = file.entries(); entries
          .hasMoreElements();) {
        final JarEntry entry = entries.nextElement();
        // Resources, manifests and other non-class entries are ignored.
        if (!entry.getName().endsWith(".class")) {
          continue;
        }

        // Converts "a/b/C.class" to "a.b.C", removing only the ".class" suffix.
        final String className = entry.getName().replace("/", ".")
            .replaceAll("\\.class$", "");

        // Skip generated classes
        if (className.endsWith("Adapter")
            || className.contains(".creole.ruleclass.")
            || className.contains(".base.") || className.contains(".fact.")
            || className.contains(".struct.") || className.contains(".remote.")
            || className.contains(".rules.rdo.")) {
          continue;
        }

        // A class that cannot be loaded from the jar pool throws NotFoundException, which ends the
        // whole run as a BuildException rather than skipping that class.
        final CtClass ctClass = jarClassPool.get(className);

        // Create a class element
        int restrictedClassCount = 0;
        int internalClassCount = 0;
        final Element classElement = document.createElement("class");
        classElement.setAttribute("simplename", ctClass.getSimpleName());
        classElement.setAttribute("name", ctClass.getName());
        // These zero values must exist before instrumentation because MyExpr increments them by
        // parsing the current attribute text.
        classElement.setAttribute("restrictedoperationcount", "0");
        classElement.setAttribute("internaloperationcount", "0");

        // Search through the class references
        final Collection<String> referencedClassNames = ctClass.getRefClasses();
        // A referenced class is reported only if it is outside java., not this class itself,
        // absent from the jar, present on the search path, and resolved as restricted or internal;
        // each such name adds one classreference element.
        if (referencedClassNames != null) {
          for (final String referencedClassName : referencedClassNames) {
            // Skip java. classes
            if (referencedClassName.startsWith("java.")) {
              continue;
            }
            // Skip self references
            if (referencedClassName.equals(ctClass.getName())) {
              continue;
            }
            // Skip references to classes within the jar file
            if (jarClassPool.find(referencedClassName) != null) {
              continue;
            }
            // Lookup in the search class pool, skip if it doesn't exist
            CtClass referencedCtClass = null;
            referencedCtClass = this.searchClassPool
                .getOrNull(referencedClassName);
            if (referencedCtClass == null) {
              continue;
            }
            // We need only report issues for restricted and internal classes
            final AccessLevelType accessLevelType = AccessRulesHelper
                .getClassAccessLevel(referencedCtClass);
            // getClassAccessLevel tries the class annotation, then a package-info annotation in
            // the class's jar, then external for .struct. packages, then the level from the jar's
            // DefaultAccessRule.txt; anything other than restricted or internal is dropped here.
            if (!accessLevelType.equals(AccessLevelType.RESTRICTED)
                && !accessLevelType.equals(AccessLevelType.INTERNAL)) {
              continue;
            }
            // Create a referenced class element
            final Element referencedClassElement = document
                .createElement("classreference");
            referencedClassElement
                .setAttribute("simplename", referencedCtClass.getSimpleName());
            referencedClassElement.setAttribute("name",
                referencedCtClass.getName());
            referencedClassElement.setAttribute("level",
                accessLevelType.toString());
            classElement.appendChild(referencedClassElement);

            // Only these two levels reach this point, so exactly one counter grows per reported
            // reference.
            if (accessLevelType.equals(AccessLevelType.RESTRICTED)) {
              restrictedClassCount++;
            } else if (accessLevelType.equals(AccessLevelType.INTERNAL)) {
              internalClassCount++;
            }
          }

          // Set the overall class level counts
          classElement.setAttribute("restrictedclasscount",
              String.valueOf(restrictedClassCount));
          classElement.setAttribute("internalclasscount",
              String.valueOf(internalClassCount));
        }

        // Increment overall total counts
        totalRestrictedClassCount += restrictedClassCount;
        totalInternalClassCount += internalClassCount;

        // Skip interfaces
        if (ctClass.isInterface()) {
          // Interfaces have their reference counts added to the totals but their behaviors are not
          // scanned, so they are reported only when a class reference was found.
          if ((restrictedClassCount + internalClassCount) > 0) {
            resultsElement.appendChild(classElement);
          }
          continue;
        }

        // Process each operation
        final CtBehavior declaredBehaviors[] = ctClass.getDeclaredBehaviors();
        // Each behavior gets its own editor so the trace attribute can name the behavior
        // containing the call; all editors share the one class element and its counters.
        for (final CtBehavior ctBehavior : declaredBehaviors) {
          try {
            // Instrument the behavior with an Expr editor
            ctBehavior.instrument(new MyExpr(ctBehavior, document,
                jarClassPool, classElement, ctClass));
          } catch (final javassist.CannotCompileException e) {
            // A behavior that fails to instrument is logged and skipped; the remaining behaviors
            // of the class are still scanned.
            System.err.println("An exception occurred instrumenting the method: "
                    + ctBehavior.getName());
            e.printStackTrace();
          }
        }

        // Increment totals
        final int restrictedoperationcount = Integer.parseInt(
            classElement.getAttribute("restrictedoperationcount"));
        final int internaloperationcount = Integer.parseInt(
            classElement.getAttribute("internaloperationcount"));
        // The class attributes now hold whatever MyExpr accumulated; for example, a class with two
        // internal-operation calls adds 2 to the internal operation total.
        totalRestrictedOperationCount += restrictedoperationcount;
        totalInternalOperationCount += internaloperationcount;

        // Append class element if there is an issue
        if ((restrictedClassCount + internalClassCount
            + restrictedoperationcount + internaloperationcount) > 0) {
          // A class referencing one restricted class and calling two internal operations sums to 1
          // + 0 + 0 + 2 = 3, so it is kept; a class with all four counts at zero is left out of
          // the report.
          resultsElement.appendChild(classElement);
        }
      }

      // Append total counts
      resultsElement.setAttribute("totalrestrictedclasscount",
          String.valueOf(totalRestrictedClassCount));
      resultsElement.setAttribute("totalinternalclasscount",
          String.valueOf(totalInternalClassCount));
      resultsElement.setAttribute("totalrestrictedoperationcount",
          String.valueOf(totalRestrictedOperationCount));
      resultsElement.setAttribute("totalinternaloperationcount",
          String.valueOf(totalInternalOperationCount));

      // Write the results
      writeXMLFile(new File(getOutputFileName()), document);

      // Print a final summary
      System.out.println("Access Level Summary");
      System.out.println(
          " References to restricted classes: " + String.valueOf(totalRestrictedClassCount));
      System.out.println(
          " References to internal classes:   " + String.valueOf(totalInternalClassCount));
      System.out.println(
          " Calls to restricted operations:   " + String.valueOf(totalRestrictedOperationCount));
      System.out.println(
          " Calls to internal operations:     " + String.valueOf(totalInternalOperationCount));
      // getOutputFileName is called a second time here; after the first call it returns the value
      // it stored.
      System.out.println("Further details: " + getOutputFileName());
    } catch (final NotFoundException e) {
      // Javassist lookup failures and jar read failures are both passed to Ant as BuildException,
      // and in that case no report file is written.
      throw new BuildException(e);
    } catch (final IOException e) {
      throw new BuildException(e);
    }

  }

  /**
   * Only the jar and search classpath are required; an empty output name is handled later by
   * getOutputFileName.
   */
  void validateAttributes() {
    if (StringUtil.isNullOrEmpty(this.jarFileName)) {
      throw new BuildException(
          "The 'jarFileName' attribute must be specified.");
    }
    if (StringUtil.isNullOrEmpty(this.searchClasspath)) {
      throw new BuildException(
          "The 'searchClasspath' attribute must be specified.");
    }
  }

  private Document createNewDocument() {
    // Creates an empty DOM document with the default JAXP factory; a parser configuration failure
    // is wrapped as an unchecked RuntimeException, not a BuildException.
    final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    DocumentBuilder docBuilder;
    try {
      docBuilder = factory.newDocumentBuilder();
    } catch (final ParserConfigurationException e) {
      throw new RuntimeException(e);
    }
    final Document document = docBuilder.newDocument();
    return document;
  }

  /**
   * Serializes the document as indented UTF-8 XML without an XML declaration; the indent-amount
   * key is the Xalan-namespaced property honored by the JDK's built-in transformer and sets two
   * spaces per level. Every transformer failure becomes a BuildException.
   */
  private void writeXMLFile(final File outputFile, final Document doc) {
    try {

      final Source source = new DOMSource(doc);
      final Result result = new StreamResult(outputFile);
      final Transformer xformer = TransformerFactory.newInstance()
          .newTransformer();
      xformer.setOutputProperty(OutputKeys.METHOD, "xml");
      xformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      xformer.setOutputProperty(OutputKeys.VERSION, "1.0");
      xformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      xformer.setOutputProperty(OutputKeys.INDENT, "yes");
      xformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount",
          "2");
      xformer.transform(source, result);

    } catch (final TransformerConfigurationException e) {
      throw new BuildException(e);
    } catch (final TransformerFactoryConfigurationError e) {
      throw new BuildException(e);
    } catch (final TransformerException e) {
      throw new BuildException(e);
    }
  }

  public void setJarFileName(final String jarFileName) {
    this.jarFileName = jarFileName;
  }

  public void setOutputFileName(final String outputFileName) {
    this.outputFileName = outputFileName;
  }

  private String getOutputFileName() {
    // Blank names count as unset. The derived name replaces every ".jar" occurrence, so
    // "lib/app.jar" becomes "lib/app-AccessLevelCheck.xml"; the result is stored so later calls
    // return the same path.
    if (this.outputFileName == null || "".equals(this.outputFileName.trim())) {
      this.outputFileName = this.jarFileName.replace(".jar",
          "-AccessLevelCheck.xml");
    }
    return this.outputFileName;
  }

  public void setSearchClasspath(final String searchClasspath) {
    this.searchClasspath = searchClasspath;
  }

  /**
   * Exposes the pool built in execute to MyExpr; it is null until execute has reached its pool
   * setup.
   */
  ClassPool getSearchClassPool() {
    return this.searchClassPool;
  }

  /**
   * Visits each method call in one behavior and, when the callee resolves to a non-external method
   * on the search path, appends an operationcall element and bumps the class's operation counter.
   * It only reads each call and never replaces it, so the behavior's bytecode is left as it was.
   */
  private final class MyExpr extends ExprEditor {

    private final CtBehavior kCtBehavior;

    private final Document kDocument;

    private final ClassPool kJarClassPool;

    private final Element kClassElement;

    private final CtClass kCtClass;

    /**
     * Captures the behavior being scanned, the shared document, the jar pool and the class element
     * whose counters it updates.
     */
    MyExpr(final CtBehavior ctBehavior, final Document document,
        final ClassPool jarClassPool, final Element classElement,
        final CtClass ctClass) {
      this.kCtBehavior = ctBehavior;
      this.kDocument = document;
      this.kJarClassPool = jarClassPool;
      this.kClassElement = classElement;
      this.kCtClass = ctClass;
    }

    /**
     * Javassist calls this once for each method call expression found in the instrumented
     * behavior.
     */
    @Override
    public void edit(final MethodCall methodCall)
      throws CannotCompileException {
      // Obtain called operation's class name
      final String calledClassName = methodCall.getClassName();

      // Skip java. classes
      if (calledClassName.startsWith("java.")) {
        return;
      }

      // Skip classes within the jar file
      if (this.kJarClassPool.find(calledClassName) != null) {
        return;
      }

      // Lookup called class in the search class pool
      CtClass calledCtClass = null;
      // Calls into classes that are neither in the jar nor on the search path are ignored without
      // any output.
      calledCtClass = getSearchClassPool().getOrNull(calledClassName);
      if (calledCtClass == null) {
        return;
      }

      // Lookup the called operation's method
      CtMethod calledMethod = null;
      // An exact match on name and descriptor is tried first; on NotFoundException the search
      // falls back by hand, along superclasses for a class and along directly extended interfaces
      // for an interface.
      try {
        calledMethod = calledCtClass.getMethod(methodCall.getMethodName(),
            methodCall.getSignature());
      } catch (final NotFoundException e) {
        if (!calledCtClass.isInterface()) {
          // Iterate over the methods within the called class's hierarchy
          try {
            CtClass superclass = calledCtClass.getSuperclass();
            // Walks up until a match is found or getSuperclass returns null at the top of the
            // hierarchy; a superclass that cannot be loaded ends the lookup with no report.
            while (superclass != null) {
              try {
                calledMethod = superclass.getMethod(methodCall.getMethodName(),
                    methodCall.getSignature());
                // Exit after finding a matching method in the superclasses
                break;
              } catch (final NotFoundException e2) {
                // Method was not found within the current CtClass
              }
              superclass = superclass.getSuperclass();
            }
          } catch (final NotFoundException ex) {
            // Class was not found
            return;
          }
        } else {
          try {
            final CtClass[] interfaces = calledCtClass.getInterfaces();
            // Every directly extended interface is tried without stopping, so when several declare
            // the method, the last match in getInterfaces order is the one reported.
            for (final CtClass extendedInterface : interfaces) {
              try {
                calledMethod = extendedInterface.getMethod(
                    methodCall.getMethodName(), methodCall.getSignature());
              } catch (final NotFoundException e2) {
              }
            }
          } catch (final NotFoundException ex) {
            // Class was not found
            return;
          }
        }
      }
      // If a called method could not be found
      if (calledMethod == null) {
        // An unresolved callee is logged to standard output and not counted.
        System.out.println("Could not find the called method: "
            + calledCtClass.getName() + "." + methodCall.getMethodName());
        return;
      }

      // Check if we need to report a problem on this called method
      final AccessLevelType methodAccessLevel = AccessRulesHelper
          .getMethodAccessLevel(calledMethod);
      // A null level or an external level produces nothing; any other level adds an element, but
      // only restricted and internal bump a counter.
      if (methodAccessLevel != null
          && !methodAccessLevel.equals(AccessLevelType.EXTERNAL)) {
        // Create an called operation element
        final Element calledOperationElement = this.kDocument
            .createElement("operationcall");
        calledOperationElement.setAttribute("declaringclass",
            calledMethod.getDeclaringClass().getName());
        calledOperationElement.setAttribute("operation",
            calledMethod.getName());
        // declaringclass can differ from class when the method was found in a superclass or
        // superinterface of the called type.
        calledOperationElement.setAttribute("class", calledCtClass.getName());
        calledOperationElement.setAttribute("level",
            methodAccessLevel.toString());
        calledOperationElement.setAttribute("line",
            String.valueOf(methodCall.getLineNumber()));
        calledOperationElement.setAttribute("trace",
            String.valueOf(this.kCtClass.getName() + "."
                + this.kCtBehavior.getName() + "(" + methodCall.getFileName()
                + ":" + methodCall.getLineNumber() + ")"));
        this.kClassElement.appendChild(calledOperationElement);

        // Increment the called operation counts
        if (methodAccessLevel.equals(AccessLevelType.RESTRICTED)) {
          // The counter lives only as attribute text, so each increment parses it and writes it
          // back; execute reads the final value after all behaviors are instrumented.
          this.kClassElement.setAttribute("restrictedoperationcount",
              String.valueOf(Integer.parseInt(this.kClassElement
                  .getAttribute("restrictedoperationcount")) + 1));
        } else if (methodAccessLevel.equals(AccessLevelType.INTERNAL)) {
          this.kClassElement.setAttribute("internaloperationcount",
              String.valueOf(Integer.parseInt(this.kClassElement
                  .getAttribute("internaloperationcount")) + 1));
        }
      }
    }
  }
}
