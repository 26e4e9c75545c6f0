package norvora.util.tools.modelgen.incremental;

/**
 * This interface defines methods which are invoked to generate the model
 * specific code.

 */
public interface ModelGenDelegate {

  /**
   * Methods which are responsible for generating the model specific code
   */
  public void generate(String outputCodeDir, String maskedCodePackages,
    String projectPackage, String layer) throws Exception;

}
