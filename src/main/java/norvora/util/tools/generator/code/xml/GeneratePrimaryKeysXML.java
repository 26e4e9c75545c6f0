package norvora.util.tools.generator.code.xml;

import norvora.util.tools.generator.model.UMLAttribute;
import norvora.util.tools.generator.model.ext.UMLEntityClass;
import norvora.util.tools.generator.model.ext.UMLStructClass;

import org.jdom.Element;

/**
 * This class generates Primary Key XML tags.
 * The tag in the XML file is 
 * <attribute keyname="" />
 */
class GeneratePrimaryKeysXML extends GenerateDatabaseXML {

  /**
   * Default constructor
   */
  GeneratePrimaryKeysXML() {
    
  }
  
  /**
   * Writes one attribute element with keyname set to the short name of each key struct attribute,
   * in the key struct's order, and attaches primaryKeysTag to the shared primary keys element only
   * when the key struct has at least one attribute.
   */
  void handlePrimaryKeys(UMLEntityClass entity, 
    Element primaryKeysTag) {

    boolean firstKeyAttribExists = false;      
    boolean processPrimaryKey = false;
    int attributeCount = 0;
    UMLStructClass currentKeyStructClass;
        
    // Iterate through the attributes in the primary key
    currentKeyStructClass = entity.getKeyStruct();
    // An entity without a key struct produces no output at all.
    if (currentKeyStructClass != null) {
      attributeCount = currentKeyStructClass.getAttributes().size();
      
      for (int i = 0; i < attributeCount; i++) {
        // Write out the tag for the primary key
        Element primaryKeyAttributeTag = new Element("attribute");
        
        processPrimaryKey = true;
        UMLAttribute attribute = currentKeyStructClass.getAttribute(i);
        // This flag is set but never read afterwards.
        if (firstKeyAttribExists == false) {
          firstKeyAttribExists = true;
        }
        primaryKeyAttributeTag.setAttribute("keyname", attribute.getShortName());
        primaryKeysTag.addContent(primaryKeyAttributeTag);
      }
      
      // An empty key struct leaves processPrimaryKey false, so no empty primary keys element is
      // added.
      if (processPrimaryKey) {
        setStPrimaryKeys(getStPrimaryKeys().addContent(primaryKeysTag));
      }
    }
  }
}
