/*
 * Holds one audit field attribute and its two boolean options, exclude_from_modify and
 * exclude_from_insert. setOneOption parses these and passes every other option name to
 * UMLAttribute; both values stay false unless an option sets them.
 */
package norvora.util.tools.generator.model.ext;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.UMLAttribute;
import norvora.util.tools.generator.model.UMLObject;

/**
 * An attribute of the AuditMappings class: an audit field of the entities.
 */
public class UMLAuditAttribute extends UMLAttribute {

  private boolean optionExcludeFromModify;

  private boolean optionExcludeFromInsert;

  public UMLAuditAttribute(String attrName, String attrStereotype,
      String documentation, String attrType, UMLObject attrParentObject,
      String annotation) throws GeneratorException {
    super(attrName, attrStereotype, documentation, attrType, attrParentObject,
      annotation);
  }

  public boolean getOptionExcludeFromModify() {
    return optionExcludeFromModify;
  }

  public boolean getOptionExcludeFromInsert() {
    return optionExcludeFromInsert;
  }

  @Override
  public void setOneOption(String optionName, String optionValue)
      throws GeneratorException {
    // The names are compared case-sensitively, so "Exclude_From_Modify" is not matched here and
    // falls through to the superclass.
    if (optionName.equals("exclude_from_modify")) {
      // The parent object and this attribute are passed to optionToBoolean together with the name
      // and value.
      optionExcludeFromModify = optionToBoolean(getParentObject(), this,
        optionName, optionValue);
    } else if (optionName.equals("exclude_from_insert")) {
      optionExcludeFromInsert = optionToBoolean(getParentObject(), this,
        optionName, optionValue);
    } else {
      super.setOneOption(optionName, optionValue);
    }
  }
}
