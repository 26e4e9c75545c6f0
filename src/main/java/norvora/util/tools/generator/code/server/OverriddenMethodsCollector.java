package norvora.util.tools.generator.code.server;

import norvora.util.tools.generator.Generator;
import norvora.util.tools.generator.code.CodeWriter;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Utility class to collect the information about abstract methods (class name,
 * method name, return type and parameter types) that need to be implemented in
 * a child class. This information is written into the XML file
 * overriddenmethods.xml in the generator's root output directory.
 */
public final class OverriddenMethodsCollector {

  // _________________________________________________________________________
  // Constants
  // _________________________________________________________________________

  /**
   * Collector root tag.
   */
  public static final String kRootTagName = "root";

  /**
   * Collector class tag.
   */
  public static final String kClassTagName = "class";

  /**
   * Collector class sub-tag name "classname".
   */
  public static final String kClassSubTagNameClassname = "classname";

  /**
   * Collector method tag.
   */
  public static final String kMethodTagName = "method";

  /**
   * Collector method sub-tag name "methodname".
   */
  public static final String kMethodSubTagNameMethodname = "methodname";

  /**
   * Collector method sub-tag name "methodtype".
   */
  public static final String kMethodSubTagNameMethodtype = "methodtype";

  /**
   * Collector parameter tag.
   */
  public static final String kParameterTagName = "param";

  /**
   * Collector parameter sub-tag name.
   */
  public static final String kParameterSubTagNameTypename = "paramtype";

  /**
   * overriddenmethods.xml.
   */
  public static final String kOverriddenMethodsXml = "overriddenmethods.xml";

  // _________________________________________________________________________
  // Attributes
  // _________________________________________________________________________

  /**
   * The root Element object tag.
   */
  private final static Element kRoot = new Element(kRootTagName);

  // _________________________________________________________________________
  // Private Constructor
  // _________________________________________________________________________
  /**
   * private constructor to prevent instantiation
   */
  private OverriddenMethodsCollector() {

    // prevents instantiation
  }

  // _________________________________________________________________________
  // Public methods
  // _________________________________________________________________________
  /**
   * Public method for building up the overiddenmethods.xml
   *
   * @param className
   *                    Name of the class declaring the method
   * @param methodSignature
   *                    The abstract method declaration
   */
  public static void putMethodToXML(final String className,
    final String methodSignature) {

    // When the check is off, nothing is collected, and a later write produces only the empty root
    // element.
    if (!Generator.isCheckOverriddenProtectedMethodsImpl()) {
      return;
    }

    // Every call appends a new class element, even for a class name already seen. Two methods of
    // one class give two class elements.
    final Element classTag = new Element(kClassTagName);

    classTag.setAttribute(kClassSubTagNameClassname, className);

    // Part of the signature after the "abstract" keyword
    String method =
      methodSignature.substring(methodSignature.indexOf("abstract")
        + "abstract".length()).trim();

    // The signature must contain "abstract" followed by the return type, a space, the name and a
    // parenthesised list. For "protected abstract void foo(String a, int b);", method is "void
    // foo(String a, int b);" and the type is "void".
    final String methodType =
      method.substring(0, method.indexOf(" ")).trim();

    // The name is the text between the return type and the first "(". In the example above that is
    // "foo".
    final String methodName =
      method.substring(methodType.length(), method.indexOf("(")).trim();

    Element methodTag = new Element(kMethodTagName);

    methodTag.setAttribute(kMethodSubTagNameMethodname, methodName);
    methodTag.setAttribute(kMethodSubTagNameMethodtype, methodType);

    // This takes the text between the first "(" and the first ")", here "String a, int b".
    final String commaSeparatedParamTypes =
      method.substring(method.indexOf("(") + "(".length(),
        method.indexOf(")"));

    ArrayList<String> parameterTypes = new ArrayList<String>();

    final ArrayList<String> paramTypes =
      getParameterTypes(parameterTypes, commaSeparatedParamTypes);

    for (int i = 0; i < paramTypes.size(); i++) {

      final String paramType = paramTypes.get(i);
      Element paramTypeTag = new Element(kParameterTagName);

      paramTypeTag.setAttribute(kParameterSubTagNameTypename, paramType);

      methodTag.addContent(paramTypeTag);
    }

    classTag.addContent(methodTag);
    // kRoot is static, so class elements build up across all calls and are never removed.
    kRoot.addContent(classTag);

  }

  // _________________________________________________________________________
  // Private methods
  // _________________________________________________________________________

  /**
   * Private method for building up the parameter types to dynamically generate
   * them.
   *
   * @param parameterTypes
   *                    List the parameter types are added to
   * @param commaSeparatedParamTypes
   *                    The parameter declarations between the parentheses
   * @return The list of parameter types
   */
  private static ArrayList<String> getParameterTypes(
    final ArrayList<String> parameterTypes,
    final String commaSeparatedParamTypes) {

    // Each declaration is "Type name", and only the text before its first space outside angle
    // brackets is kept. For
    // "String a, int b" this adds "String", recurses on " int b" and then adds "int".
    String types = commaSeparatedParamTypes.trim();

    // An empty parameter list adds nothing and returns the list unchanged.
    if (types.length() == 0) {

      return parameterTypes;
    }

    // A single declaration with no comma outside angle brackets is the last one, so recursion
    // stops here.
    if ((topLevelIndexOf(types, ',') == -1) && (types.length() != 0)) {

      parameterTypes.add(types.substring(0, topLevelIndexOf(types, ' ')).trim());

      return parameterTypes;
    }

    final String type =
      types.substring(0, topLevelIndexOf(types, ',')).trim();

    parameterTypes.add(type.substring(0, topLevelIndexOf(type, ' ')).trim());

    // Skipping the declaration plus one character moves past its comma. The rest is trimmed on the
    // next call.
    return getParameterTypes(parameterTypes,
      types.substring(type.length() + 1));
  }

  /**
   * Returns the index of the first occurrence of a character outside angle
   * brackets, or -1 if there is none.
   */
  private static int topLevelIndexOf(final String text, final char ch) {

    int depth = 0;
    for (int i = 0; i < text.length(); i++) {
      final char c = text.charAt(i);
      if (c == '<') {
        depth++;
      } else if (c == '>') {
        depth--;
      } else if (c == ch && depth == 0) {
        return i;
      }
    }
    return -1;
  }

  // _________________________________________________________________________
  // Public output methods
  // _________________________________________________________________________
  /**
   * Writes the collected methods to overriddenmethods.xml.
   *
   * @throws GeneratorException
   *                              Generator exception
   */
  public static void writeOverriddenMethodsToFile()
    throws GeneratorException {

    Document doc = new Document();

    // All classes collected so far are written at once under the single static root.
    doc.setRootElement(kRoot);

    // The root directory name is joined directly to the file name, so it is expected to end with a
    // separator.
    String fileName = CodeWriter.getRootDirName() + kOverriddenMethodsXml;
    try {
      XMLOutputter serializer = new XMLOutputter(Format.getPrettyFormat());
      File xmlFile = new File(fileName);

      serializer.output(doc, new FileOutputStream(xmlFile));

    } catch (IOException e) {
      // A write failure is reported through message 40140 with the target file name instead of
      // being thrown as an IOException.
      MsgFactory.msg(40140)
        .arg(fileName).report();
    }
  }
}
