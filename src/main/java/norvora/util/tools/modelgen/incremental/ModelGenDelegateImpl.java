package norvora.util.tools.modelgen.incremental;

import norvora.util.tools.generator.ServerGenerator;

/**
 * A class which is responsible for generating the required code from the
 * model.
 *
 * This class is a wrapper for the existing model gen commands
 */
public class ModelGenDelegateImpl implements ModelGenDelegate {


  /**
   * Generates the model specific code
   */
  @Override
  public void generate(String codeOutputDir,
                        String maskedCodePackages,
                        String projectPackage,
                        String layer)  throws Exception {


    // These are command-line style arguments passed to ServerGenerator.main. Each "-cleanup" value
    // joins a subfolder name and the project output folder with ';'.
    String[] arguments =
    {
     "in-memory model",
     "-o",
     codeOutputDir,
     "-maskedcodepackagesfile",
     maskedCodePackages,
     "-g",
     "999",
     "-projectpackage",
     projectPackage,
     "-layer",
     layer,
     "-warningstoerrors",
     "-cleanup",
     "rules/rdo;" + codeOutputDir + "/" + projectPackage,
     "-cleanup",
     "intf;" + codeOutputDir + "/" + projectPackage,
     "-cleanup",
     "base;" + codeOutputDir + "/" + projectPackage,
     "-cleanup",
     "struct;" + codeOutputDir + "/" + projectPackage,
     "-cleanup",
     "fact;" + codeOutputDir + "/" + projectPackage,
     "-cleanup",
     "remote;" + codeOutputDir + "/" + projectPackage + ";;;EXAMINE",
     "-classhierarchy",
     "3",
    };

    ServerGenerator.main(arguments);
  }
}
