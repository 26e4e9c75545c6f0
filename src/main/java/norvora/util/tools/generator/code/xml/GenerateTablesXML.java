package norvora.util.tools.generator.code.xml;

import norvora.util.tools.generator.code.server.DataTypeMappings;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.UMLAttribute;
import norvora.util.tools.generator.model.UMLClass;
import norvora.util.tools.generator.model.UMLOperation;
import norvora.util.tools.generator.model.UMLParameter;
import norvora.util.tools.generator.model.ext.UMLAuditmappingsClassWrapper;
import norvora.util.tools.generator.model.ext.UMLDomainClass;
import norvora.util.tools.generator.model.ext.UMLEntityClass;
import norvora.util.tools.generator.model.ext.UMLModelExt;
import norvora.util.tools.generator.model.ext.UMLStructClass;
import norvora.util.tools.generator.model.ext.UMLVersionNumberAttribute;
import norvora.util.tools.generator.model.operation.EntityBatchInsert;
import norvora.util.tools.generator.model.operation.EntityNsInsert;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.jdom.Element;

/**
 * This class generates the name XML tables fields tags.
 * The XML tags in the XML file are 
 * <entity tablename="">
 *   <attribute fieldname="" ddltype="" size="" notnull="" storagetype=""
 *     multibyte_expansion_factor="" />
 * </entity>
 */
class GenerateTablesXML extends GenerateDatabaseXML {

  /** Used to check if a bracket has open */
  private static final String kSizeSpecifierBracketOpen = "<";
  
  /** 
   * Default constructor
   */
  GenerateTablesXML() {
    
  }
  
  /**
   * Builds one entity element named after the entity (not its table name), with one attribute
   * child per details struct field, and appends it to the shared entities element.
   */
  void handleEntities(UMLEntityClass entity) throws GeneratorException {
    
    Element entityXMLTag = new Element("entity");    
    entityXMLTag.setAttribute("tablename", entity.getName());

    int j;
    UMLAttribute attribute;    

    // The details struct must exist; a null value causes a NullPointerException on the next line.
    UMLStructClass currentDetailsStruct = entity.getDetailsStruct();

    // Get the array of fields to iterate through
    Vector<UMLAttribute> attributes = currentDetailsStruct.getAttributes(); 
    int numOfColumns = attributes.size();
    int entityOperationSize = entity.getOperations().size();
    Vector<UMLOperation> operations = new Vector<UMLOperation>();
    UMLOperation operation;

    // Only non-standard and batch inserts are collected, because those are the operations checked
    // for every not-null column in handleEntityFields.
    for (j = 0; j < entityOperationSize; j++) {
      operation = entity.getOperation(j);

      // Use only NsInserts and BatchInserts for this operation
      if (operation instanceof EntityNsInsert ||
        operation instanceof EntityBatchInsert) {
        operations.add(operation);
      }
    }

    // Fetched once per entity and passed down, so the audit mappings lookup is not repeated for
    // every column.
    UMLClass auditMappingsClass = 
      UMLAuditmappingsClassWrapper.getInstance().getAuditMappings();

    for (j = 0; j < numOfColumns; j++) {
        // For each field in the details table
        attribute = 
          attributes.get(j);
        handleEntityFields(entityXMLTag, attribute, operations, auditMappingsClass);
    }

    //if last written is to be included add it
    if (entity.isLastUpdatedFieldEnabledForClass()) {
      // The lastWritten column is added after every modelled field and has no size or notnull
      // attribute.
      Element entityFieldTag = new Element("attribute");
      entityFieldTag.setAttribute("fieldname", "lastWritten");
      entityFieldTag.setAttribute("ddltype", "SVR_DATETIME");
      entityXMLTag.addContent(entityFieldTag);
    }
    
    setStEntities(getStEntities().addContent(entityXMLTag));            
  }

  /**
   * Writes the attribute element for one column, and for each not-null column reports message
   * 21120 for every collected insert parameter whose type lacks that column, unless the column is
   * covered by audit mappings.
   */
  private void handleEntityFields(Element entityXMLtag, 
    UMLAttribute attribute, Vector<UMLOperation> operations, UMLClass auditMappingsClass) 
  throws GeneratorException {    

    Element entityFieldTag = new Element("attribute");
    int operationSize;
    UMLOperation operation;
    UMLEntityClass parentEntity;
    boolean auditFieldsEnabledForClass;
    int numParameters;
    UMLAttribute attr;

      attr = attribute;
      
      // Get the simple name for this attribute's type
      UMLDomainClass currentDomain = attr.getTypeClass();
      
      // Write out the tag for this table field
      entityFieldTag.setAttribute("fieldname", attr.getShortName());
      String ddltype = currentDomain.getEventualTypeName();
      String storageType = currentDomain.getStorageTypeForDomain();
      // store the storage type, if any
      if(storageType != null && !"small".equals(storageType)){
        entityFieldTag.setAttribute("storagetype", storageType);
      }
      String dbExpansionFactor = getMultibyteExpansionFactor(attribute);
      if(dbExpansionFactor != null){
        entityFieldTag.setAttribute("multibyte_expansion_factor", dbExpansionFactor);
      }
      // The check is > 0, not >= 0, so a type name that begins with "<" is written unchanged.
      // Example: "SVR_STRING<64>" is written as the type with the length removed and a separate
      // size attribute taken from the length specifier.
      if (ddltype.indexOf(kSizeSpecifierBracketOpen) > 0) {
          entityFieldTag.setAttribute("ddltype", UMLModelExt.removeUMLLengthSpecifier(ddltype));
          entityFieldTag.setAttribute("size", String.valueOf(UMLModelExt.getStringLengthSpecifier(ddltype)));
      }
      else {
        entityFieldTag.setAttribute("ddltype", ddltype);
      }

      // A column is not null if it is a key, a primitive domain without an explicit nulls option,
      // the version number, or a foreign key whose nulls option is not given explicitly.
      if (attr.getStereotype().equals("key") ||
          (!isNullsOK(attr, currentDomain)) ||
          (attr instanceof UMLVersionNumberAttribute) ||
          (isForeignKeyAttribute(attr) && !attribute.isOptionNullsOkExplicitlySpecified())) {
        entityFieldTag.setAttribute("notnull", "true");  
        
        operationSize = operations.size();
        for (int i = 0; i < operationSize; i++) {
          operation = operations.elementAt(i);
          parentEntity = (UMLEntityClass) operation.getParentClass();
          auditFieldsEnabledForClass = parentEntity.isAuditFieldsEnabledForClass();               
          numParameters = operation.getParameters().size();
  
          for (int j = 0; j < numParameters; j++) {
            UMLParameter param = operation.getParameter(j);
            if (param.getParameterTypeClass().getAttributeByName(attr.getName()) == null) {
              // A missing column is accepted only when the parent entity has audit fields enabled
              // and the column exists in the audit mappings class.
              if (!auditFieldsEnabledForClass ||
                auditMappingsClass.getAttributeByName(attr.getName()) == null) {
                  MsgFactory.msg(21120).arg(operation.getParentClassName()).
                    arg(operation.getName()).arg(attr.getName()).report();
              }
            }
          }
        }
      }
    entityXMLtag.addContent(entityFieldTag);
  }
  
  /**
   * Gets the String which specifies the multibyte expansion factor.
   *
   * @param attribute
   *          the attribute
   *
   * @return The multibyte expansion factor.
   */
  private String getMultibyteExpansionFactor(UMLAttribute attribute){
    // Only string and char columns can carry an expansion factor; every other type returns null.
    if(isStringColumn(attribute) || isCharColumn(attribute)){
      // check if specified on element
      String expansionFactor = attribute.getOptionMultibyteExpansionFactor();
      if (expansionFactor != null) {
        return expansionFactor;
      }
      // otherwise walk up the domain hierarchy for the first specified value
      String result = null;
      // The attribute's own setting comes first, then the closest domain in the unwound chain that
      // sets one, searched up to the first null type.
      for (UMLDomainClass typeClass =  
            attribute.getTypeClass();
            typeClass != null;
            typeClass = typeClass.getUnwoundType()) {
        
        String eFactor = typeClass.getOptionMultibyteExpansionFactor();
        if(eFactor != null){
          result = eFactor;
          break;
        }
      }
      return result;
    }
    return null;
  }
  
  /**
   * Check to see if the attribute represents a string database column
   * 
   * @param attribute
   *          the attribute
   * @returns if attribute represents a string database column then true 
   */
  private boolean isStringColumn(UMLAttribute attribute){
    UMLDomainClass typeClass = attribute.getTypeClass();
    if(typeClass != null){
      String typeName = typeClass.getEventualTypeName();
      // The pattern includes "<", so only sized string types match, for example "SVR_STRING<100>".
      return typeName.startsWith("SVR_STRING<"); 
    }
    return false;
  }
  
  /**
   * Check to see if the attribute represents a char database column
   * 
   * @param attribute
   *          the attribute
   * @returns if attribute represents a char database column then true 
   */
  private boolean isCharColumn(UMLAttribute attribute){
    UMLDomainClass typeClass = attribute.getTypeClass();
    if(typeClass != null){
      String typeName = typeClass.getEventualTypeName();
      return typeName.startsWith("SVR_CHAR"); 
    }
    return false;
  }
  
  
  /**
   * Determines whether to allow a null to be inserted in a column.
   *
   * @param attribute Attribute to be inspected for null allowance.
   * @param domain Domain of the attribute.
   *
   * @return true if nulls allowed - false otherwise.
   */
  private boolean isNullsOK(UMLAttribute attribute, UMLDomainClass domain) {
      
    // If nulls allowed explicity then no more work to be done
    if (attribute.isOptionNullsOkExplicitlySpecified()) {
      // An explicit nulls option always wins over the domain's primitive mapping.
      return attribute.getOptionNullsOk();
    }
    
    DataTypeMappings dataTypeMappings = domain.getDataTypeMappings();
    
    // Primitive mapped types cannot hold null, so nulls are refused for them.
    if (dataTypeMappings.isPrimitive()) {
      return false;
    }
    
    return true;      
  }
  
  private boolean isForeignKeyAttribute(UMLAttribute currAttribute) {
    Collection<UMLAttribute> attributeList = getForeignKeyAttrs().values();
    
    Iterator<UMLAttribute> attributeListIter = attributeList.iterator();
    
    while(attributeListIter.hasNext()) {
      UMLAttribute foreignKeyAttribute = attributeListIter.next();
      // Identity comparison: only the exact attribute objects stored in the foreign key map count,
      // not attributes that merely have the same name.
      if (currAttribute == foreignKeyAttribute) {
        return true;
      }      
    }
    
    return false;   
  }
}
