/*
 * Gives nsinsert operations their own type with EntityBaseOperation behaviour. The nsinsert
 * stereotype is not among the names addStandardSignature matches, so an nsinsert operation
 * modelled without parameters gets no implied key or details parameter.
 */
package norvora.util.tools.generator.model.operation;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.OperationVisibility;
import norvora.util.tools.generator.model.UMLClass;

/**
 * The entity operation class for the non-standard insert operation (nsinsert).
 */
public class EntityNsInsert extends EntityBaseOperation {

  /**
   * All arguments pass unchanged to EntityBaseOperation; the class adds no options or state of its
   * own.
   */
  public EntityNsInsert(String name, String stereotype, String documentation,
      String returnType, OperationVisibility visibility, UMLClass parentClass,
      String annotation) throws GeneratorException {
    super(name, stereotype, documentation, returnType, visibility,
      parentClass, annotation);
  }
}
