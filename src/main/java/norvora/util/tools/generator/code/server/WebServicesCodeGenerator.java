package norvora.util.tools.generator.code.server;

import norvora.util.tools.generator.code.CodeGenerator;
import norvora.util.tools.generator.code.CodeWriter;
import norvora.util.tools.generator.code.TokenTable;

import java.io.File;

/**
 * Abstract base class for Web Services Code Generators.
 */
public abstract class WebServicesCodeGenerator extends CodeGenerator {

  // __________________________________________________________________________

  /**
   * Constructor.
   *
   * @param c
   *                    Code Writer
   */
  WebServicesCodeGenerator(CodeWriter c) {

    super(c);
  }

  // ___________________________________________________________________________

  /**
   * Base directory for Web Services related content.
   */
  private final static String kWebServicesCodeDir =
    "/webservices/£APPNAMESLASHES£/";

  // ___________________________________________________________________________

  /**
   * Creates a CodeWriter for a file in the Web Services directory.
   *
   * @param extName
   *                    File name within the Web Services directory
   *
   * @return A code writer suitable for putting files in the 'webservices'
   *         directory.
   */
  static CodeWriter getCodeWriter(String extName) {

    TokenTable tokens = TokenTable.getInstance();

    // The APPNAMESLASHES token must already be in the shared table when this runs, because the
    // directory template is expanded here.
    String fileName = tokens.replaceToken(kWebServicesCodeDir) +
      File.separator + extName;

    CodeWriter output = CodeWriter.newCodeWriter(fileName, null);
    // Every writer created here gets both flags, so all web services files are placed by the same
    // rules regardless of extName.
    output.setSuppressJavaDirectories(true);
    output.setUseRootParentDir(true);

    return output;
  }

  // ___________________________________________________________________________

}
