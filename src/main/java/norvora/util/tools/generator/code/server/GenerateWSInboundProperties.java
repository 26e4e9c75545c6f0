package norvora.util.tools.generator.code.server;

import norvora.util.tools.generator.code.CodeGenerator;
import norvora.util.tools.generator.code.CodeWriter;
import norvora.util.tools.generator.code.CodeWriterTools;
import norvora.util.tools.generator.code.Token;
import norvora.util.tools.generator.code.TokenTable;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.ext.UMLModelExt;
import norvora.util.tools.generator.model.ext.UMLProcessClass;
import norvora.util.tools.generator.model.ext.UMLWSInboundClass;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Class for generating properties for the Web Services inbound adapter for a
 * {@link norvora.util.tools.generator.model.ext.UMLProcessClass core service class}.
 */
public final class GenerateWSInboundProperties extends CodeGenerator {

  // ___________________________________________________________________________

  /** Template class name for properties file. */
  private final static String kTemplateClassName =
    "£APPNAME££SUBPACKAGE£.remote.£CLASSNAME£";

  /** For getting values from the token table. */
  private final static TokenTable kTokens = TokenTable.getInstance();

  // ___________________________________________________________________________

  /** Current class being processed. */
  private final UMLWSInboundClass currentClass;

  // ___________________________________________________________________________

  /**
   * Private constructor.
   *
   * @param c
   *                    Code writer
   * @param cls
   *                    Current class to generate
   */
  private GenerateWSInboundProperties(CodeWriter c, UMLWSInboundClass cls) {
    super(c);
    currentClass = cls;
  }

  // ___________________________________________________________________________

  /**
   * Entry point for Web Services properties generation.
   *
   * @throws GeneratorException
   *                              Catch-all generator exception
   */
  public static void generateFiles() throws GeneratorException {

    // Classes come from the model in sorted order, and each one gets its own writer and its own
    // output file.
    UMLWSInboundClass[] classes =
      UMLModelExt.getDefaultModel().getSortedWSInboundClasses();
    for (UMLWSInboundClass cls : classes) {
      // Initialise code writer
      String fileName = GenerateWSInboundProperties.getFileName(cls);
      CodeWriter output = CodeWriter.newCodeWriter(fileName, null);
      GenerateWSInboundProperties gen =
        new GenerateWSInboundProperties(output, cls);
      gen.generateOneClass();

      // The writer is closed before the next class starts, so one file is finished before the next
      // is opened.
      output.doClose();
    }
  }

  // ___________________________________________________________________________

  /**
   * Generates all properties for the current class.
   *
   * @throws GeneratorException
   *                              Generator exception
   */
  private void generateOneClass() throws GeneratorException {

    // These tokens must be set before the classname template is printed, because that template
    // names SUBPACKAGE and CLASSNAME. The token table is a shared instance, so each class
    // overwrites the values left by the previous one.
    kTokens.putToken(Token.kSubPackage,
      CodeWriterTools.getSubpackageName(currentClass, ".", true));
    kTokens.putToken(Token.kClassName, currentClass.getName());

    // generate content
    getOutput().println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    getOutput().println("<norvora_ws_inbound>");
    getOutput().print("  <classname>");
    getOutput().print(kTemplateClassName);
    getOutput().println("</classname>");
    String bindingStyle = currentClass.getOptionWSBindingStyle();
    // Binding style is optional. When it is null the element is left out entirely. Otherwise it is
    // written in lower case.
    if (bindingStyle != null) {  // optional
      getOutput().println(
        "  <ws_binding_style>" + bindingStyle.toLowerCase()
          + "</ws_binding_style>");
    }
    // The flag is written only when true. A missing element stands for false.
    if (currentClass.getOptionXMLDocument()) {
      getOutput().println("  <ws_is_xml_document>true</ws_is_xml_document>");
    }
    getOutput().println("</norvora_ws_inbound>");
    getOutput().println();
  }

  // ___________________________________________________________________________

  /**
   * private method to get the filename (and relative pathname) for a web
   * services class.
   *
   * @param cls
   *                    the web-services class for which the file name is
   *                    required.
   * @return The filename including the relative path, named ws_inbound.xml.
   */
  private static String getFileName(UMLWSInboundClass cls) {

    // This is a relative path, one directory per class. For class "Foo" with a '/' separator it
    // gives "wsc2/Foo/ws_inbound.xml".
    String result = "wsc2" + File.separator + cls.getName() + File.separator +
      "ws_inbound.xml";
    return result;
  }

  // ___________________________________________________________________________

  /**
   * Gets sorted list of all classes of type UMLWSInboundClass in the model.
   *
   * @return Array of classes. Returns an array of length zero if the number of
   *         such classes is zero.
   */
  private static UMLWSInboundClass[] getSortedWSInboundClasses() {

    UMLProcessClass[] sortedProcesses =
      UMLModelExt.getDefaultModel().getSortedProcesses();
    // The list is sized to all processes as an upper bound. Filtering keeps the sorted order of
    // the processes.
    List<UMLWSInboundClass> resultList =
      new ArrayList<UMLWSInboundClass>(sortedProcesses.length);
    for (UMLProcessClass proc : sortedProcesses) {
      if (proc instanceof UMLWSInboundClass) {
        resultList.add((UMLWSInboundClass) proc);
      }
    }
    // When no process is a web services inbound class, this returns an empty array, never null.
    UMLWSInboundClass[] result = new UMLWSInboundClass[resultList.size()];
    resultList.toArray(result);
    return result;
  }
}
