package norvora.util.tools.generator.code.server;

import norvora.util.tools.generator.code.CodeGenerator;
import norvora.util.tools.generator.code.CodeWriter;
import norvora.util.tools.generator.code.CodeWriterTools;
import norvora.util.tools.generator.code.Token;
import norvora.util.tools.generator.code.TokenTable;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.UMLOperation;
import norvora.util.tools.generator.model.ext.UMLEntityClass;
import norvora.util.tools.generator.model.ext.UMLInterfaceClass;
import norvora.util.tools.generator.model.ext.UMLModelExt;
import norvora.util.tools.generator.model.operation.OperationSignatureEJB;
import norvora.util.tools.generator.model.operation.UMLOperationExt;

import java.io.File;

/**
 * Generates the implementation skeletons (package <code>impl</code>) of class
 * hierarchy 1: for each process, and each entity with handcrafted operations,
 * a class extending the generated base class with one method per operation
 * that the generated code does not implement. The developer fills in the
 * bodies.
 *
 * @see norvora.util.tools.generator.code.CodeGenerator
 */
public final class GenerateSkeletonImplementation extends CodeGenerator {

  /**
   * This template takes tokens APPNAME, SUBPACKAGE and COPYRIGHT.
   */
  private static final String kTemplateFileHeader =
    "package \u00a3APPNAME\u00a3\u00a3SUBPACKAGE\u00a3.impl;\n\n"
      + "\u00a3COPYRIGHT\u00a3\n";

  /**
   * This template takes tokens CPPCLASSCOMMENTS, DEPRECATED, ANNOTATION,
   * CLASSNAME, APPNAME and SUBPACKAGE.
   */
  private static final String kTemplateBeginClass =
    "\u00a3CPPCLASSCOMMENTS\u00a3\u00a3DEPRECATED\u00a3\u00a3ANNOTATION\u00a3"
      + "public class \u00a3CLASSNAME\u00a3\n"
      + "  extends \u00a3APPNAME\u00a3.\u00a3SUBPACKAGE\u00a3base.\u00a3CLASSNAME\u00a3 {\n\n"
      + "  /** Constructor for use by the factory only. */\n"
      + "  protected \u00a3CLASSNAME\u00a3() {\n" + "    super();\n" + "  }\n";

  /**
   * One skeleton method; takes CPPATTRIBUTECOMMENTS, DEPRECATED, ANNOTATION
   * and OPERATIONSIGNATURE.
   */
  private static final String kTemplateMethod =
    "\n\u00a3CPPATTRIBUTECOMMENTS\u00a3\u00a3DEPRECATED\u00a3\u00a3ANNOTATION\u00a3"
      + "  \u00a3OPERATIONSIGNATURE\u00a3 {\n"
      + "    // TODO: implement this operation.\n"
      + "    throw new norvora.util.exception.UnimplementedException();\n"
      + "  }";

  /** Token table for storing generator tokens. */
  private static final TokenTable kTokens = TokenTable.getInstance();

  /**
   * Constructor.
   *
   * @param output
   *          Output code writer.
   */
  private GenerateSkeletonImplementation(final CodeWriter output) {

    super(output);
  }

  /**
   * Generates the skeletons of all processes and of the entities with
   * handcrafted operations.
   *
   * @throws GeneratorException
   *           Thrown if generator fails.
   */
  public static void generateAllFiles() throws GeneratorException {

    // Web service connectors get no skeleton, because their factory extends the base class
    // directly.
    processArrayOfClasses(UMLModelExt.getDefaultModel().getSortedProcesses());
    processArrayOfClasses(UMLModelExt.getDefaultModel().getSortedEntities());
  }

  /**
   * Writes one skeleton for each class of the array that needs one.
   *
   * @param inputArray
   *          The classes.
   *
   * @throws GeneratorException
   *           Thrown if generator fails.
   */
  private static void processArrayOfClasses(final UMLInterfaceClass[] inputArray)
    throws GeneratorException {

    for (UMLInterfaceClass currentClass : inputArray) {
      // The factory of an entity without handcrafted operations extends the
      // base class, so such an entity needs no implementation class.
      if (currentClass instanceof UMLEntityClass
        && !((UMLEntityClass) currentClass).isHasHandcraftedOperations()) {
        continue;
      }
      String fileName = File.separator
        + CodeWriterTools.getSubpackageName(currentClass, File.separator, false)
        + "impl" + File.separator + currentClass.getName() + ".java";
      CodeWriter output = CodeWriter.newCodeWriter(fileName,
        currentClass.getComponent());

      // A new generator is made per class, and its writer is closed before the next class is
      // written.
      new GenerateSkeletonImplementation(output).generate(currentClass);
      output.doClose();
    }
  }

  /**
   * Writes the skeleton of one class.
   *
   * @param currentClass
   *          The class.
   *
   * @throws GeneratorException
   *           Thrown if generator fails.
   */
  private void generate(final UMLInterfaceClass currentClass)
    throws GeneratorException {

    GenerateBizInterface.generateFile(getOutput(), currentClass, kTemplateFileHeader, () -> {
      getOutput().println(kTemplateBeginClass);

      // Only declared operations are written. Inherited ones come from the superclass
      // implementation, which the base class extends.
      for (UMLOperation operation : currentClass.getDeclaredOperations()) {
        // Operations whose SQL code is generated need no skeleton.
        if (GenerateDataaccessEntity.isDataAccessOperation(currentClass,
          operation)) {
          continue;
        }
        // The operation's tokens are set before the signature token and before the template is
        // printed.
        GenerateBizInterface.setOperationTokens(operation);
        // The cast requires every operation of the model to be a UMLOperationExt; any other type
        // throws ClassCastException.
        kTokens.putToken(Token.kOperationSignature, OperationSignatureEJB
          .getSignatureForSkeletonImplementation((UMLOperationExt) operation));
        // Every method throws UnimplementedException until the developer fills it in, so the new
        // class compiles at once.
        getOutput().println(kTemplateMethod);
      }
      getOutput().println("}");
    });
  }
}
