package norvora.util.tools.generator.code.server;

import norvora.util.tools.generator.code.CodeWriter;
import norvora.util.tools.generator.code.CodeWriterTools;
import norvora.util.tools.generator.code.Token;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.UMLOperation;
import norvora.util.tools.generator.model.ext.UMLInterfaceClass;

import java.io.File;

/**
 * Generator of the facade session beans (<code>remote/&lt;C&gt;Bean.java</code>):
 * a stateless session bean implementing the remote interface written by
 * {@link GenerateRemoteInterface}, which hands each public operation on to a
 * new instance from the factory of the class.
 */
public final class GenerateRemoteInterfaceBean extends GenerateRemoteClass {

  /** Whether a facade is generated for every class, option -enablefacadegen. */
  private static boolean stEnableFacadeGeneration;

  /**
   * One facade method; takes RETURNTYPE, OPNAME, ARGLIST, RETN, APPNAME,
   * SUBPACKAGE, CLASSNAME and ARGNAMELIST.
   */
  private static final String kTemplateClassMethod = "\n  public "
    + "\u00a3RETURNTYPE\u00a3 \u00a3OPNAME\u00a3(\u00a3ARGLIST\u00a3)\n"
    + "    throws norvora.util.exception.AppException,\n"
    + "      norvora.util.exception.SvrRemoteException {\n\n"
    + "    \u00a3RETN\u00a3\u00a3APPNAME\u00a3.\u00a3SUBPACKAGE\u00a3fact.\u00a3CLASSNAME\u00a3Factory"
    + ".newInstance().\u00a3OPNAME\u00a3(\u00a3ARGNAMELIST\u00a3);\n" + "  }";

  /**
   * One method of a message style (xml_document) class, with the signature of
   * its remote interface; the document is not handed on, as the business
   * operation takes the modelled parameters. Takes OPNAME.
   */
  private static final String kTemplateMsgStyleMethod = "\n  public "
    + "org.w3c.dom.Document \u00a3OPNAME\u00a3(org.w3c.dom.Document xmlMessage)\n"
    + "    throws norvora.util.exception.AppException,\n"
    + "      norvora.util.exception.SvrRemoteException {\n\n"
    + "    throw new norvora.util.exception.UnimplementedException();\n" + "  }";

  /**
   * Constructor.
   *
   * @param output
   *          CodeWriter to generate source file.
   * @param interfaceClass
   *          the interface class associated with this instance
   */
  private GenerateRemoteInterfaceBean(CodeWriter output,
    UMLInterfaceClass interfaceClass) {
    super(output, interfaceClass);
    setTemplateFileHeader("package \u00a3APPNAME\u00a3\u00a3SUBPACKAGE\u00a3.remote;\n\n"
      + "\u00a3COPYRIGHT\u00a3\n\n");
    setTemplateClassHeader("/**\n"
      + " * Facade session bean of {@link \u00a3CLASSNAME\u00a3}.\n" + " */\n"
      + "\u00a3ANNOTATION\u00a3@javax.ejb.Stateless(name = \"\u00a3CLASSNAME\u00a3\")\n"
      + "@javax.ejb.Remote(\u00a3CLASSNAME\u00a3.class)\n"
      + "@SuppressWarnings(\"all\")\n"
      + "public class \u00a3CLASSNAME\u00a3Bean extends \u00a3EXTENDCLASS\u00a3\n"
      + "  implements \u00a3CLASSNAME\u00a3 {\n");
    // The interface case gets the same superclass as the plain case, so every facade bean extends
    // NorvoraFacade.
    setTemplateExtendsObject("norvora.util.internal.NorvoraFacade");
    setTemplateExtendsInterface(getTemplateExtendsObject());
  }

  /**
   * Writes one delegating method per public operation, own and inherited.
   */
  @Override
  void generateClassBody() {
    UMLInterfaceClass currentClass = getUserDrivenBusinessObject();

    // The operations are taken distinct, so an operation that is both inherited and redeclared
    // gives one method rather than a duplicate that would not compile.
    for (UMLOperation operation : currentClass
      .getOwnAndInheritedOperationsDistinct()) {
      if (operation.isPublic()) {
        GenerateBizInterface.setOperationTokens(operation);
        // The factory call already returns the declared type, so no cast is needed here, unlike
        // the web service call of a connector.
        getTokens().putToken(Token.kReturn, operation.isVoid() ? "" : "return ");
        // CLASSNAME and SUBPACKAGE are those of the current class, even for an inherited
        // operation. The call therefore goes through this class's factory.
        getTokens().putToken(Token.kClassName, currentClass.getName());
        getTokens().putToken(Token.kSubPackage,
          CodeWriterTools.getSubpackageName(currentClass, ".", false));
        // A message style class gets a stub that throws for every operation, whatever its
        // parameters.
        getOutput().println(currentClass.getOptionXMLDocument() ? kTemplateMsgStyleMethod
          : kTemplateClassMethod);
      }
    }
  }

  /**
   * Writes the facade bean of each user driven business object for which
   * facade generation is enabled.
   *
   * @throws GeneratorException
   *           Thrown if generator fails.
   */
  public static void generateAllFiles() throws GeneratorException {

    // This must precede the loop, which reads the collected list.
    GenerateRemoteClass.collectUserDrivenBusinessObjects();

    for (int i = 0; i < getUserDrivenBusinessObjects().size(); i++) {
      UMLInterfaceClass currentClass =
        (UMLInterfaceClass) getUserDrivenBusinessObjects().elementAt(i);

      // Either the global option or the class's own option enables the bean. The global option
      // cannot switch a class off.
      if (stEnableFacadeGeneration || currentClass.getOptionGenerateFacadeBean()) {
        String fileName = File.separator
          + CodeWriterTools.getSubpackageName(currentClass, File.separator, false)
          + "remote" + File.separator + currentClass.getName() + "Bean.java";
        // No component is passed, unlike the base and skeleton writers.
        CodeWriter output = CodeWriter.newCodeWriter(fileName, null);

        new GenerateRemoteInterfaceBean(output, currentClass).generate();
        output.doClose();
      }
    }
  }

  /**
   * @param enable
   *          true to generate a facade for every class (option
   *          -enablefacadegen).
   */
  public static void setEnableFacadeGeneration(boolean enable) {
    stEnableFacadeGeneration = enable;
  }

  /**
   * @return true if a facade is generated for every class.
   */
  public static boolean isEnableFacadeGeneration() {
    return stEnableFacadeGeneration;
  }
}
