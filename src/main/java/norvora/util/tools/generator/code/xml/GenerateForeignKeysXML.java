package norvora.util.tools.generator.code.xml;

import norvora.util.resources.StringUtil;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.UMLAssociation;
import norvora.util.tools.generator.model.UMLAssociationRole;
import norvora.util.tools.generator.model.UMLAttribute;
import norvora.util.tools.generator.model.ext.UMLEntityClass;

import java.util.ArrayList;
import java.util.Vector;

import org.jdom.Element;

/**
 * This class populates data into ForeignKeys xml file through dom tree.
 */
class GenerateForeignKeysXML extends GenerateDatabaseXML {
    /**
     * Static and never cleared, so the same generated code is treated as used by every later
     * association in the JVM.
     */
    private final static ArrayList<String> constraintNameUniqList = new ArrayList<String>();

    /**
     * Populates foreign keys into ForeignKey xml file.
     * @param entity current entity.
     * @param foreignKeysTag Element of foreign key xml file.
     */
    void handleForeignKeys(UMLEntityClass entity, Element foreignKeysTag) {

        UMLAssociation assoc = null; //current association

        boolean processedForeignKey = false;

        try {
            UMLAssociationRole corresRole = null; //corresponding Associated role
            UMLAssociationRole otherRole;
            UMLAttribute keyRoleAttr = null; //current key role attribute

            int assocSize = entity.getAssociations().size();

            for (int j = 0; j < assocSize; j++) {

                // Only associations stereotyped "foreignkey", compared without regard to case,
                // produce output.
                if (!entity.getAssociation(j).getStereotype().equalsIgnoreCase(
                        "foreignkey")) {//$NON-NLS-1$

                    continue;
                }

                assoc = entity.getAssociations().get(j);

                try {
                    corresRole = assoc.getCorrespondingRole(entity);

                    // If in a self association
                    // the key is not set then the current entity will 
                    // be the other role class, try that role before processing 
                    // both.

                    if (corresRole.getRoleClass() == assoc.getOtherRole(entity).
                    		getRoleClass()) {
                        otherRole = assoc.getOtherRole(entity);

                        if (otherRole.getKeys().size() > 0) {

                            corresRole = otherRole;
                        }
                    }

                    // Keys on the corresponding role mean this entity holds the foreign key
                    // columns.
                    if (corresRole.getKeys().size() > 0) { // Generate keys
                        processedForeignKey = true;
                        Element foreignKeyAssociationTag = new Element(
                                "association");
                        UMLEntityClass otherRoleClass = (UMLEntityClass) assoc
                                .getOtherRole(entity).getRoleClass();

                        StringBuilder keysBuffer = new StringBuilder();
                    	// The buffer starts as both table names; processCorrespondingRole appends
                    	// each local/remote field pair, and the result is hashed into the
                    	// constraint name.
                    	keysBuffer.append(entity.getTableName());

                    	keysBuffer.append(otherRoleClass.getTableName());


                        keyRoleAttr = processCorrespondingRole(entity,
                                corresRole, keyRoleAttr,
                                foreignKeyAssociationTag, otherRoleClass,
                                keysBuffer);
                        if(isUseNamedForeignKeyConstraints()){
                        	// An unnamed association gets a hashed name, which can be empty when
                        	// its code was already taken.
                        	if(StringUtil.isNullOrEmpty(assoc.getName())){
                        		foreignKeyAssociationTag.
                        		setAttribute("constraintname",
                        				getForeignKeyUniqueCode(keysBuffer.toString()));
                        	}else{
                        		foreignKeyAssociationTag.
                        		setAttribute("constraintname",
                        				assoc.getName());
                        	}
                        }
                        foreignKeyAssociationTag.setAttribute(
                                "tablename",
                                entity.getTableName());

                        foreignKeyAssociationTag.setAttribute(
                                "othertablename",
                                otherRoleClass.getTableName());

                        foreignKeysTag.addContent(foreignKeyAssociationTag);

                        // Marks this entity so that entities referencing it need not be deferred.
                        getProcessedRoleClassesContainingKeys().put(
                                entity, entity);
                    } else { // Defer entities whose referenced table has not been processed yet
                        otherRole = assoc.getOtherRole(entity);
                        // The other side holds the keys; if that entity is not yet processed, this
                        // entity's table is deferred to the second pass.
                        if (null != otherRole && otherRole.getKeys().size() > 0) {
                            UMLEntityClass otherRoleClass = (UMLEntityClass) otherRole
                                    .getRoleClass();
                            if (!getProcessedRoleClassesContainingKeys()
                                    .containsKey(otherRoleClass)) {
                                getEntitiesToBeProcessedLater()
                                        .put(entity,entity);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failing association is reported and the loop continues with the next one.
                    e.printStackTrace();
                    MsgFactory.msg(40260).arg(entity).arg(assoc).arg(
                    		corresRole).arg(keyRoleAttr).report();
                }
            }
        } catch (Exception e) { // a catch to prevent generation from dying
            // on the first error.  We will be able to
            // log all errors this way
            System.err.println(" Skipped entity: " + entity);

            e.printStackTrace();
        }
        // The key element is attached only when at least one association produced output, so
        // entities with none add nothing.
        if (processedForeignKey) {
            setStForeignKeys(getStForeignKeys().addContent(foreignKeysTag));
        }

    }

    /**
     * The main purpose of this method is returning a copy of keyRoleAttr having 
     * value of the corresponding Role's key.
     * @param entity
     * @param corresRole
     * @param keyRoleAttr
     * @param foreignKeyAssociationTag
     * @param otherRoleClass
     * @param keysBuffer
     * @return the last key attribute processed, or keyRoleAttr if there are no keys
     */
    private UMLAttribute processCorrespondingRole(UMLEntityClass entity,
            UMLAssociationRole corresRole, UMLAttribute keyRoleAttr,
            Element foreignKeyAssociationTag, UMLEntityClass otherRoleClass,
            StringBuilder keysBuffer) {
        UMLAttribute tempKeyRoleAttr = keyRoleAttr;
        // Generate the tags for each key in the association
        Vector<UMLAttribute> numCorresKeys = new Vector<UMLAttribute>();
        numCorresKeys = corresRole.getKeys();
        String strLocalFieldList = "";
        StringBuffer strRemoteFieldList = new StringBuffer();
        int numCorresKeysSize = numCorresKeys.size();
        for (int k = 0; k < numCorresKeysSize; k++) {
            Element foreignKeyPairTag = new Element(
                    "foreignkeypair");
            tempKeyRoleAttr = numCorresKeys.get(k);

            // Key attributes are looked up on the local entity by name and on the other entity by
            // type name; a missing one throws NullPointerException, which the caller reports.
            UMLAttribute localAttribute = entity
                    .getAttributeByName(tempKeyRoleAttr.getName());
            String attrKeyName = localAttribute.getShortName();
            foreignKeyPairTag
                    .setAttribute("localfield",
                            attrKeyName);
            keysBuffer.append(attrKeyName);
            strLocalFieldList += attrKeyName;


            UMLAttribute remoteAttribute = otherRoleClass
            .getAttributeByName(tempKeyRoleAttr.getTypeName());
            String attrKeyTypeName = remoteAttribute.getShortName();

            foreignKeyPairTag.setAttribute(
                    "remotefield", attrKeyTypeName);

            keysBuffer.append(attrKeyTypeName);
            strRemoteFieldList.append(attrKeyTypeName);
            // Recorded for later unique-constraint processing.
            getForeignKeyAttrs().put(remoteAttribute, remoteAttribute);

            foreignKeyAssociationTag.addContent(foreignKeyPairTag);
        }
        return tempKeyRoleAttr;
    }
        /**
         * Builds the foreign key identifier that is used as the foreign key unique constraint name
         * 
         * @param relationShipContent not null or blank
         * @return the constraint name, or an empty string if the content is empty or the code is already used
         */
        private String getForeignKeyUniqueCode(String relationShipContent){
            if(StringUtil.isNullOrEmpty(relationShipContent)){
                return "";
            }
            String local = relationShipContent;
            String hyphen = "-";
            int uniqId = getUniqueCode(local);
            String retValue = "" + uniqId;
            // A repeated hash returns an empty name instead of a suffixed one, so a collision
            // gives an empty constraint name.
            if(constraintNameUniqList.contains(retValue)){
                return "";
            }
            constraintNameUniqList.add(retValue);
            // Negative hashes begin with '-', which becomes '_'; for example -42 gives "FK__42".
            if(retValue.startsWith(hyphen)){
                retValue = retValue.replace('-', '_');
            }
                return "FK_" + retValue;
        }
        /**
         * Generates a unique code given a table name and
         * column name combination.
         * @param s
         * @return integer
         */
        private int getUniqueCode(String s) {
            // Since hash starts at 0, the block below always runs.
            int hash = 0;

            if (hash == 0) {
                int off = 0;
                int len = s.length();
                char val[] = s.toCharArray();
                int i = 0;
                int h = 0;
                h = 0;
                int multiplier = 1;
                // weights characters by powers of 31, starting from the last one
                for (i = off + len - 1; i >= off; i--) {
                    // Same result as String.hashCode with int overflow; for "ab", 'b'*1 + 'a'*31 =
                    // 98 + 3007 = 3105.
                    h += val[i]  * multiplier;
                    // multiplier*32 - multiplier equals multiplier*31, wrapping on overflow.
                    int shifted = multiplier << 5;
                    multiplier= shifted - multiplier;
                }
                hash= h;
            }
            return hash;
        }

    }
