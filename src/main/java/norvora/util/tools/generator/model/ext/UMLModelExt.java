package norvora.util.tools.generator.model.ext;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.UMLClass;
import norvora.util.tools.generator.model.UMLModel;
import norvora.util.tools.generator.model.UMLModule;
import norvora.util.tools.generator.model.UMLOperation;
import norvora.util.tools.generator.model.operation.EntityBaseOperation;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The default model of a generator run, with the sorted lists of its
 * classes that the code generators walk.
 */
public final class UMLModelExt extends UMLModel {

  /**
   * The single model that static lookups, such as those of domain classes, go through.
   */
  private static final UMLModelExt stDefaultModel = new UMLModelExt();

  /** The application name, taken from the first class under the metamodel. */
  private static String stApplicationName = "";

  /** Superclasses mapped to the subclass that replaces them. */
  private final Map<UMLInterfaceClass, UMLInterfaceClass> classesToBeReplaced =
    new HashMap<UMLInterfaceClass, UMLInterfaceClass>();

  private UMLModelExt() {
  }

  public static UMLModelExt getDefaultModel() {
    return stDefaultModel;
  }

  /**
   * Sets the application name from a qualified class name: the package that
   * follows "Logical View::MetaModel::".
   *
   * @return true if the name was set
   */
  public static boolean setApplicationName(String qualifiedName) {
    String prefix = UMLModelConstants.kMetamodelQualifiedName;
    if (qualifiedName == null || !qualifiedName.startsWith(prefix)) {
      return false;
    }
    String rest = qualifiedName.substring(prefix.length());
    // Example: the prefix followed by "Bank::Accounts::Account" sets "Bank". If no "::" follows
    // the prefix, or the name before it is empty, the result is false and the previous name is
    // kept.
    int end = rest.indexOf("::");
    if (end <= 0) {
      return false;
    }
    stApplicationName = rest.substring(0, end);
    return true;
  }

  public String getApplicationName() {
    return stApplicationName;
  }

  /**
   * @return the type without its length specifier, e.g. "SVR_STRING" for
   *         "SVR_STRING&lt;64&gt;"
   */
  public static String removeUMLLengthSpecifier(String typeName) {
    int open = typeName.indexOf(UMLModelConstants.kUmlOpeningBraceString);
    return (open < 0) ? typeName : typeName.substring(0, open).trim();
  }

  /**
   * @return the length specifier of the type, e.g. 64 for
   *         "SVR_STRING&lt;64&gt;", or 0 if it has none
   */
  public static int getStringLengthSpecifier(String typeName) {
    int open = typeName.indexOf(UMLModelConstants.kUmlOpeningBraceString);
    // The closing brace is searched from the opening one, so a ">" before "<" is ignored. If open
    // is -1, the check below returns 0 anyway.
    int close = typeName.indexOf(UMLModelConstants.kUmlClosingBraceString, open);
    if (open < 0 || close < 0) {
      return 0;
    }
    try {
      // A non-numeric specifier yields 0, the same as having none.
      return Integer.parseInt(typeName.substring(open + 1, close).trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  /**
   * Unstereotyped classes are the only ones in this index.
   */
  @Override
  public UMLUnstereotypedClass getUnstereotypedClassByQUID(String classQuid) {
    return (UMLUnstereotypedClass) super.getUnstereotypedClassByQUID(classQuid);
  }

  /**
   * Completes the methods of all entities: the standard data access
   * operations modelled without parameters get their key and details
   * parameters and result.
   */
  public void collectAllMethods() throws GeneratorException {
    for (UMLEntityClass entity : getSortedEntities()) {
      for (UMLOperation op : entity.getDeclaredOperations()) {
        // Only operations owned by this entity are completed. addStandardSignature returns early
        // once parameters exist, so running this twice adds nothing new.
        if (op instanceof EntityBaseOperation && op.getParentClass() == entity) {
          ((EntityBaseOperation) op).addStandardSignature();
        }
      }
    }
  }

  public UMLModule[] getServerModules() {
    return getServers().toArray(new UMLModule[getServers().size()]);
  }

  /**
   * @return superclasses mapped to the subclass that replaces them (class
   *         option replace_superclass)
   */
  public Map<UMLInterfaceClass, UMLInterfaceClass> getClassesWhichNeedToBeReplaced() {
    return classesToBeReplaced;
  }

  public UMLEntityClass[] getSortedEntities() {
    return getSorted(UMLEntityClass.class);
  }

  public UMLProcessClass[] getSortedProcesses() {
    return getSorted(UMLProcessClass.class);
  }

  public UMLLoaderClass[] getSortedLoaders() {
    return getSorted(UMLLoaderClass.class);
  }

  public UMLWSInboundClass[] getSortedWSInboundClasses() {
    return getSorted(UMLWSInboundClass.class);
  }

  public UMLWebServiceConnectorClass[] getSortedWebServiceConnectorClasses() {
    return getSorted(UMLWebServiceConnectorClass.class);
  }

  /**
   * @return the classes of the model of the given type, sorted by qualified
   *         name
   */
  @SuppressWarnings("unchecked")
  private <T extends UMLClass> T[] getSorted(Class<T> type) {
    List<T> result = new ArrayList<T>();
    // Keeps only the classes of the requested type, including its subclasses.
    for (Object c : getAllClassesArrayList()) {
      if (type.isInstance(c)) {
        result.add(type.cast(c));
      }
    }
    Collections.sort(result);
    // Array.newInstance gives an array of the requested component type. Callers can therefore hold
    // it as, for example, UMLEntityClass[] without a ClassCastException.
    return result.toArray((T[]) Array.newInstance(type, result.size()));
  }
}
