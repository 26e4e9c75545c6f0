package norvora.util.tools.generator.model;

import norvora.util.tools.generator.Generator;
import norvora.util.tools.generator.code.CodeWriterTools;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.ext.UMLDomainClass;
import norvora.util.tools.generator.model.ext.UMLShadowClass;
import norvora.util.tools.generator.model.ext.UMLStructClass;
import norvora.util.tools.generator.model.ext.UMLUnstereotypedClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * The top-level object that encapsulates everything in the UML model. The
 * UMLModel class is a collection object that holds the modules, packages and
 * classes of the model and indexes the classes in several ways.
 */
public class UMLModel {
  /**
   * The struct package name which is fixed to "struct"
   */
  private static final String kStrucPackageName = "struct"; //$NON-NLS-1$

  /**
   * Shared empty result returned by getClassByName for unknown names; a caller that adds to the
   * returned vector would change the result seen by every later miss.
   */
  private static final Vector<UMLClass> kEmptyVector = new Vector<UMLClass>();

  /**
   * The servers that are in the model. This vector contains objects of class
   * <code>UMLModule</code>.
   */
  private final Vector<UMLModule> servers = new Vector<UMLModule>();

  /**
   * An array containing every stereotyped class in the model.
   */
  private final ArrayList<Object> allClassesArrayList = new ArrayList<Object>();

  /**
   * An array containing every unstereotyped class in the model.
   */
  private final ArrayList<UMLUnstereotypedClass> unstereotypedClassesArrayList = new ArrayList<UMLUnstereotypedClass>();

  /**
   * A map of keys to classes. The keys are the names of the classes and the
   * values are vectors containing all classes of a particular name.
   */
  private final Map<String, Vector<UMLUnstereotypedClass>> unstereotypedClassesByName = new HashMap<String, Vector<UMLUnstereotypedClass>>();

  /**
   * unstereotyped classes, hashed by the object's quid.
   */
  private final Hashtable<String, UMLClass> unstereotypedClassesByQUID = new Hashtable<String, UMLClass>();

  /**
   * Unstereotyped classes, hashed by the qualified name.
   */
  private final Hashtable<String, UMLUnstereotypedClass> unstereotypedClassesByQualifiedName = new Hashtable<String, UMLUnstereotypedClass>();

  /**
   * A map of keys to classes. The keys are the names of the classes and the
   * values are vectors containing all classes of a particular name. The names
   * are case-sensitive.
   */
  private final Map<String, Vector<UMLClass>> allClassesByName = new HashMap<String, Vector<UMLClass>>();

  /**
   * The Packages that are in the model. This vector contains objects of type
   * <code>UMLPackage</code>.
   */
  private final Vector<UMLPackage> packages = new Vector<UMLPackage>();

  /*
   * This group of variables is used to retrieve the UML classes. Objects are
   * added into these tables when they are added to the model.
   */

  /**
   * The hashtable where UML classes are looked up by their qualified name. The
   * qualified names are stored in reverse order.
   */
  private final Hashtable<String, UMLClass> hashedClassesByQualifiedName = new Hashtable<String, UMLClass>();

  /** The hashtable where classes are looked up by their quid. */
  private final Hashtable<String, UMLClass> hashedClassesByQUID = new Hashtable<String, UMLClass>();

  /**
   * The hashtable of UML classes accessed by their full names. The full name is
   * the class name, prefixed with the code package where the class supports
   * code packages.
   */
  private final Hashtable<String, UMLClass> hashedClassesByFullName = new Hashtable<String, UMLClass>();

  /**
   * A hashtable of UML classes that are unstereotyped, accessed by their full
   * names.
   */
  private final Hashtable<String, UMLClass> unstereotypedClassesByFullName = new Hashtable<String, UMLClass>();

  /**
   * The hashset where UML class QUIDs are stored that have been found to be
   * unreliable the first time they are encountered. Any collisions after this
   * warning are ignored and the QUID is considered unreliable for the entire
   * generator session.
   */
  private final HashSet<String> unreliableQUIDHashtable = new HashSet<String>();

  /**
   * The hashtable where UML packages are looked up by their qualified name.
   */
  private final Hashtable<String, UMLPackage> hashedPackages = new Hashtable<String, UMLPackage>();

  /**
   * Prevent this class from being instantiated directly.
   */
  protected UMLModel() {
  }

  /**
   * Add the class to the hashedClassesByFullName hashtable.
   * 
   * @param codePackage
   *          The name of the code package.
   * @param umlClass
   *          The class being added to the model.
   */
  public void addClassToHashedClassesByFullName(String codePackage,
      UMLClass umlClass) {
    // Classes that do not support code packages are keyed by their bare name, so two such classes
    // with the same name in different code packages share one key and the later one wins.
    String key = umlClass.getName();

    if (supportsCodePackage(umlClass)) {
      // For example, code package "core" and class "Person" give the key "core.Person"; a blank
      // code package gives just "Person".
      key = getCodePackageValueClassNameKey(codePackage, umlClass.getName());
    }

    // Add the class to the appropriate full name hashtable
    // depending on whether the class is a "stereotypeless" class
    if (umlClass instanceof UMLUnstereotypedClass) {
      // Unstereotyped classes go into their own table, so getClassByFullName never finds them and
      // getUnstereotypedClassByFullName must be used instead.
      unstereotypedClassesByFullName.put(key, umlClass);
    } else {
      hashedClassesByFullName.put(key, umlClass);
    }

    // Update struct parameter qualified name if it is a struct class.
    if (umlClass instanceof UMLStructClass) {
      // Add "." between codePackage and "struct" if the codePackage is not
      // blank.
      String dot = ((codePackage.length() > 0) ? "." : ""); //$NON-NLS-1$ //$NON-NLS-2$

      ((UMLStructClass) umlClass).setQualifiedNameForOutput(Generator
          .getProjectPackageName()
          + "." + codePackage + dot + kStrucPackageName + "." //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$ //$NON-NLS-4$
          + umlClass.getName());

    }

    // The full name stored on the class is the same key used for the table, so a later lookup by
    // getFullName() finds the entry just written.
    umlClass.setOptionCodePackage(codePackage);
    umlClass.setFullName(key);

    // If this is a shadow class,
    // we also need to update its shadowed class' fullname
    if (umlClass instanceof UMLShadowClass) {
      UMLShadowClass umlShadowClass = (UMLShadowClass) umlClass;

      // The shadowed class name is always prefixed with the code package here, even when
      // supportsCodePackage would be false for that class.
      key = getCodePackageValueClassNameKey(codePackage,
          umlShadowClass.getNameOfShadowedClass());

      ((UMLShadowClass) umlClass).setFullNameOfShadowedClass(key);
    }
  }

  /**
   * Generates a key consisting of the codePackage and className. The key is
   * formatted as "codePackage.className" if the codePackage is not blank or
   * just "className" if the codePackage is blank.
   * 
   * @param codePackageValue
   *          The codePackage value.
   * 
   * @param className
   *          The name of the class.
   * 
   * @return The modified key.
   */
  private String getCodePackageValueClassNameKey(
      String codePackageValue, String className) {
    // Null, "", "." and "$" all count as blank, so none of them ever appears as a key prefix.
    if (UMLPackage.isBlankCodePackage(codePackageValue)) {
      return className;
    }
    return codePackageValue + "." + className; //$NON-NLS-1$
  }

  /**
   * Adds a class to the model. Unstereotyped classes are indexed separately
   * from the other classes. A class whose QUID collides with the QUID of a
   * class already in the model is not indexed by QUID.
   * 
   * @param newClass
   *          The class to be added in the model.
   * @param addToHashedClassesByFullName
   *          True if the class should be added to hashedClassesByFullName.
   * @param codePackage
   *          The code package name of the class. This is only used to populate
   *          the hashedClassesByFullName.
   * 
   * @throws GeneratorException
   *           A collision with two classes with the same QUID.
   */
  public void addClass(UMLClass newClass,
      boolean addToHashedClassesByFullName, String codePackage)
      throws GeneratorException {
    // Qualified names are stored reversed, so every lookup must reverse its argument the same way
    // before querying.
    String qualifiedName; // Used in looking up by qualified name - see uses
                          // below

    if (newClass == null) {
      // A null class is silently ignored rather than reported.
      return;
    }

    // If the stereotype of the class being added is null,
    // add the class to the model's unstereotyped class objects
    if (newClass instanceof UMLUnstereotypedClass) {
      // Unstereotyped classes are indexed only in the unstereotyped tables and the method returns
      // early, so they never enter allClassesArrayList, allClassesByName or the full-name tables
      // here.
      UMLUnstereotypedClass unstereotypedClass = (UMLUnstereotypedClass) newClass;

      // Add the class to the unstereotyped ArrayList of objects
      unstereotypedClassesArrayList.add(unstereotypedClass);

      // Index the class by name. This allows duplicate names and so can't
      // be used to uniquely identify a class uniquely.
      String unstereotypedClassName = unstereotypedClass.getName();

      // Names are not unique, so each name maps to a group holding every class with that name.
      Vector<UMLUnstereotypedClass> classNameGroup = unstereotypedClassesByName
          .get(unstereotypedClassName);

      // The group is created on first use of a name and reused for every later class with the same
      // name.
      if (classNameGroup == null) {
        classNameGroup = new Vector<UMLUnstereotypedClass>();
        unstereotypedClassesByName.put(unstereotypedClassName, classNameGroup);
      }

      classNameGroup.add(unstereotypedClass);

      // Add the unstereotyped class to the hashtable by QUID
      addClassToQuidHashTable(unstereotypedClass, unstereotypedClassesByQUID);

      // Add the unstereotyped class to the hashtable by its qualified name
      qualifiedName = CodeWriterTools.reverseQualifiedName(unstereotypedClass
          .getQualifiedName());
      // A second class with the same reversed qualified name replaces the first without a warning.
      unstereotypedClassesByQualifiedName.put(qualifiedName,
          unstereotypedClass);

      // the class is unstereotyped, so exit the method
      return;

    }

    // Index the class in allClassesArrayList
    allClassesArrayList.add(newClass);

    // Index the class by name. This allows duplicate names and so can't be
    // used to uniquely identify a class uniquely.
    Vector<UMLClass> nameGroup = allClassesByName.get(newClass.getName());

    // The group is created on first use of a name and reused for every later class with the same
    // name.
    if (nameGroup == null) {
      nameGroup = new Vector<UMLClass>();
      allClassesByName.put(newClass.getName(), nameGroup);
    }

    nameGroup.add(newClass);

    // If requested, add the newClass to hashedClassesByFullName hashtable.
    // The addClassToHashedClassesByFullName method will determine
    // which hashtable is appropriate for storing the newClass.
    if (addToHashedClassesByFullName) {
      // The full name is only set when this flag is true; otherwise getFullName() on the class
      // keeps whatever value it had before.
      addClassToHashedClassesByFullName(codePackage, newClass);
    }

    // Add the class to the hashTable by QUID
    addClassToQuidHashTable(newClass, hashedClassesByQUID);

    // Add the class to the hashtable by its qualified name
    qualifiedName = CodeWriterTools.reverseQualifiedName(newClass
        .getQualifiedName());
    // A second class with the same reversed qualified name replaces the first without a warning.
    hashedClassesByQualifiedName.put(qualifiedName, newClass);
  }

  /**
   * Add the newClass to the classesByQUID hashtable if it is a reliable QUID;
   * otherwise, report a message and exclude the class.
   * 
   * @param newClass
   *          The UML class being added.
   * @param classesByQUID
   *          The class hashtable to which the class is added.
   * 
   * @throws GeneratorException
   *           A generator exception occurred.
   */
  private void addClassToQuidHashTable(UMLClass newClass,
      Hashtable<String, UMLClass> classesByQUID) throws GeneratorException {
    // Add the newClass to the hashTable with the QUID being the key.
    // If two classes have the same QUID, the QUID is removed from the
    // hashtables with a collision warning.
    String quidString = newClass.getQuid();

    // Classes with a null or empty QUID are never indexed by QUID and produce no message.
    if (null != quidString && quidString.length() > 0) {
      // Check to see if the class's QUID is unique by looking for it in the
      // hashed QUIDs and the stereotypeless QUIDs.
      UMLClass collisionClass = hashedClassesByQUID.get(quidString);

      // Both tables are checked, so a stereotyped and an unstereotyped class that share a QUID
      // still collide with each other.
      if (collisionClass == null) {
        collisionClass = unstereotypedClassesByQUID.get(quidString);
      }

      // On a collision both classes are dropped from the QUID index and the QUID is marked
      // unreliable, so later lookups by that QUID return null in both tables.
      if (null != collisionClass) {
        // The QUID is not unique, so remove the QUID entry from the hashtables
        // and add it to the unreliable hashtable.
        MsgFactory.msg(21040).arg(quidString).arg(collisionClass.getName())
            .arg(newClass.getName()).report();
        // Removal runs on both tables because the earlier holder may be in either one.
        hashedClassesByQUID.remove(quidString);
        unstereotypedClassesByQUID.remove(quidString);
        // Once a QUID is recorded here it stays unreliable for the rest of the model's life; a
        // third class with the same QUID gets the 21050 message instead of being indexed.
        unreliableQUIDHashtable.add(quidString);
      } else if (unreliableQUIDHashtable.contains(quidString)) {
        // Display a message that the current class QUID is unreliable.
        MsgFactory.msg(21050).arg(quidString).arg(newClass.getName()).report();
      } else {
        // The QUID hasn't been seen before in the hashtables or the unreliable
        // hashtable, so add it.
        classesByQUID.put(quidString, newClass);
      }
    }
  }

  /**
   * Adds a package to the model.
   * 
   * @param newPackage
   *          The package that is added to the model.
   */
  public void addPackage(UMLPackage newPackage) {
    packages.add(newPackage);

    // Packages are keyed by getName(), so a later package with the same name replaces the earlier
    // one in the lookup table while both stay in the packages vector.
    hashedPackages.put(newPackage.getName(), newPackage);
  }

  /**
   * Adds a module to the model as a top-level server.
   * 
   * @param theNewModule
   *          The module that is added to the model.
   */
  public void addModule(UMLModule theNewModule) {
    // This is a top-level server
    servers.add(theNewModule);
  }

  /**
   * Returns a class from the model by its index in the model.
   * 
   * @param index
   *          The zero-based index of the class to be retrieved.
   * 
   * @return The UML class at the specified index.
   */
  public UMLClass getClassByIndex(int index) {
    // Only stereotyped classes are counted; an index outside the list size throws
    // IndexOutOfBoundsException.
    Object obj = allClassesArrayList.get(index);
    return ((UMLClass) obj);
  }

  /**
   * getClassByName returns a Vector containing classes with the same name.
   * The retrieval is performed on a case-sensitive basis. Hence "Entity" and
   * "EntIty" would be processed differently. If a unique class is required
   * then either the getClassByFullName() or getClassByQUID() method should be
   * preferred. The result may be an empty vector. The values in the Vector will
   * be UMLClass.
   * 
   * @param name
   *          class name to look for
   * 
   * @return vector of classes with that name, which may be empty
   */
  public Vector<UMLClass> getClassByName(String name) {
    Vector<UMLClass> nameGroup = allClassesByName.get(name);

    if (nameGroup == null) {
      // Returns the shared empty vector instead of null, so callers can iterate without a null
      // check.
      nameGroup = kEmptyVector;
    }

    return nameGroup;
  }

  /**
   * getUnstereotypedClassByName returns a vector containing classes with the
   * same name. The vector may contain many classes. If no matching classes exist
   * for the specified name, the vector will be empty.
   * 
   * @param name
   *          The class name to look for.
   * @return vector The vector of classes with that name.
   */
  public Vector<UMLUnstereotypedClass> getUnstereotypedClassByName(String name) {
    Vector<UMLUnstereotypedClass> nameGroup = unstereotypedClassesByName
        .get(name);

    if (nameGroup == null) {
      // A fresh empty vector is returned on a miss, so changes made by the caller are not stored
      // in the model.
      nameGroup = new Vector<UMLUnstereotypedClass>();
    }

    return nameGroup;
  }

  /**
   * Returns the class with this name in the model. Name is case-sensitive. This
   * method returns null if no class can be uniquely identified with the given
   * name. This is not the preferred method for accessing classes. You should use
   * getClassByFullName or getClassByQUID first.
   * 
   * @param className
   *          the class name being searched for.
   * 
   * @return the class with that name, rather than a vector. If there is not
   *         exactly one class with that name, then null is returned.
   */
  public UMLClass getUniqueClassByName(String className) {
    Vector<UMLClass> allClasses = getClassByName(className);

    // Zero matches or more than one match both give null.
    if (allClasses.size() == 1) {
      return allClasses.elementAt(0);
    }

    return null;
  }

  /**
   * Returns the class with this full name in the model. Returns null if such a
   * class can't be found. Name is case-sensitive.
   * 
   * @param fullName
   *          The name of a class in the model.
   * 
   * @return the class with that full name, if it exists. If there is no unique
   *         class with that full name then null is returned.
   */
  public UMLClass getClassByFullName(String fullName) {
    // A null name gives null here because Hashtable rejects null keys.
    if (fullName == null) {
      return null;
    }

    UMLClass resultClass = hashedClassesByFullName.get(fullName);
    return resultClass;

  }

  /**
   * Returns the unstereotyped class with the specified name in the model. If
   * such a class can't be found, return null.
   * 
   * @param fullName
   *          The name of a class in the model.
   * 
   * @return resultClass - The class with that full name, if it exists. If there
   *         is no unique class with that full name then null is returned.
   */
  public UMLClass getUnstereotypedClassByFullName(String fullName) {
    // A null name gives null here because Hashtable rejects null keys.
    if (fullName == null) {
      return null;
    }

    UMLClass resultClass = unstereotypedClassesByFullName.get(fullName);
    return resultClass;
  }

  /**
   * Returns the class with the specified qualified name
   * 
   * @param name
   *          The qualified name to use to index the class.
   * 
   * @return resultClass - The class with that qualified name, if it exists. If
   *         there is no unique class with that name then null is returned.
   */
  public UMLClass getClassByQualifiedName(String name) {
    // The argument is reversed with the same routine used when the class was stored, so callers
    // pass the name in its normal order.
    String lookupKey = CodeWriterTools.reverseQualifiedName(name);
    return hashedClassesByQualifiedName.get(lookupKey);
  }

  /**
   * Returns the unstereotyped class with the specified qualified name
   * 
   * @param name
   *          The qualified name to use to index the class.
   * 
   * @return resultClass - The class with that qualified name, if it exists. If
   *         there is no unique class with that name then null is returned.
   */
  public UMLUnstereotypedClass getUnstereotypedClassByQualifiedName(String name) {
    String lookupKey = CodeWriterTools.reverseQualifiedName(name);
    return unstereotypedClassesByQualifiedName.get(lookupKey);
  }

  /**
   * Return the class associated with this quid in the model.
   * 
   * @param classQuid
   *          is the quid of the class being searched for.
   * 
   * @return the class identified by that quid in the model
   */
  public UMLClass getClassByQUID(String classQuid) {
    // Hashtable rejects null keys, so a null QUID throws NullPointerException; a QUID marked
    // unreliable returns null.
    return hashedClassesByQUID.get(classQuid);
  }

  /**
   * Return the unstereotyped class associated with this quid in the model.
   * 
   * @param classQuid
   *          is the quid of the class being searched for.
   * 
   * @return the unstereotyped class identified by that quid in the model.
   */
  public UMLClass getUnstereotypedClassByQUID(String classQuid) {
    // Hashtable rejects null keys, so a null QUID throws NullPointerException.
    return unstereotypedClassesByQUID.get(classQuid);
  }

  /**
   * Returns the ArrayList of every stereotyped class in the model.
   * 
   * @return the ArrayList
   */
  public ArrayList<Object> getAllClassesArrayList() {
    // The live list is returned, not a copy, so changes made by the caller affect the model.
    return allClassesArrayList;
  }

  /**
   * Returns the ArrayList of every unstereotype class in the model.
   * 
   * @return the ArrayList
   */
  public ArrayList<UMLUnstereotypedClass> getUnstereotypedClassesArrayList() {
    return unstereotypedClassesArrayList;
  }

  /**
   * Returns the vector of Packages in the model.
   * 
   * @return the vector
   */
  public Vector<UMLPackage> getPackages() {
    return packages;
  }

  /**
   * Returns the package specified by the qualified name.
   * 
   * @param qualifiedName
   *          The qualified name.
   * 
   * @return The package specified by the qualified name.
   */
  public UMLPackage getPackageByName(String qualifiedName) {
    return hashedPackages.get(qualifiedName);
  }

  /**
   * Returns the Package in the specified location in the Package vector.
   * 
   * @param index
   *          is the zero-based index of the Package to be returned.
   * 
   * @return the Package at the specified index
   */
  public UMLPackage getPackageByIndex(int index) {
    Object obj = packages.get(index);
    return ((UMLPackage) obj);
  }

  /**
   * Removes a class from the model, so that it does not participate in the
   * generation process.
   * 
   * @param theClass
   *          is the class to remove from the model.
   */
  public void removeClass(UMLClass theClass) {

    if (theClass == null || allClassesArrayList == null
        || hashedClassesByFullName == null) {
      return;
    }
    // Only the stereotyped indexes are touched; the QUID table keeps its entry for this class.
    allClassesArrayList.remove(theClass);

    Vector<UMLClass> nameGroup = allClassesByName.get(theClass.getName());

    if (nameGroup != null) {
      nameGroup.remove(theClass);
    }

    // Hashtable.contains checks values, not keys, so this test asks whether the class is stored
    // under any full name.
    if (hashedClassesByFullName.contains(theClass)) {
      hashedClassesByFullName.remove(theClass.getFullName());
    }

    // Hashtable.contains checks values here too; the key to remove is then rebuilt by reversing
    // the qualified name again.
    if (hashedClassesByQualifiedName.contains(theClass)) {
      String qualifiedName = CodeWriterTools.reverseQualifiedName(theClass
          .getQualifiedName());
      hashedClassesByQualifiedName.remove(qualifiedName);
    }

  }

  /**
   * Flag indicating whether the specified class supports the codepackage
   * property.
   * 
   * @param theClass
   *          is the class to test.
   * @return true if the specified class supports codepackage; false
   *         otherwise.
   */
  public boolean supportsCodePackage(UMLClass theClass) {
    // Domain classes and these two named classes are keyed without a code-package prefix.
    if ((theClass instanceof UMLDomainClass)
        || theClass.getName().equals("WMAssignmentData") //$NON-NLS-1$
        || theClass.getName().equals("AuditMappings") //$NON-NLS-1$
    ) {
      return false;
    }
    return true;

  }

  /**
   * Gets the vector of servers defined in the model.
   * 
   * @return The vector of servers defined in the model.
   */
  protected Vector<UMLModule> getServers() {
    return servers;
  }

}
