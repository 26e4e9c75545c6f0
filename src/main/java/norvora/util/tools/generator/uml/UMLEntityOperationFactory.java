/*
 * Builds the model object for one operation of an entity class and picks its type by stereotype.
 * The two special insert kinds and a fixed set of data access kinds each get their own operation
 * type, and anything else becomes a plain operation. Each object is stored as the factory's UML
 * target and then read back from it for the return value.
 */
package norvora.util.tools.generator.uml;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.OperationVisibility;
import norvora.util.tools.generator.model.operation.EntityBaseOperation;
import norvora.util.tools.generator.model.operation.EntityBatchInsert;
import norvora.util.tools.generator.model.operation.EntityNsInsert;
import norvora.util.tools.generator.model.operation.UMLOperationExt;

import java.util.Arrays;
import java.util.List;

/**
 * Creates the operations of the entity classes: the data access operations
 * by their stereotype.
 */
class UMLEntityOperationFactory extends UMLOperationFactory {

  /** The data access stereotypes. */
  private static final List<String> kDataAccessStereotypes = Arrays.asList(
    "insert", "batchmodify", "read", "nsread", "nkread", "modify",
    "nkmodify", "nsmodify", "remove", "nkremove", "nsremove", "readmulti",
    "nsreadmulti", "nkreadmulti", "nsmulti", "ns");

  @Override
  UMLOperationExt instantiateOperation(String name, String stereotype,
    String type, String documentation, OperationVisibility visibility,
    String annotation) throws GeneratorException {
    // Stereotypes are matched case sensitively, so "NSInsert" does not match here; it falls
    // through to the final branch and is reported there.
    if (stereotype.equals("nsinsert")) {
      setUmlTarget(new EntityNsInsert(name, stereotype, documentation, type,
        visibility, getParentClass(), annotation));
    } else if (stereotype.equals("batchinsert")) {
      setUmlTarget(new EntityBatchInsert(name, stereotype, documentation,
        type, visibility, getParentClass(), annotation));
    } else if (kDataAccessStereotypes.contains(stereotype)) {
      // Every stereotype in the list, for example "readmulti" or "nkremove", gives the same
      // EntityBaseOperation type, which keeps the stereotype as given.
      setUmlTarget(new EntityBaseOperation(name, stereotype, documentation,
        type, visibility, getParentClass(), annotation));
    } else {
      // An empty stereotype marks an ordinary operation and goes unreported. Any other unknown
      // one, such as "update", is reported with message 20060, giving the operation, class and
      // stereotype.
      if (stereotype.length() > 0) {
        MsgFactory.msg(20060).arg(name).arg(getParentClass().getName())
          .arg(stereotype).report();
      }
      // The unknown stereotype is not kept: the plain operation is given an empty one.
      setUmlTarget(new UMLOperationExt(name, "", documentation, type,
        visibility, getParentClass(), annotation));
    }
    return (UMLOperationExt) getUmlTarget();
  }
}
