package norvora.util.tools.generator.code.xml;

import norvora.util.tools.generator.code.CodeWriter;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.UMLAttribute;
import norvora.util.tools.generator.model.ext.UMLEntityClass;
import norvora.util.tools.generator.model.ext.UMLModelExt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/** * This class populates Table schema XML file, Primary Key Index XML file and Foreign Key XML file*/
public class GenerateDatabaseXML {

  /**
   * Each accumulator element is static, so content gathered by one generator instance is visible
   * to all subclasses and survives across calls to generate() in the same JVM.
   */
  private static Element stEntities = new Element(
    "entities");
  private static Element stPrimaryKeys = new Element(
    "primarykeys");
  private static Element stForeignKeys = new Element(
    "foreignkeys");
  private static Element stIndices = new Element("indices");
  private static Element stBatches = new Element("batches");
  /**
   * Unique indices are emitted together with unique constraints into _UniqueConstraints.xml; there
   * is no separate file for them.
   */
  private static final Element kUniqueIndicesElement= new Element("uniqueindices");
  private static Element stUniqueConstraints = new Element("uniqueconstraints");
  private static Element stFids = new Element("fids");
  private static Element stFieldsReturned = new Element("fieldsreturned");

  /**
   * Empty by default, so the index name equals the table name unless a prefix is set before
   * generate() runs.
   */
  private static String stPrimaryKeyIndexNamePrefix =  "";

  private static boolean stEnableNamedPrimaryKeyConstraint = true;
  private static boolean stEnableNamedForeignKeyConstraints = true;

  /** list containing names of all fids generated, used for duplication checks */
  private static HashMap<String,String>  stFidNamesGenerated = new HashMap<String,String>();

  /** Used to store the prefix for the primary key name. This is prefixed to the table name which forms the full name of the primary key */
  private static String stPrimaryKeyConstraintNamePrefix =  "";


  /** Used to store all foreign key attributes. This is referred to when populating the unique constraint xml.*/
  private static HashMap<UMLAttribute, UMLAttribute> stForeignKeyAttrs = new HashMap<UMLAttribute, UMLAttribute>();

  /** Used to store information of entities whose foreign key references have been successfully processed.*/
  private static HashMap<UMLEntityClass, UMLEntityClass> stProcessedRoleClassesContainingKeys = new HashMap<UMLEntityClass, UMLEntityClass>();

  /** Used to store information of entities whose foreign key references are yet to be processed;*/
  private static HashMap<UMLEntityClass, UMLEntityClass> stEntitiesToBeProcessedLater = new HashMap<UMLEntityClass, UMLEntityClass>();

  /**
   * Per-instance holder for the document being written; generateFile replaces it after every file
   * so each output gets its own root.
   */
  private Element root = new Element("root");
  
/**
 * Sets the value of stEnableNamedPrimaryKeyConstraints.
 * @param enableUsage
 */
  public static void setUseNamedPrimaryKeyConstraints(boolean  enableUsage) {
    // Must be set before generate(); the flag is read while entities are processed, not when files
    // are written.
    GenerateDatabaseXML.stEnableNamedPrimaryKeyConstraint = enableUsage;
  }

  /**
   * Sets the value of stEnableNamedForeignKeyConstraints.
   * @param enableUsage
   */
  public static void setUseNamedForeignKeyConstraints(boolean enableUsage) {
    GenerateDatabaseXML.stEnableNamedForeignKeyConstraints = enableUsage;
  }

  /**
   * Package-private so subclasses building foreign keys can decide whether to emit a constraint
   * name.
   */
  static boolean isUseNamedForeignKeyConstraints() {
    return stEnableNamedForeignKeyConstraints;
  }

  /**
   * Sets the value of stPrimaryKeyConstraintNamePrefix.
   */
  public static void setStPrimaryKeyConstraintNamePrefix(
      String prefixString) {

    GenerateDatabaseXML.stPrimaryKeyConstraintNamePrefix  = prefixString;
  }
  
  /**
   * Sets the value of stPrimaryKeyIndexNamePrefix.
   */
  public static void setStPrimaryKeyIndexNamePrefix(
      String prefixString) {

    GenerateDatabaseXML.stPrimaryKeyIndexNamePrefix  = prefixString;
  }


  static Element getStEntities() {

    return stEntities;
  }

  static Element getStForeignKeys() {
    return stForeignKeys;
  }

  static Element getStIndices() {
    return stIndices;
  }

  static Element getStPrimaryKeys() {
    return stPrimaryKeys;
  }

  static Element getStBatches() {
    return stBatches;
  }

  static Element getStUniqueConstraints() {
    return stUniqueConstraints;
  }

  static Element getStFids() {
    return stFids;
  }
  
  static void setStEntities(Element stEntities) {
    GenerateDatabaseXML.stEntities = stEntities;
  }

  static void setStForeignKeys(Element stForeignKeys) {
    GenerateDatabaseXML.stForeignKeys = stForeignKeys;
  }

  static void setStIndices(Element stIndices) {
    GenerateDatabaseXML.stIndices = stIndices;
  }

  static void setStPrimaryKeys(Element stPrimaryKeys) {
    GenerateDatabaseXML.stPrimaryKeys = stPrimaryKeys;
  }

  static void setStBatches(Element stBatches) {
    GenerateDatabaseXML.stBatches = stBatches;
  }

  static void setStUniqueConstraints(Element stUniqueConstraints) {
    GenerateDatabaseXML.stUniqueConstraints = stUniqueConstraints;
  }


  static void setStFids(Element stFids) {
    GenerateDatabaseXML.stFids = stFids;
  }
  
  static void setStFieldsReturned(Element stFieldsReturned) {
    GenerateDatabaseXML.stFieldsReturned = stFieldsReturned;
  }
  
  static Element getStFieldsReturned() {
    return stFieldsReturned;
  }


  /**
   * Generates the DDL XML files: tables, primary keys, unique constraints, foreign keys,
   * indices, batches, fids and fields returned.
   *
   */
  public void generate() throws GeneratorException {

    // All accumulators must be filled before any file is written, because each file serializes the
    // shared static elements as they stand after this call.
    generateEntities();

    // Each comment/element pair added to root ends up in the next file written; the order of
    // addContent and generateFile calls decides which content lands in which file.
    root.addContent(DatabaseXMLTagConstants.kEntitiesComment);
    root.addContent(stEntities);
    generateFile("_Tables.xml"); //$NON-NLS-1$

    root.addContent(DatabaseXMLTagConstants.kPrimaryKeysComment);
    root.addContent(stPrimaryKeys);
    generateFile("_PrimaryKeys.xml"); //$NON-NLS-1$

    // No generateFile call follows, so the unique indices go into the same file as the unique
    // constraints written next.
    root.addContent(DatabaseXMLTagConstants.kUniqueIndicesComment);
    root.addContent(kUniqueIndicesElement);
    
    root.addContent(DatabaseXMLTagConstants.kUniqueConstraintsComment);
    root.addContent(stUniqueConstraints);
    generateFile("_UniqueConstraints.xml"); //$NON-NLS-1$

    root.addContent(DatabaseXMLTagConstants.kForeignKeysComment);
    root.addContent(stForeignKeys);
    generateFile("_ForeignKeys.xml"); //$NON-NLS-1$

    root.addContent(DatabaseXMLTagConstants.kIndicesComment);
    root.addContent(stIndices);
    generateFile("_Indices.xml"); //$NON-NLS-1$

    root.addContent(DatabaseXMLTagConstants.kBatchesComment);
    root.addContent(stBatches);
    generateFile("_Batch.xml"); //$NON-NLS-1$

    root.addContent(DatabaseXMLTagConstants.kFidsComment);
    root.addContent(stFids);
    generateFile("_Fids.xml"); //$NON-NLS-1$

    root.addContent(DatabaseXMLTagConstants.kFieldsReturnedComment);
    root.addContent(stFieldsReturned);
    generateFile("_FieldsReturned.xml"); //$NON-NLS-1$
  }

  /**
   * Helper method to generate XML file from DOM tree and clears the DOM to restore it
   * to the initial state
   * @param fileName The file name to be generated
   */
  private void generateFile(String fileName) throws GeneratorException {

    Document doc = new Document();
    doc.setRootElement(root);

    try {
      XMLOutputter serializer = new XMLOutputter(Format.getPrettyFormat());

      // The file name is the application name followed by the suffix, for example application
      // "App" with "_Tables.xml" gives <root>/ddl/App_Tables.xml.
      File xmlFile = new File(CodeWriter.getRootDirName() + "/ddl/" + //$NON-NLS-1$
          UMLModelExt.getDefaultModel().getApplicationName() + fileName);

      // Creates missing parent directories; a failure here is not detected, so the write below
      // will raise IOException instead.
      checkAndCreateDirectory(xmlFile);

      // The stream is not closed explicitly here.
      serializer.output(doc, new FileOutputStream(xmlFile));

    } catch (IOException e) {
      // A write failure is reported and generation continues, so the remaining files are still
      // attempted.
      MsgFactory.msg(40140).arg(fileName).report();
    }
    // Replaced even after a failure so content from this file never leaks into the next one.
    root = new Element("root");
  }

  /**
  * Checks that directory exists and if not, creates it.
  * @param targetFileNameObject The <code>File</code> object for the
  * target file that this method creates a directory for.
  * @throws GeneratorException The <code>GeneratorException</code> is
  * thrown if the target directory could not be written.
  */
  public static void checkAndCreateDirectory(File targetFileNameObject)
      throws GeneratorException {

    File directoryNameObject = targetFileNameObject.getParentFile();

    // A relative path with no parent gives null; the method only prints a note and returns,
    // leaving the write to proceed.
    if (null == directoryNameObject) {

      System.out.println(
        "Could not get containing directory of "
          + targetFileNameObject.getAbsolutePath());
      return;
    }

    // Create the full path containing the target filename
    if (!directoryNameObject.exists()) {
      // The result of mkdirs is ignored.
      directoryNameObject.mkdirs();
    }
  }


  /**
   * Populates Table schema XML file,  Primary Key Index XML file and Foreign Key XML file.
   * @throws GeneratorException
   */
  private void generateEntities() throws GeneratorException {

    // Held outside the try so the error report can name the entity that was being processed when
    // an unexpected exception occurred.
    UMLEntityClass currentEntity = null;
    try {
      int numEntities = 0;
      UMLEntityClass[] sortedEntities = UMLModelExt.getDefaultModel().getSortedEntities();
      numEntities = sortedEntities.length;
      for (int i = 0; i < numEntities; i++) {
        currentEntity = sortedEntities[i];
        // Deprecated entities produce no table, key, index or constraint output.
        if (currentEntity.isDeprecated()) {
          continue;
        }

        Element primaryKeysTag = new Element("name");
        Element foreignKeysTag = new Element("key");
        Element indexTag = new Element("index");
        // Only root entities (no superclass) are handled here; subclasses add nothing of their own
        // to these files.
        if (currentEntity.getSuperclass() == null) {
          // all the code that refers to foreign keys
          GenerateForeignKeysXML generateForeignKeysXML = new GenerateForeignKeysXML();
          // Foreign keys run first because they fill the processed and deferred maps that the
          // table check below and later entities depend on.
          generateForeignKeysXML.handleForeignKeys(currentEntity, foreignKeysTag);

          GeneratePrimaryKeysXML generatePrimaryKeysXML = new GeneratePrimaryKeysXML();
          String entityName = currentEntity.getName();
          primaryKeysTag.setAttribute("tablename", entityName); //$NON-NLS-1$
          if(stEnableNamedPrimaryKeyConstraint) {
            primaryKeysTag.setAttribute("constraintname", stPrimaryKeyConstraintNamePrefix+entityName);
          }
          primaryKeysTag.setAttribute("indexname", stPrimaryKeyIndexNamePrefix+entityName);
          generatePrimaryKeysXML.handlePrimaryKeys(currentEntity,  primaryKeysTag);

          // Entities whose referenced table has not been handled yet are skipped here and written
          // in the second pass below.
          if (!stEntitiesToBeProcessedLater.containsKey(currentEntity)) {
            GenerateTablesXML generateTablesXML = new GenerateTablesXML();
            generateTablesXML.handleEntities(currentEntity);
          }

          GenerateIndicesXML generateIndicesXML = new GenerateIndicesXML();
          generateIndicesXML.handleIndices(currentEntity, indexTag);
          
          GenerateUniqueContraintsXML generateUniqueContraintsXML = new  GenerateUniqueContraintsXML ();
          /** map that stores the constraint names of every constraint that is a composite explicit 
           * unique constraint or a single or composite implicit constraint. This map is used to avoid
           * duplicate constraints.
           * <unique-constraint attributes="attr1;attr2"> 
           * or
           * <unique-constraint tablename="Tabl1" attributes="attr1;"> 
           */
          HashMap<String,String> attributesToConstraintNameMap = new HashMap<String,String>();
          generateUniqueContraintsXML.handleExplicitUniqueIndexes(currentEntity, kUniqueIndicesElement,
              attributesToConstraintNameMap);
          generateUniqueContraintsXML.handleImplicitUniqueConstraints(currentEntity, attributesToConstraintNameMap);
        }
      }

      // Second pass: deferred entities are emitted after every other root entity, so tables come
      // after the ones they reference.
      for (Iterator<UMLEntityClass> iterator = (stEntitiesToBeProcessedLater
          .keySet()).iterator(); iterator.hasNext();) {
        UMLEntityClass entity = iterator.next();

        // This check repeats the root-entity test because the deferred map could in principle hold
        // any entity.
        if (entity.getSuperclass() == null) {
          GenerateTablesXML generateTablesXML = new GenerateTablesXML();
          generateTablesXML.handleEntities(entity);
        }
      }

      // Fids, fields returned and batches do not depend on entities and run after both passes.
      GenerateFidXML generateFidXML = new GenerateFidXML();
      generateFidXML.handleFids();
      
      GenerateFieldsReturnedXML generateFieldXML = new GenerateFieldsReturnedXML();
      generateFieldXML.handleFieldsReturned();

      GenerateBatchXML generateBatchXML = new GenerateBatchXML();
      generateBatchXML.handleBatch();

    } catch (GeneratorException g) {
      // Generator errors propagate unchanged; any other exception is reported once and stops
      // processing of the remaining entities.
      throw g;
    } catch (Exception e) {

      e.printStackTrace();
      MsgFactory.msg(40260).arg(currentEntity).report();
    }

  }

  /**
   * This method returns HashMap containing all the foreign key attributes.
   */
  HashMap<UMLAttribute, UMLAttribute> getForeignKeyAttrs() {
    return stForeignKeyAttrs;
  }

  /**
   * Returns the references to fids generated.
   *
   * @return HashMap
   */
  HashMap<String,String> getFidNamesGenerated() {
    return stFidNamesGenerated;
  }
  
  /**
   * This method returns HashMap containing the entities whose foreign keys have been successfully processed in Tables.xml 
   */
  HashMap<UMLEntityClass, UMLEntityClass> getProcessedRoleClassesContainingKeys() {
        return stProcessedRoleClassesContainingKeys;
    }
    
  /**
   * This method returns HashMap containing the entities whose foreign keys are yet to be processed in Tables.xml
   */
  HashMap<UMLEntityClass, UMLEntityClass> getEntitiesToBeProcessedLater() {
        return stEntitiesToBeProcessedLater;
    }

}
