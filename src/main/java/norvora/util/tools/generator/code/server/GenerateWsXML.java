package norvora.util.tools.generator.code.server;

import norvora.util.tools.generator.code.CodeWriter;
import norvora.util.tools.generator.code.Token;
import norvora.util.tools.generator.code.TokenTable;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.ext.UMLInterfaceClass;

/**
 * Abstract base class for generators of Web Services deployment descriptors.
 */
public abstract class GenerateWsXML extends WebServicesCodeGenerator {

  // ___________________________________________________________________________

  /**
   * The interface for which this generator operates.
   */
  private final UMLInterfaceClass kWebService;

  // ___________________________________________________________________________

  /**
   * For getting values from the current class tokens.
   */
  private final TokenTable kTokens;

  // ___________________________________________________________________________

  /**
   * The '<definitions>' template.
   */
  private String templateFileHeader;

  // ___________________________________________________________________________

  /**
   * The '</definitions>' template.
   */
  private String templateFileFooter = "</definitions>\n";

  // __________________________________________________________________________

  /**
   * Constructor.
   *
   * @param output
   *                    Code writer
   * @param webService
   *                    For the current web service we are generating code for.
   */
  GenerateWsXML(CodeWriter output, UMLInterfaceClass webService) {

    super(output);

    // This is the shared token table. The class name put below is therefore seen by every later
    // user of the table and is replaced by the next generator constructed.
    kTokens = TokenTable.getInstance();
    kWebService = webService;

    // Name of the service.
    kTokens.put(Token.kClassName, webService.getName());
  }

  // ___________________________________________________________________________

  /**
   * Generates the file: the header template, then the body, then the footer
   * template.
   * <p>
   * The header template should have been set before invoking this method.
   *
   * @throws GeneratorException
   *                              Generator exception
   *
   */
  void generate() throws GeneratorException {

    // generate file banner
    generateFileHeader();
    // generate file's body
    generateFileBody();
    // generate file's footer
    generateFileFooter();
  }

  // __________________________________________________________________________

  /**
   * write filefooter
   */
  private void generateFileFooter() {

    // The footer defaults to closing the definitions element. It only needs replacing when the
    // header opens some other root.
    getOutput().print(templateFileFooter);
  }

  // ___________________________________________________________________________

  /**
   * Implement the processing for this web service.
   *
   * @throws GeneratorException
   *                              Generator exception
   */
  protected abstract void generateFileBody() throws GeneratorException;

  // __________________________________________________________________________

  /**
   * Generate output file header.
   *
   */
  private void generateFileHeader() {

    // The header has no default. setTemplateFileHeader must be called before generate, or no valid
    // opening is written.
    getOutput().print(templateFileHeader);
  }

  // __________________________________________________________________________

  /**
   * Set up the file header.
   *
   * @param template
   *                    The template contents for the file header.
   */
  void setTemplateFileHeader(String template) {

    templateFileHeader = template;
  }

  // __________________________________________________________________________

  /**
   * Set up the file footer.
   *
   * @param template
   *                    The template contents for the file footer.
   */
  void setTemplateFileFooter(String template) {

    templateFileFooter = template;
  }

  // __________________________________________________________________________

  /**
   * Get the token table.
   *
   * @return kTokens
   */
  TokenTable getTokenTable() {

    return kTokens;
  }

  // __________________________________________________________________________

  /**
   * Get web service type.
   *
   * @return kWebService
   */
  UMLInterfaceClass getWebService() {

    return kWebService;
  }

}
