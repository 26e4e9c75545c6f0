package norvora.util.tools.generator;

import norvora.util.resources.Configuration;
import norvora.util.tools.generator.code.CommandParser;
import norvora.util.tools.generator.code.server.GenerateRemoteInterfaceBean;
import norvora.util.tools.generator.code.xml.GenerateDatabaseXML;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;

/**
 * This class controls the entire generation process.
 *
 */
public final class ServerGenerator extends Generator {

  /**
   * The command line option to disable named primary key constraints.
   */
  private static final String kOptionNoNamedPrimaryKeyConstraint =
    "nonamedprimarykeyconstraint";

  /**
   * The option for disabling validation on the return type and the parameter
   * type of client visible operations. In other words, the return type and
   * the parameter type of client visible operations can be a concrete type
   * e.g. string or a user defined data type.
   */
  private static final String kOptionNoValidationOnTypeOfClientVisibleOperation =
    "novalidationontypeofclientvisibleoperation";

  /**
   * The option for disabling validation on multiple assignments between a pair
   * of classes. In other words, a pair of classes can be involved in multiple
   * many to many/one to many/one to one assignments. For example, SystemUser
   * can be the resource and the responsible user for a case.
   */
  private static final String kOptionNoValidationOnMultipleAssignments =
    "novalidationonmultipleassignments";

  /**
   * The option to disable strict validations. In other words, only display the
   * messages for errors or potential errors.
   */
  private static final String kOptionNoStrictValidations =
    "nostrictvalidations";

  /**
   * The command line option to disable named foreign key constraints.
   */
  private static final String kOptionNoNamedForeignKeyConstraint =
    "nonamedforeignkeyconstraint";

  /**
   * The command line option to add a prefix to primary key constraints.
   */
  private static final String kOptionPrimaryKeyConstraintPrefix =
    "primarykeyconstraintprefix";

  /**
   * The command line option to add a prefix to primary key indexes.
   */
  private static final String kOptionPrimaryKeyIndexPrefix =
    "primarykeyindexprefix";

  /**
   * The command line option to suppress code generation. This is used to just
   * do model generation and not code generation.
   */
  private static final String kNoCodeGenOption = "nocodegen";

  /**
   * The command line option for the output mode. This is used to specify the
   * mode the generator will run in i.e. what sort of files to produce.
   */
  private static final String kOutputModeOption = "g";

  /**
   * The command line option for enabling facade generation.
   */
  private static final String kEnableFacadesOption = "enablefacadegen";

  /**
   * The command line option for enabling loader interfaces generation.
   */
  private static final String kEnableLoaderInterfacesOption = "enableloaderinterfaces";

  /**
   * The command line option for defining the name of package into which
   * generated code should reside.
   */
  private static final String kOptionLayer = "layer";

  /**
   * The command line option for disabling the deprecation report.
   */
  private static final String kOptionDisableDeprecationReport = "nodeprecationreport";

  /**
   * The command line option for enabling the deprecation of entity structs.
   */
  private static final String kOptionDeprecateEntityStructs = "deprecateentitystructs";

  /**
   * Only the static main method is used, so this private constructor prevents instances from being
   * created.
   */
  private ServerGenerator() { ; /* not called */};

  /**
   * Main program of the generator.
   *
   * @param arguments A list of command line arguments.
   *
   * @throws Exception This error is thrown to the caller.  It does not
   *                   need to be dealt with here as it will be dealt with
   *                   in the calling method.
   */
  public static void main(final String [] arguments) throws Exception {

    // The common options are defined before the server options, so the parser knows all of them
    // before the command line is parsed.
    final CommandParser cp = new CommandParser();
    defineCommonOptions(cp);
    defineServerOptions(cp);

    // A parse failure prints the help text and reports message 45020; execution stops here only if
    // that report throws.
    if (!cp.parseCommandLine(arguments)) {
      cp.printHelp();
      MsgFactory.msg(45020).report();
    }

    // Options must be applied before model generation, because the setters they call change static
    // validation and generation flags.
    try {
      // Validate command line options
      validateAndApplyCommandLineOptions(cp);

      // The main model generation is now handled in the Generator class
      doModelGeneration(cp);

      // But server/ejb specific code generation cam be done here.
      final int generatorMode = Integer.valueOf(cp.getOption(kOutputModeOption));
      // Model generation still runs when nocodegen is given; only phase 5 is skipped.
      if (!cp.optionIsPresent(kNoCodeGenOption)) {

        // Phase 5
        final Phase5CodeGen codeGenerator = new Phase5CodeGen();
        // The mode comes from the g option, which defaults to 999 so every output is produced; a
        // value that is not a number makes Integer.valueOf throw NumberFormatException.
        codeGenerator.generateCode(generatorMode);
      }
    } catch (GeneratorException e) {
      // The completion status is still shown when generation fails, and the error is then passed
      // on to the caller.
      displayCompletionStatus();
      throw e;
    }

    // Do the global level post generation phases
    doPostGeneration(cp);

    // If warningsAsErrors is on then throw an error if there are any warnings
    if (warningsTreatedAsErrors()) {
      // This runs after post generation, so warnings raised in any phase count toward treating
      // warnings as errors.
      MsgFactory.msg(45050).report();
    }

    // Display completion status
    displayCompletionStatus();
  }

  /**
   * Define the command line options for the server generator.
   *
   * @param cp Used to parse the command line options.
   */
  private static void defineServerOptions(final CommandParser cp) {

    // An empty default is used for flag options whose presence alone is what matters.
    cp.defineOption(kOptionNoNamedPrimaryKeyConstraint, "",
      "disable named primary key constraints");

    cp.defineOption(kOptionNoValidationOnTypeOfClientVisibleOperation, "",
    "disable validation on return type and parameter type of client visible operation");

    cp.defineOption(kOptionNoValidationOnMultipleAssignments, "",
    "disable validation on multiple assignments between a pair of classes");

    cp.defineOption(kOptionNoStrictValidations, "",
    "disable strict validations");

    cp.defineOption(kOptionNoNamedForeignKeyConstraint, "",
      "disable named foreign key constraints");

    // Prefix options default to "."; the prefix is applied only when the option is actually
    // present on the command line.
    cp.defineOption(kOptionPrimaryKeyConstraintPrefix, ".",
                 "<prefix> specify prefix for primary key constraint name");

    cp.defineOption(kOptionPrimaryKeyIndexPrefix, ".",
        "<prefix> specify prefix for primary key index name (DB2 only)");

    cp.defineOption(kOutputModeOption, "999",
      "<nnn> specify which output files to produce");

    cp.defineOption(kNoCodeGenOption, "",
      "Suppress code generation. (Do model generation only.)");

    cp.defineOption(kEnableFacadesOption, "", "Enable facade EJB generation.");

    cp.defineOption(kEnableLoaderInterfacesOption, "", "Enable loader interfaces generation.");

    // The layer option defaults to a NUL character, and that value is passed on to setLayerName as
    // given.
    cp.defineOption(kOptionLayer, "\0", "Named code package for the " +
        "current layer.");

    cp.defineOption(kOptionDisableDeprecationReport, "", "Disable deprecation report.");
    cp.defineOption(kOptionDeprecateEntityStructs, "", "Enable deprecation of entity structs.");
  }

  /**
   * Validates and applies the command line options to the model.
   *
   * @param cp Used to parse the command line options.
   */
  private static void validateAndApplyCommandLineOptions(
    final CommandParser cp) {

    // Apply the named primary key constraint option
    GenerateDatabaseXML.setUseNamedPrimaryKeyConstraints
      (!cp.optionIsPresent(kOptionNoNamedPrimaryKeyConstraint));

    // Named constraints are on by default; giving the "no" option turns them off.
    GenerateDatabaseXML.setUseNamedForeignKeyConstraints
      (!cp.optionIsPresent(kOptionNoNamedForeignKeyConstraint));

    if (cp.optionIsPresent(kOptionPrimaryKeyConstraintPrefix)) {
      GenerateDatabaseXML.setStPrimaryKeyConstraintNamePrefix
        (cp.getOption(kOptionPrimaryKeyConstraintPrefix));
    }

    // This is set only when the option is present, so the setter always receives true.
    if (cp.optionIsPresent(kOptionNoValidationOnTypeOfClientVisibleOperation)) {
    Phase4ModelGen.setStDisableValidationOnTypeClientVisibleOper(
        cp.optionIsPresent(kOptionNoValidationOnTypeOfClientVisibleOperation));
    }

    if (cp.optionIsPresent(kOptionNoValidationOnMultipleAssignments)) {
      Phase4ModelGen.setStDisableValidationOnMultipleAssignments(true);
    }

    if (cp.optionIsPresent(kOptionNoStrictValidations)) {
      Phase4ModelGen.setEnableStrictValidations(false);
    }

    // The deprecation report is on only when the option is absent and the configuration property,
    // which defaults to true, is also true.
    Phase4ModelGen.setStReportDeprecation(
      !cp.optionIsPresent(kOptionDisableDeprecationReport) &&
      Configuration.getBooleanProperty(
        "norvora.deprecation.reporting", true)
    );
    // Struct deprecation is on if either the option or the property, which defaults to true, is
    // set; so it is on unless the property is explicitly false.
    Phase4ModelGen.setStDeprecateEntityStructs(
      cp.optionIsPresent(kOptionDeprecateEntityStructs) ||
      Configuration.getBooleanProperty(
        "norvora.entity.struct.deprecation", true)
    );

    if (cp.optionIsPresent(kOptionPrimaryKeyIndexPrefix)) {
      GenerateDatabaseXML.setStPrimaryKeyIndexNamePrefix
      (cp.getOption(kOptionPrimaryKeyIndexPrefix));
    }

    GenerateRemoteInterfaceBean.setEnableFacadeGeneration(
        cp.optionIsPresent(kEnableFacadesOption));

    // This must be set before phase 5, because generateCode reads the flag to decide whether to
    // call the loader interface step.
    Phase5CodeGen.setGenerateLoaderInterfaces(
        cp.optionIsPresent(kEnableLoaderInterfacesOption));

    // The value is passed on unconditionally, including the default when no layer is given.
    Phase5CodeGen.setLayerName(
        cp.getOption(kOptionLayer));
  }

} // ServerGenerator.java
