/*
 * Turns the field-level security entries from Phase4ModelGen into fieldreturned elements,
 * appending each to the static fieldsreturned element shared through GenerateDatabaseXML, which
 * generate() later writes to the _FieldsReturned.xml file; elements follow the TreeMap's key
 * order.
 */
package norvora.util.tools.generator.code.xml;

import norvora.util.tools.generator.Phase4ModelGen;
import norvora.util.tools.generator.Phase4ModelGen.FieldReturnedInfo;

import java.util.Iterator;
import java.util.TreeMap;

import org.jdom.Element;

/**
 * This class populates data into FieldsReturned xml file through dom tree.
 */
class GenerateFieldsReturnedXML extends GenerateDatabaseXML {

  /**
   * Each map entry yields one element carrying its operation, field and sid names; an empty map
   * adds nothing.
   */
  public void handleFieldsReturned() {

	TreeMap<String, FieldReturnedInfo> fieldLevelSecurityEntries = 
		Phase4ModelGen.getFieldLevelSecurityEntries();
	
	Iterator<FieldReturnedInfo> i = fieldLevelSecurityEntries.values().iterator();
	String operationName = ""; //$NON-NLS-1$
	String fieldName = ""; //$NON-NLS-1$
	String sidName = ""; //$NON-NLS-1$
	FieldReturnedInfo fieldLevelSecurityInfo = null; 
	
	while(i.hasNext()){
		Element outputFieldTag = new Element ("fieldreturned");
		
		fieldLevelSecurityInfo = i.next();
		
		operationName = fieldLevelSecurityInfo.getOperationName();
		outputFieldTag.setAttribute("operationname", operationName);
		
		fieldName = fieldLevelSecurityInfo.getFieldName();
		outputFieldTag.setAttribute("fieldname", fieldName);
		
		sidName = fieldLevelSecurityInfo.getSidName();
		outputFieldTag.setAttribute("sidname", sidName);
		
		// JDOM's addContent returns the same shared element, so the setter stores it back
		// unchanged.
		setStFieldsReturned(getStFieldsReturned().addContent(outputFieldTag));
	}
  }
}
