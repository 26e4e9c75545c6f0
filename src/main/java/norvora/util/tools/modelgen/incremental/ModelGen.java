package norvora.util.tools.modelgen.incremental;

import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * This class provides the entry point into the MODELGEN tool.
 * The generate method should be called to perform the code generation.
 *
 */
public class ModelGen {

  /**
   * Code package directory relative to the output directory.
   */
  private static final String kProjCodeGen = "build/svr/gen"; //$NON-NLS-1$

  /**
   * File listing the masked code packages within the project.
   */
  private static final String kProjMaskedPackages =
    "model/MaskedCodePackages.txt"; //$NON-NLS-1$

  /**
   * Code generation package.
   */
  private static final String kGenToolsClassPrefix =
    "norvora.util.tools.generator"; //$NON-NLS-1$

  /**
   * The project directory of the last generation.
   */
  private File fProjDir;

  /**
   * Public constructor.
   * Creates a new instance of the ModelGen object.
   */
  public ModelGen()
  {
    // no state
  }

  /**
   * @param projDir
   * @param projectPackage
   * @param layer
   *
   * @throws Exception
   */
  public void generate(String projDir, String projectPackage, String layer)
    throws Exception {

    // This is kept in a field, so the most recent project directory outlives the call.
    fProjDir = new File(projDir);
    final File fCodeOutputDir = new File(fProjDir, kProjCodeGen);
    File fMaskedCodePackages = new File(fProjDir, kProjMaskedPackages);

    // The generator classes are loaded through a "special case"
    // classloader so that each generation uses its own copies of them
    // rather than those of the normal classloader.
    CustomClassLoader cl =
      AccessController.doPrivileged(new PrivilegedAction<CustomClassLoader>() {
        @Override
        public CustomClassLoader run() {
          return new CustomClassLoader(kGenToolsClassPrefix);
        }
      });

    // The delegate is loaded through the custom loader directly rather than through loadClass. Its
    // name is outside the generator prefix, so loadClass would hand it to the normal loader.
    // Loading it this way means its references to generator classes resolve to this loader's fresh
    // copies.
    Class<?> customClass = cl.customLoadClass(ModelGenDelegateImpl.class.getName());
    // The cast works because the ModelGenDelegate interface is still resolved by the normal loader
    // and shared between the two sides.
    ModelGenDelegate gen = (ModelGenDelegate)customClass.newInstance();

    gen.generate(fCodeOutputDir.getPath(), fMaskedCodePackages.getPath(),
      projectPackage, layer);
  }
}
