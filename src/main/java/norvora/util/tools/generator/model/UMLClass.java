package norvora.util.tools.generator.model;

import norvora.util.tools.generator.Phase4ModelGen;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.ext.UMLInterfaceClass;
import norvora.util.tools.generator.model.ext.UMLModelExt;
import norvora.util.tools.generator.model.operation.EntityBaseOperation;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.Vector;

/**
  <p>
  This is a generic class object which is used to model classes
  that are represented in the application model, holding their
  attributes, operations, associations, inheritance relations,
  dependencies and subclasses.
  </p>
 */

public class UMLClass extends UMLDeprecatable {
  /**
   * This default is copied into each instance when it is built; it has no setter here, so it stays
   * empty.
   */
  private static String stDefaultOptionCodePackage = "";
  /**
  * The attributes of this class, each an instance of UMLAttribute.
  */
  private final Vector<UMLAttribute> attributes = new Vector<UMLAttribute>();
  /**
  * Each entry here represents an operation on this class.
  */
  private final Vector<UMLDeprecatable> operations =
    new Vector<UMLDeprecatable>();
  /**
  * Vector of UMLAssociations.
  */
  private final Vector<UMLAssociation> associations =
    new Vector<UMLAssociation>();
  /**
  * Vector of UMLInheritRelations.
  */
  private final Vector<UMLInheritRelation> inheritRelations =
    new Vector<UMLInheritRelation>();

  /**
   * Each entry here represents a class that inherits from/implements this class.
   */
  private final Vector<UMLClass> subclasses = new Vector<UMLClass>();

  /**
   * Filled in together with the supplier's dependants list in addDependency, so the two sides of a
   * dependency stay consistent.
   */
  private final Vector<UMLDependency> dependencies =
    new Vector<UMLDependency>();
  private final Vector<UMLClass> dependants =
    new Vector<UMLClass>();
  private UMLPackage parentPackage;
  private String optionCodePackage = UMLClass.stDefaultOptionCodePackage;
  private String fullName;
  // The attribute indicates if an entity class is unmasked due
  // to relationships
  private boolean isUnmaskedDueToRelationships;

  public UMLClass(
      String name,
      String stereotype,
      String documentation,
      boolean isGenerated,
      String qualifiedName,
      String component,
      String annotation)
  throws GeneratorException {
    super(name, stereotype, documentation, annotation);
    setQualifiedName(qualifiedName);
    setComponent(component);
    // The qualified name must be set before this call because the deprecation message uses it.
    warnInvalidDeprecation(documentation);
    setGenerated(isGenerated);
  }
  /**
  * Logs a message if a class is deprecated.
  *
  * @param classDoc The class documentation string.
  *
  * @throws GeneratorException Indicates an error occured during reporting.
  */
  protected void warnInvalidDeprecation(String classDoc)
  throws GeneratorException {
    if (!Phase4ModelGen.getStReportDeprecation()) {
      return;
    }
    // if the class is deprecated
    if (classDoc != null
      && classDoc.toLowerCase().indexOf("@deprecated") != -1) {
      MsgFactory.msg(21390)
                .arg(getQualifiedName())
                .report();
    }
  }
  /**
  * Adds an association unless it is null or already present.
  *
  * @param   assoc
  */
  public void addAssociation(UMLAssociation assoc)
    throws GeneratorException {
    if( assoc == null )
    {
      return;
    }
    // Matching uses equals, so an association added twice is stored only once.
    if( associations.indexOf( assoc ) == -1 )
    {
      associations.add( assoc );
    }
  }
  /**
  *
  *
  * @param   attribute
  */
  public void addAttribute(UMLAttribute attribute)
    throws GeneratorException {
    attributes.add( attribute );
  }
  /**
  * Removes the attribute with the given name.
  *
  * @param attributeName
  */
  public void removeAttributeByName(String attributeName) {
    UMLAttribute targetAttribute = getAttributeByName( attributeName );
    // If no attribute matches, null is passed to remove and nothing changes.
    attributes.remove( targetAttribute );
  }
  /**
  * Removes the operation with the given name, along with its subsidiaries.
  *
  * @param operationName
  */
  public void removeOperationByName(String operationName) {
    UMLOperation targetOperation = getOperationByName( operationName );
    // If no operation matches, nothing is removed.
    if( targetOperation != null ) {
      removeOperationAndItsSubsidiaries( targetOperation );
    }
  }
  /**
  * Removes an operation, plus all operations that are based on this operation
  * (i.e. those flagged as providing 'supplementary logic' for this operation,
  * which will be EntityBaseOperations)
  *
  * @param op The operation to remove.
  */
  private void removeOperationAndItsSubsidiaries(UMLOperation op) {
    // remove from the end of the vector to avoid issues with having to
    // adjust an index after a removal
    int operationsSize = operations.size() - 1;
    // The loop runs backwards because the recursive call can remove elements, and indexes below i
    // stay valid after a removal nearer the end.
    for (int i = operationsSize; i >= 0; i--) {
      // Every entry must be a UMLOperation even though the vector is typed as UMLDeprecatable;
      // anything else throws ClassCastException.
      UMLOperation currentOp = (UMLOperation) operations.get(i);
      if (currentOp instanceof EntityBaseOperation) {
        EntityBaseOperation entityOp = (EntityBaseOperation) currentOp;
        EntityBaseOperation sourceOp = entityOp.getSourceOperation();
        if (sourceOp == op) {
          // flagged as subsidiary of the operation being
          // removed, so remove it too
          removeOperationAndItsSubsidiaries(entityOp);
        }
      }
    }
    operations.remove(op);
  }
  /**
  * Adds a dependency and registers this class as a dependant of its
  * supplier class.
  *
  * @param   dependency
  */
  public void addDependency(UMLDependency dependency) {
    dependencies.add( dependency );
    if( dependency.getSupplierClass() != null ) {
      // This updates the supplier's list directly, so the supplier side is kept only when the
      // supplier class is already resolved.
      dependency.getSupplierClass().dependants.add( this );
    }
  }
  /**
  *
  *
  * @param   rel
  */
  public void addInheritRelation(UMLInheritRelation rel)
    throws GeneratorException {
    inheritRelations.add(rel);
  }
  /**
  *
  *
  * @param   operation
  */
  public void addOperation(UMLOperation operation)
    throws GeneratorException {
    operations.add(operation);
  }
  /**
  *
  *
  * @param   object
  */
  public void addSubclass(UMLClass object) {
    subclasses.add( object );
  }
  /**
  *
  *
  * @param   index
  *
  * @return to-some-assoc
  */
  public UMLAssociation getAssociation(int index) {
    return associations.get(index);
  }
  /**
  * @return  associations
  */
  public Vector<UMLAssociation> getAssociations() {
    return associations;
  }
  /**
  * @return  agregateAssociations
  */
  public UMLAssociation[] getAggregateAssociations() {
    int numberOfCandidates = associations.size();
    ArrayList<UMLAssociation> resultList =
      new ArrayList<UMLAssociation>( numberOfCandidates );
    for( int i = 0; i < numberOfCandidates; i++ ) {
      UMLAssociation currentAssociation = associations.get(i);
      UMLAssociationRole thisRole =
        currentAssociation.getCorrespondingRole(this);
      // getCorrespondingRole must return a role for this class on every stored association; a null
      // role would throw here.
      if( thisRole.isAggregate() ) {
        resultList.add( currentAssociation );
      }
    }
    UMLAssociation[] result = new UMLAssociation[resultList.size()];
    resultList.toArray( result );
    return result;
  }
  /**
  *
  *
  * @param   index
  *
  * @return to-some-attribute
  */
  public UMLAttribute getAttribute(int index) {
    return attributes.get(index);
  }
  /**
  * Conveniance method to extract a specific attribute.
  *
  * @param attributeName
  * @return the attribute
  */
  public UMLAttribute getAttributeByName(
    String attributeName) {
    for( int i = 0; i < attributes.size(); i++) {
      UMLAttribute attr = attributes.get(i);
      if( attr.getName().equals( attributeName ) ) {
        return attr;
      }
    }
    return null;
  }
  /**
  * @return  attributes
  */
  public Vector<UMLAttribute> getAttributes() {
    return attributes;
  }
  /**
  * @return dependants
  */
  public Vector<UMLClass> getDependants() {
    return dependants;
  }
  /**
  * @return  dependencies
  */
  public Vector<UMLDependency> getDependencies() {
    return dependencies;
  }
  /**
  *
  *
  * @param   index
  *
  * @return to-some-dependency
  */
  public UMLDependency getDependency(int index) {
    return dependencies.get(index);
  }
  /**
  *
  *
  * @param   index
  *
  * @return inheritRelation
  */
  public UMLInheritRelation getInheritRelation(int index) {
    return inheritRelations.get(index);
  }
  /**
  *
  * @return inheritRelations
  */
  public Vector<UMLInheritRelation> getInheritRelations() {
    return inheritRelations;
  }
  /**
  *
  *
  * @param   index
  *
  * @return to-some-operation
  */
  public UMLOperation getOperation(int index) {
    return (UMLOperation) operations.get(index);
  }
  /**
   * Conveniance method to extract a specific operation;
   *
   * @param operationName the operation name
   * @return the operation
   */
  public UMLOperation getOperationByName(String operationName) {
    for( int i = 0; i < operations.size(); i++) {
      UMLOperation oper = (UMLOperation) operations.get(i);
      if( oper.getName().equals( operationName ) ) {
        return oper;
      }
    }
    return null;
  }

  /**
   * @return operations
   */
  public Vector<UMLDeprecatable> getOperations() {
    return operations;
  }

  /**
  *
  * @return an array containing the operations declared on this class,
  *   converted to be of type UMLOperation.
  */
  public UMLOperation[] getDeclaredOperations() {
    UMLOperation[] resultArray = new UMLOperation[operations.size()];
    operations.toArray(resultArray);
    return resultArray;
  }

  /**
  *
  * @return an array containing the distinct operations declared/available on this class,
  *   based on this class or its superclasses. Where several classes in
  *   the hierarchy have an operation of the same name, only the one nearest
  *   to this class is included.
  */
  public UMLOperation[] getOwnAndInheritedOperationsDistinct() {
    TreeMap<String, UMLOperation> resultsMap =
      new TreeMap<String, UMLOperation>();
    // This class's own operations go in first, so they win over inherited operations with the same
    // name; the TreeMap returns the result sorted by name, not in declaration order.
    addOperationsToTreeMap(resultsMap, getOperations());
    try {
      UMLClass superClass = getSuperclass();
      while (superClass != null) {
        addOperationsToTreeMap(resultsMap, superClass.getOperations());
        superClass = superClass.getSuperclass();
      }
    } catch (GeneratorException e) {
      // print the trace and carry on with the operations gathered so far
      e.printStackTrace();
    }
    UMLOperation[] resultArray = new UMLOperation[resultsMap.size()];
    resultsMap.values().toArray(resultArray);
    return resultArray;
  }

  /**
  *
  * Adds a collection of operations to a map if they do not already exist
  * in the map based on the operation name.
  * @param  targetMap The map being added too.
  * @param  operationsVector The collection of operations to add.
  */
  private void addOperationsToTreeMap(TreeMap<String, UMLOperation> targetMap, Vector<UMLDeprecatable> operationsVector) {
    for (int i = 0; i < operationsVector.size(); i++) {
      UMLOperation currentOp = (UMLOperation) operationsVector.get(i);
      String operationKey = currentOp.getName();
      if (!targetMap.containsKey(operationKey)) {
        targetMap.put(operationKey, currentOp);
      }
    }
  }

  /**
  * @return  parentPackage
  */
  public UMLPackage getParentPackage() {
    return parentPackage;
  }
  /**
  * @param   index
  * @return  subclass
  */
  public UMLClass getSubclass(int index) {
    return subclasses.get(index);
  }
  /**
  * @return  subclasses
  */
  public Vector<UMLClass> getSubclasses() {
    return subclasses;
  }

  /**
  *
  *
  * @param   assoc
  */
  public void removeAssociation(UMLAssociation assoc) {
    // The associations list is final and never null; the contains check only avoids an unneeded
    // remove.
    if( associations != null && assoc != null && associations.contains( assoc ) ) {
      associations.remove( assoc );
    }
  }
  /**
  *
  *
  * @param   parent
  */
  public void setParentPackage(UMLPackage parent) {
    parentPackage = parent;
  }

  /**
  *
  * Returns the superclass for inheritance.
  * @return the superclass of this class or null if none
  * @throws GeneratorException
  */
  public UMLInterfaceClass getSuperclass()
    throws GeneratorException {
    UMLInterfaceClass superclass = null;
    Vector<UMLInheritRelation> superclassRelations = getInheritRelations();
    if (!superclassRelations.isEmpty()) {
      // Only the first inherit relation is treated as the superclass; any later ones are ignored
      // here.
      UMLInheritRelation superclassRelation = getInheritRelation(0);
      superclass = superclassRelation.getSupplierClass();
      if (superclass == null) {

        // supplier class not resolved on the relation, look it up in the model
        String superclassName =
          superclassRelation.getSupplierQualifiedClassName();
        // The lookup result is cast, so a qualified name that resolves to a class that is not a
        // UMLInterfaceClass throws ClassCastException.
        superclass = (UMLInterfaceClass) UMLModelExt.getDefaultModel().
        getClassByQualifiedName(superclassName);
        // An unresolved superclass is reported and null is returned, so callers treat the class as
        // having no superclass.
        if (superclass == null) {
          MsgFactory.msg(40100)
            .arg(getName())
            .arg(superclassName)
            .report();
        }
      }
    }
    return superclass;
  }
  /**
  *
  * Returns the ultimate superclass for inheritance, the topmost class on the current class's current hierarchy.
  * @return the ultimate superclass of this class or the current class if it was the topmost one
  * @throws GeneratorException
  */
  public UMLInterfaceClass getUltimateSuperClass()
    throws GeneratorException {
    UMLInterfaceClass ultimateSuperclass = null;
    // The cast means this may only be called on UMLInterfaceClass instances. A cycle in the
    // inheritance relations would make the loop below run forever.
    UMLInterfaceClass interfaceClass = (UMLInterfaceClass) this;
    ultimateSuperclass = interfaceClass.getSuperclass();
    // Walk up until a class without a superclass is reached.
    while( ultimateSuperclass != null ) {
      interfaceClass = ultimateSuperclass;
      ultimateSuperclass = interfaceClass.getSuperclass();
    }
    ultimateSuperclass = interfaceClass;
    return ultimateSuperclass;
  }
  /**
  * Returns the name of the direct superclass, or an empty string if there
  * is none.
  */
  public String getSuperClassName() {
    String superClassName = "";
    if (getInheritRelations().size() > 0) {
      UMLInheritRelation currInheritRelation = getInheritRelation(0);
      superClassName = currInheritRelation.getSupplierClassName();
    }
    return superClassName;
  }

  public void setFullName(String fullName) {
    this.fullName = fullName;
  }
  public String getFullName() {
    return fullName;
  }
  /**
  * Getter for the java package name in which this class's generated class
  * should be.
  *
  * @return the option value
  */
  public String getOptionCodePackage() {
    return optionCodePackage;
  }

  /**
  * Setter for the java package name option, for this class's generated class.
  *
  * @param codePackageOptionValue option value to be set
  */
  public void setOptionCodePackage(String codePackageOptionValue) {
    optionCodePackage = codePackageOptionValue;
  }
  /**
  * Whether this class is unmasked due to relationships.
  *
  * @return the isUnmaskedDueToRelationships
  */
  public boolean isUnmaskedDueToRelationships() {
    return isUnmaskedDueToRelationships;
  }

  /**
  * Marks this class as unmasked due to relationships.
  */
  public void setIsUnmaskedDueToRelationships() {
    isUnmaskedDueToRelationships = true;
  }
}
