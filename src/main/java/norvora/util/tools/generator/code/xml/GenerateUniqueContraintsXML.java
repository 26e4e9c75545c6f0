package norvora.util.tools.generator.code.xml;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.UMLAssociation;
import norvora.util.tools.generator.model.UMLAssociationRole;
import norvora.util.tools.generator.model.UMLAttribute;
import norvora.util.tools.generator.model.ext.UMLEntityClass;
import norvora.util.tools.generator.model.ext.UMLStructClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.jdom.Element;

/**
 * This class generates constraint and unique index tags.
 * The tags in the XML file are 
 * <uniqueindex tablename="" indexname="" ><attribute field="" /></uniqueindex>
 * <constraint><association tablename="" constraintname="" ><attribute field="" /></association></constraint>
 */
class GenerateUniqueContraintsXML extends GenerateDatabaseXML {

  /** 
   * Default constructor
   */
  GenerateUniqueContraintsXML() {
    
  }       
  
  /**
   * Handles the explicit specification of unique indexes that have been
   * specified
   * 
   * @param entity The entity in question
   * @param uniqueIndexesElement The XML root for unique indexes
   * @param attributesToIndexNameMap A map that maps attributes to a index name
   */
  void handleExplicitUniqueIndexes(UMLEntityClass entity, Element uniqueIndexesElement,
    HashMap<String, String> attributesToIndexNameMap) {
    
    for (int i = 0, associationsSize = entity.getAssociations().size(); i < associationsSize;
       i++) {
      UMLAssociation currentAssociation = entity.getAssociation(i);
      //check for unique index
      if (currentAssociation.getStereotype().equalsIgnoreCase("uniqueindex")) {
        // The key is built as "name/" per attribute, such as "a/b/".
        // handleImplicitUniqueConstraints builds the same format so that a matching foreign key
        // can find this index name.
        StringBuffer attributesStore = new StringBuffer();
        Element uniqueIndexTag = new Element("uniqueindex");        
        uniqueIndexTag.setAttribute("tablename", entity.getTableName());
        String indexName = currentAssociation.getName();
        uniqueIndexTag.setAttribute("indexname", indexName);
        UMLAssociationRole otherRole = currentAssociation.getOtherRole(entity);
        UMLStructClass indexStruct = (UMLStructClass)otherRole.getRoleClass();
        int attributesCount = indexStruct.getAttributes().size();
        // Write out the tag for the unique index field.
        for(int j = 0;j < attributesCount; j++){
          UMLAttribute currentAttribute = indexStruct.getAttribute(j);
          this.addAttributeToStore(attributesStore, currentAttribute);
          Element attributeTag = new Element("attribute");
          attributeTag.setAttribute("field", currentAttribute.getName());
          uniqueIndexTag.addContent(attributeTag);
        }
        uniqueIndexesElement.addContent(uniqueIndexTag);  
        // When two unique indexes have the same attribute list, the later one replaces the earlier
        // one in the map.
        attributesToIndexNameMap.put(attributesStore.toString(), indexName);
      }
    }
  }
  
  /**
   * Handles the automatic generation of unique constraints based upon 
   * the foreign key relationships.
   * 
   * @param entity The entity
   * @param attributesToIndexNameMap A map that maps attributes to a name index
   * @throws GeneratorException
   */
  void handleImplicitUniqueConstraints(UMLEntityClass entity, HashMap<String, String> attributesToIndexNameMap)   
    throws GeneratorException {
    UMLAssociationRole otherRole;
    UMLAssociation assoc;
    UMLAttribute keyRoleAttr;
    UMLAttribute localAttr;
    boolean processedUniqueConstraint = false;
    UMLStructClass keyStructClass;
    Element uniqueConstraintTag = new Element("constraint");  
    assoc = null;
    // Any runtime failure stops processing of the remaining associations and is reported with the
    // last association that was reached; constraints collected before the failure are still
    // written.
    try {
    
      // For each relationship where stereotype is equal to "foreignkey" 
      Vector<UMLAttribute> keys = new Vector<UMLAttribute>(); 
      List<String> processed = new ArrayList<String>();
      int associationsSize = entity.getAssociations().size();
      for (int i = 0; i < associationsSize; i++) {
  
        if (entity.getAssociation(i).getStereotype().equalsIgnoreCase("foreignkey")) {
          
          // Find the class it is related to (typically this is the master table
          // java foreign 
          // keys aren't taken into account in this step - only the ones in the model)
          assoc = entity.getAssociations().get(i);
        
          StringBuffer attributesStore = new StringBuffer();
          otherRole = assoc.getOtherRole(entity);  
          keyStructClass = null;
         //for storing one-to-one direction: if the keys are set only on the
         //corresponding role of the same class, the foreign key is assumed to be there
          if(otherRole.getKeys().size() == 0 && assoc.getCorrespondingRole(entity).getKeys().size() > 0 && assoc.getCorrespondingRole(entity).getRoleClass() == otherRole.getRoleClass()){
            otherRole = assoc.getCorrespondingRole(entity);
          }
          if (otherRole.getKeys().size() > 0) {
            // Get the column names from the key set of the associated class
            // and build up an association element with them
            
            // Write out the tag for the constraint  
            Element constraintAssociationTag = new Element("association");
            constraintAssociationTag.setAttribute("tablename", entity.getTableName());          
            // Iterate through the attributes in the key
            keyStructClass = entity.getKeyStruct();
            keys = otherRole.getKeys();
            int keysSize = keys.size();

            StringBuffer strFieldList = new StringBuffer();
            
            for (int j = 0; j < keysSize; j++) {
              
              // Write out the tag
              Element localFieldTag = new Element("attribute");
              
              keyRoleAttr = keys.get(j);           
              localAttr =
                entity.getAttributeByName(keyRoleAttr.getTypeName());
              this.addAttributeToStore(attributesStore, localAttr);
              strFieldList.append(localAttr.getShortName());
              localFieldTag.setAttribute("field", localAttr.getShortName());
              
              constraintAssociationTag.addContent(localFieldTag); 
            } 

            // This lookup only succeeds when handleExplicitUniqueIndexes has already filled the
            // map with the same attribute order; otherwise no constraintname is set.
            String correspondingUniqueIndexName = attributesToIndexNameMap.get(attributesStore.toString());
            if(correspondingUniqueIndexName != null){
              constraintAssociationTag.setAttribute("constraintname", correspondingUniqueIndexName + "_UC");
            }

            // Short names are joined with no separator, so the comparison with the primary key and
            // the duplicate check both rely on that concatenated form.
            if (! (strFieldList.toString().equals("")) && notPrimaryKey(strFieldList.toString(),keyStructClass)) {
              processedUniqueConstraint = true;
              // A later foreign key with the same concatenated field list is not added again.
              if (!processed.contains(strFieldList.toString())) {
                processed.add(strFieldList.toString());  
                uniqueConstraintTag.addContent(constraintAssociationTag);
              } //if already processed  
            } //if not primary key
          }
        }
      } //end of for
    } catch (RuntimeException e) {
      e.printStackTrace();
      MsgFactory.msg(40260).arg(entity).
        arg(assoc).report();      
    }
    
    // The constraint element is attached once, after all associations have been processed, and
    // only when at least one association qualified.
    if (processedUniqueConstraint) {
      setStUniqueConstraints(getStUniqueConstraints().addContent(uniqueConstraintTag));
    }
  }
  
  private void addAttributeToStore(StringBuffer attributesStore, UMLAttribute attribute){
    attributesStore.append(attribute.getName());
    attributesStore.append("/");
  }
  
  /**
   * Function checks to see if fields found during processing of unique constraints
   * is a primary key
   * return true if this is not a primary key, return false if it is.
   */
  private static boolean notPrimaryKey(String attrNameList,UMLStructClass keyStruct) {
    
    StringBuffer keyStructList = new StringBuffer();
    
    if (keyStruct == null) {
      return true;  
    }
    Vector<UMLAttribute> keyAttributes = new Vector<UMLAttribute>();
    keyAttributes = keyStruct.getAttributes();
    int keyAttributesSize = keyAttributes.size();
    for (int i = 0; i < keyAttributesSize; i++) {     
      
      UMLAttribute attribute = keyStruct.getAttribute(i);     
      keyStructList.append(attribute.getShortName());
      }
    
    // Matches only when the field list has the same order as the key struct; the same columns in a
    // different order count as not being the primary key.
    return !(attrNameList).equals(keyStructList.toString());
  }
}
