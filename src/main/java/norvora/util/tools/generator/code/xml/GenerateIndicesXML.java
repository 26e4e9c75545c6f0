package norvora.util.tools.generator.code.xml;

import norvora.util.tools.generator.code.Token;
import norvora.util.tools.generator.code.TokenTable;
import norvora.util.tools.generator.model.UMLAssociation;
import norvora.util.tools.generator.model.UMLAttribute;
import norvora.util.tools.generator.model.ext.UMLEntityClass;
import norvora.util.tools.generator.model.ext.UMLStructClass;

import java.util.Vector;

import org.jdom.Element;

/**
 * This class generates the name XML indices tags
 * The tag in the XML file is 
 * <indexdetails tablename="" indexname="" >
 * <indexattribute attribute="" />
 * </indexdetails>
 */
class GenerateIndicesXML extends GenerateDatabaseXML {

  /**
   * Default constructor
   */
  GenerateIndicesXML() {
    
  }
  
  /**
   * Adds one indexdetails element to indexTag for each association whose stereotype is exactly
   * "index" (case-sensitive), then attaches indexTag to the shared indices element only if at
   * least one index was found.
   */
  void handleIndices(UMLEntityClass entity, 
    Element indexTag) {
    
    boolean processedIndex = false;
    UMLStructClass struct;
    TokenTable tokens = TokenTable.getInstance();
    
    // For each relationship where stereotype is equal to "index"
    int associationsSize = entity.getAssociations().size();
    for (int j = 0; j < associationsSize; j++) {
      // The match is case-sensitive, unlike the "uniqueindex" and "foreignkey" checks, which
      // ignore case.
      if (entity.getAssociation(j).getStereotype().equals("index")) {
        UMLAssociation assoc = entity.getAssociations().get(j);
        processedIndex = true;
        
        // Get table name and
        // Get the column names of the keys
        Element indexAssociationTag = new Element("indexdetails");
        // The table name is also published through the shared token table, so later token lookups
        // see the entity of the most recent index.
        tokens.putToken(Token.kTableName, entity.getTableName());
          indexAssociationTag.setAttribute("tablename", entity.getTableName());
          indexAssociationTag.setAttribute("indexname", assoc.getName());
          // The role class on the far side of the association must be a struct; any other class
          // type makes this cast throw ClassCastException.
          struct = (UMLStructClass)
            assoc.getOtherRole(entity).getRoleClass();
          
          // loop on list of attributes of the index
          // and for each attribute, retrieve the entity's attribute
          Vector<UMLAttribute> structAttributes = new Vector<UMLAttribute>();
          // The empty Vector created above is discarded here; the struct's own attribute list is
          // used.
          structAttributes = struct.getAttributes();
          int structAttributesSize = structAttributes.size();
          for (int k = 0; k < structAttributesSize; k++) {

            Element indexAttributeTag = new Element("indexattribute");  
            UMLAttribute attr = structAttributes.get(k);
            UMLAttribute currentEntityAttribute = null;

            // now search for attribute of entity
            // which has same name as attr
            int attributesSize = entity.getAttributes().size();
            // Linear search of the entity's attributes by full name; with N index attributes and M
            // entity attributes this costs N*M comparisons.
            for (int m = 0; m < attributesSize; m++) {
              UMLAttribute candidate = 
                entity.getAttributes().get(m);
              if (attr.getName().equals(candidate.getName())) {
                currentEntityAttribute = candidate;
                break;
              }
            }
            // If no entity attribute matches, no indexattribute is written for attr.
            if (currentEntityAttribute == null) {
              continue;
            }
            indexAttributeTag.setAttribute("attribute", currentEntityAttribute.getShortName());
            indexAssociationTag.addContent(indexAttributeTag);
          }
          indexTag.addContent(indexAssociationTag);          
      }
    }

    if (processedIndex) {
      // The same indexTag is appended once per entity, after all of its index associations have
      // been collected.
      setStIndices(getStIndices().addContent(indexTag));
    }
  }
}
