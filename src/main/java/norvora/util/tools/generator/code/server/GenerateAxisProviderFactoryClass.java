package norvora.util.tools.generator.code.server;

import norvora.util.tools.generator.code.CodeWriter;
import norvora.util.tools.generator.code.Token;
import norvora.util.tools.generator.code.TokenTable;
import norvora.util.tools.generator.message.GeneratorException;

import java.io.File;

/**
 * Generates provider factory classes for the handcrafted document-style
 * webservice endpoints.
 */
public class GenerateAxisProviderFactoryClass
  extends WebServicesCodeGenerator {

  // ___________________________________________________________________________
  // Templates and constants.

  /** The package of the generated provider factory classes. */
  private static final String kProvidersSubPackage = "ejbprovider";

  /** The top-level template for the output file. */
  private static final String kTemplateProviderFile =
    // Package statement
    "package ejbprovider;\n" +
    "\n" +
    "import org.apache.axis.EngineConfiguration;\n" +
    "import org.apache.axis.Handler;\n" +
    "import org.apache.axis.deployment.wsdd.WSDDService;\n" +
    "import org.apache.axis.deployment.wsdd.providers.WSDDJavaEJBProvider;\n" +
    "\n" +
    // Documentation comment
    "/**\n" +
    " * Creates instances of handcrafted Axis handlers.\n" +
    " */\n " +
    " £ANNOTATION£" +
    // Class definition
    "@SuppressWarnings(\"all\")\n" +
    "public class £CLASSNAME£ extends WSDDJavaEJBProvider {\n" +
    "\n" +
    // The name field
    "  /** The name that this factory is known by to Axis. */\n" +
    "  private static final String kRegisteredName = \"£PROVIDERNAME£\";\n" +
    "\n" +
    "\n" +
    // The getName method
    "  /**\n" +
    "   * Gets the name of this custom provider.\n" +
    "   */\n" +
    "  £ANNOTATION£" +
    "  public String getName() {\n" +
    "\n" +
    "    return kRegisteredName;\n" +
    "  }\n" +
    "\n" +
    // The newProviderInstance
    "  /** Creates a new instance of the implementing class.*/\n" +
    "  £ANNOTATION£" +
    "  public Handler newProviderInstance(\n" +
    "    final WSDDService service, final EngineConfiguration registry)\n" +
    "    throws Exception {\n" +
    "\n" +
    "    return new webservice.£PROVIDERNAME£();\n" +
    "  }\n" +
    "\n" +
    // End of class and file.
    "}\n" +
    "\n" +
    "\n";

  /**
   * One line is written per provider, for example ejbprovider.FooFactory, which matches the class
   * name and package generated in generateOneFile.
   */
  private static final String kTemplateOneEntryInProvidersListFile =
    kProvidersSubPackage + ".£CLASSNAME£Factory";

  // ___________________________________________________________________________
  // Variable data.

  /** The tokens for the code-writer framework. */
  private static final TokenTable kTokens = TokenTable.getInstance();

  // ___________________________________________________________________________
  /**
   * Constructs an instance of this class.
   *
   * @param output The code-writer associated with the file being generated.
   */
  public GenerateAxisProviderFactoryClass(final CodeWriter output) {
    super(output);
  }

  // ___________________________________________________________________________
  // Public entry point.

  /**
   * Generates all of the required files and directories.  The file format is
   * different from the other codegen facilities.
   * @param providerNames Array of strings.  Each represents an ejb name.
   * @throws GeneratorException in the case of failure in the code-writer.
   */
  public static void generateAllFiles(final String [] providerNames)
    throws GeneratorException {
    // Generate the file with Axis configuration info.
    generateProvidersFile(providerNames);

    // Now generate the actual implementing classes.
    for (int i = 0; i < providerNames.length; i++) {
      final String providerName = providerNames [i];

      // Each provider gets its own writer and output file, because generateOneFile closes its
      // output after printing.
      final CodeWriter writer =
        getCodeWriter(kProvidersSubPackage +
          File.separator + providerName + "Factory.java");
      // These settings place the file under ejbprovider relative to the root parent directory,
      // outside the Java source tree, matching the package declared in the template.
      writer.setSuppressJavaDirectories(true);
      writer.setUseRootParentDir(true);

      final GenerateAxisProviderFactoryClass gen =
        new GenerateAxisProviderFactoryClass(writer);

      gen.generateOneFile(providerName);
    }
  }

  // ___________________________________________________________________________
  /**
   * This is the main entry point for the generation of an individual file.
   * @param providerName The EJB name.
   * @throws GeneratorException in the case of code-writer failure.
   */
  private void generateOneFile(final String providerName)
    throws GeneratorException {

    // The token table is shared with generateProvidersFile, so kClassName must be reset here for
    // each file before the template is printed.
    kTokens.putToken(Token.kClassName, providerName + "Factory");
    kTokens.putToken(Token.kProviderName, providerName);

    // The provider factory has no annotation of its own; the shared token may hold another's.
    kTokens.putToken(Token.kAnnotation, "");
    getOutput().println(kTemplateProviderFile);

    getOutput().doClose();

  }

  // ___________________________________________________________________________
  /**
   * Generates the Axis providers list file naming every provider factory.
   * @param providerNames The EJB names.
   * @throws GeneratorException in the case of code-writer failure.
   */
  private static void generateProvidersFile(final String [] providerNames)
  throws GeneratorException {

    // Axis discovers extra providers through this service file, which lists one factory class name
    // per line.
    final String providersFilePath =
      "/webservices/META-INF/services/org.apache.axis.deployment.wsdd.Provider";

    final CodeWriter writer =
      CodeWriter.newCodeWriter(providersFilePath,null);
    writer.setFileType("java");

    // This is a special case: tell the code-writer not to put the file in
    // the Java source directories and to place it relative to the root
    // parent directory instead.
    writer.setSuppressJavaDirectories(true);
    writer.setUseRootParentDir(true);

    // Output ejb-specific entries.

    writer.println("norvora.util.connectors.webservice.NorvoraEJBMethodProviderFactory");
    // These built-in factories are always listed first, even when providerNames is empty.
    writer.println("norvora.util.connectors.webservice.NorvoraMsgStyleEJBMethodProviderFactory");
    writer.println("norvora.util.connectors.webservice.NorvoraWorkflowMsgProviderFactory");

    for (int i = 0; i < providerNames.length; i++) {
      // For this file kClassName is the bare provider name; the template adds the Factory suffix
      // itself.
      kTokens.putToken(Token.kClassName, providerNames [i]);
      writer.println(kTemplateOneEntryInProvidersListFile);
    }

    writer.println();
    writer.doClose();
  }
}
