/*
 * Gives batchinsert operations their own type with all behaviour from EntityBaseOperation. For the
 * batchinsert stereotype, addStandardSignature adds only a details parameter when none is
 * modelled, with no key parameter and no return type.
 */
package norvora.util.tools.generator.model.operation;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.OperationVisibility;
import norvora.util.tools.generator.model.UMLClass;

/**
 * The entity operation class for the batch insert operation (batchinsert).
 */
public class EntityBatchInsert extends EntityBaseOperation {

  public EntityBatchInsert(String name, String stereotype, String documentation,
      String returnType, OperationVisibility visibility, UMLClass parentClass,
      String annotation) throws GeneratorException {
    super(name, stereotype, documentation, returnType, visibility,
      parentClass, annotation);
  }
}
