package norvora.util.tools.generator.model.ext;

import norvora.util.tools.generator.code.server.ConversionPair;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.UMLClass;
import norvora.util.tools.generator.model.UMLInheritRelation;

import java.util.HashMap;

/**
 * An UMLClass specialization representing read-only (rdo) classes. Such
 * classes cannot take part in inheritance and carry a display name option.
 */
public class UMLRdoClass extends UMLClass implements AssignableClass {

  // conversion pairs keyed by their generated pair key
  private final HashMap<String, ConversionPair> conversionPairs =
      new HashMap<String, ConversionPair>();

  /** The "display_name" option of this class. */
  private String optionDisplayName = "";

  /*-------------------------------------------------------------------------*/

  /**
   * Construct an UMLRdoClass instance
   *
   * @param stereotype_ The stereotype of this instance
   *
   * @throws GeneratorException Thrown by the superclass constructor.
   */
  public UMLRdoClass(String name_, String stereotype_, String documentation_,
      boolean setTagValues, String qualifiedName, String componentName_,
      String annotation_) throws GeneratorException {
    super(name_, stereotype_, documentation_, setTagValues, qualifiedName,
        componentName_, annotation_);
  }

  /*-------------------------------------------------------------------------*/

  @Override
  public void setOneOption(String optionName_, String optionValue_)
      throws GeneratorException {
    // Only the exact lowercase name "display_name" is taken here; any other option, including a
    // differently cased one, goes to the superclass handler.
    if (optionName_.equals("display_name")) {
      // The value is stored as given, untrimmed, replacing the empty default.
      optionDisplayName = optionValue_;
    } else {
      super.setOneOption(optionName_, optionValue_);
    }
  }

  /**
   * Inheritance is not supported for this class; an error is reported.
   *
   * @see norvora.util.tools.generator.model.UMLClass#addInheritRelation(norvora.util.tools.generator.model.UMLInheritRelation)
   */
  @Override
  public void addInheritRelation(UMLInheritRelation rel_)
      throws GeneratorException {
    // Reports the error instead of recording the relation, so no inheritance link is ever added to
    // an rdo class.
    MsgFactory.msg(30240)
        .arg(getName()).arg(getStereotype()).arg(rel_.getSupplierClassName())
        .report();
  }

  /**
   * Gets the user-specified readable or display name.
   *
   * @return The users defined readable name
   */
  public String getOptionDisplayName() {
    return optionDisplayName;
  }

  /**
   * Sets the users defined readable name as a string
   *
   * @param opt_display_name
   */
  public void setOptionDisplayName(String opt_display_name) {
    this.optionDisplayName = opt_display_name;
  }

  /*
   * @see norvora.util.tools.generator.model.ext.AssignableClass#addConversionPair(norvora.util.tools.generator.code.server.ConversionPair)
   */
  @Override
  public void addConversionPair(ConversionPair pair) {
    // A pair whose generated key matches an existing one replaces it, so at most one pair is held
    // per key.
    conversionPairs.put(pair.generatePairKey(), pair);
  }

  /**
   * @see norvora.util.tools.generator.model.ext.AssignableClass#getConversionPairsMap()
   */
  @Override
  public HashMap<String, ConversionPair> getConversionPairsMap() {
    // Returns the live map, so changes made by callers are seen by this class.
    return conversionPairs;
  }

}
