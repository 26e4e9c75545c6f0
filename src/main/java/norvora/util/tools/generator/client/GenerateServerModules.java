package norvora.util.tools.generator.client;

import norvora.util.tools.generator.code.CodeGenerator;
import norvora.util.tools.generator.code.CodeWriter;
import norvora.util.tools.generator.model.UMLClass;
import norvora.util.tools.generator.model.UMLModule;

import java.util.Vector;

/**
 * Collects the interface classes that the server modules make available to
 * the client, for the client generators.
 */
public class GenerateServerModules extends CodeGenerator {

  /** The classes assigned to the modules collected, each once. */
  private final Vector<UMLClass> interfacesVector = new Vector<UMLClass>();

  /**
   * Constructor.
   *
   * @param output The code writer, or null.
   */
  public GenerateServerModules(CodeWriter output) {
    // The output may be null for collectors that write no file.
    super(output);
  }

  /**
   * Adds the classes assigned to the module to the interfaces collected, if
   * not yet there.
   *
   * @param module The server module.
   */
  public void collectDependenciesForOneModule(UMLModule module) {
    for (UMLClass assignedClass : module.getAssignedClasses()) {
      // contains uses equals and scans the vector. A class assigned to several modules is kept
      // once, at its first position.
      if (!interfacesVector.contains(assignedClass)) {
        interfacesVector.add(assignedClass);
      }
    }
  }

  /**
   * @return The interface classes collected so far, in the order found.
   */
  public Vector<UMLClass> getInterfacesVector() {
    // Returns the live vector, so later collections show up in it.
    return interfacesVector;
  }
}
