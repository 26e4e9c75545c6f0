package norvora.util.tools.persistence.generator.adapters;

import norvora.util.tools.persistence.generator.common.OutputFileWriter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The representation of a DAL entity, with details of the operations to be
 * wrapped and the attributes comprising its structures.
 */
final class Entity extends DefaultHandler {

  /** The map of all entities parsed by the static handler, keyed by name. */
  private static Map<String, Entity> stEntities = new HashMap();

  /** Whether the entity is annotated with the ALLOW_OPTIMISTIC_LOCKING option. */
  private boolean allowOptimisticLocking;

  /** The cached backing field for the derived codePackage property. */
  private String codePackage;

  /** The current operation which attributes and parameters are associated with. */
  private ModelOperation currentOperation;

  /** Whether the entity should be treated as deprecated. */
  private boolean deprecated;

  /** Builder to wrap handling of DefaultHandler's {@link #characters} chunking. */
  private StringBuilder documentationStringBuilder;

  /** The list of attributes which comprise the details structure. */
  private final List<ModelAttribute> dtlsAttributes = new ArrayList();

  /** The key attribute belonging to the details structure, if single. */
  private ModelAttribute keyAttribute;

  /** The list of attributes which comprise the key structure. */
  private final List<ModelAttribute> keyAttributes = new ArrayList();

  /** The generated structure for holding key details. */
  private Struct keyStruct;

  /** Whether multiple key attributes were found for the entity. */
  private boolean multipleKeys;

  /** Whether multiple insert operations were found for the entity. */
  private boolean multipleStandardInsertOperations;

  /** Whether multiple modify operations were found for the entity. */
  private boolean multipleStandardModifyOperations;

  /** Whether multiple read operations were found for the entity. */
  private boolean multipleStandardReadOperations;

  /** Whether multiple remove operations were found for the entity. */
  private boolean multipleStandardRemoveOperations;

  /** The unqualified name of the DAL entity. */
  private String name;

  /** The parsed operations belonging to the DAL entity. */
  private final List<ModelOperation> operations = new ArrayList();

  /** The project-specific output package for generated adapter classes. */
  private String outputCodePackage;

  /** The qualified name of the DAL entity. */
  private String qualifiedName;

  /** The readmulti operations selected for wrapping, if viable. */
  private final List<ModelOperation> readmultis = new ArrayList();

  /** The singleton read operations selected for wrapping, if viable. */
  private final List<ModelOperation> singletonReads = new ArrayList();

  /** The standard insert operation to wrap, if only one public operation. */
  private ModelOperation standardInsertOperation;

  /** The standard modify operation to wrap, if only one public operation. */
  private ModelOperation standardModifyOperation;

  /** The standard read operation to wrap, if only one public operation. */
  private ModelOperation standardReadOperation;

  /** The standard remove operation to wrap, if only one public operation. */
  private ModelOperation standardRemoveOperation;

  /**
   * The map of entities parsed by the static handler, keyed by name.
   *
   * @return all the entities parsed by the static handler, keyed by name.
   */
  static Map<String, Entity> entities() {
    return stEntities;
  }

  /** Generate the key struct from the parsed key attributes. */
  void addGeneratedStructs() {
    // An empty model package gives no prefix, so the qualified name is the bare "<name>Key" rather
    // than one with a leading dot.
    String modelCodePackage = getModelCodePackage().trim();
    String modelCodePackagePrefix = (modelCodePackage.length() > 0)
      ? modelCodePackage + '.' : "";
    // This assumes the key attributes are already parsed, so call it after endElement for CLASS.
    keyStruct
      = new Struct(name + "Key", modelCodePackagePrefix + name + "Key",
        qualifiedName);
    for (ModelAttribute attribute : keyAttributes) {
      keyStruct.addAttribute(attribute);
    }
  }

  /** Determine the operations to process after all entities are parsed. */
  void analyseParsedOperations() {
    // Call this only after parsing is complete. The first public operation of each standard kind
    // is kept, and any later one only sets the "multiple" flag, which makes the generated method
    // unimplemented.
    for (ModelOperation operation : operations) {
      if (operation.isPublicNoModelledArgs("read")) {
        if (standardReadOperation == null) {
          standardReadOperation = operation;
        } else {
          multipleStandardReadOperations = true;
        }
      } else if (operation.isPublicNoModelledArgs("insert")) {
        if (standardInsertOperation == null) {
          standardInsertOperation = operation;
        } else {
          multipleStandardInsertOperations = true;
        }
      } else if (operation.isPublicNoModelledArgs("modify")) {
        if (standardModifyOperation == null) {
          standardModifyOperation = operation;
        } else {
          multipleStandardModifyOperations = true;
        }
      } else if (operation.isPublicNoModelledArgs("remove")) {
        if (standardRemoveOperation == null) {
          standardRemoveOperation = operation;
        } else {
          multipleStandardRemoveOperations = true;
        }
      } else if (operation.isPublic("nsread")) {
        checkSingletonRead(operation);
      } else if (operation.isPublic("ns")) {
        checkSingletonRead(operation);
      } else if (operation.isPublic("nkread")) {
        checkSingletonRead(operation);
      } else if (operation.isPublic("readmulti")) {
        checkReadmulti(operation);
      } else if (operation.isPublic("nsreadmulti")) {
        checkReadmulti(operation);
      } else if (operation.isPublic("nsmulti")) {
        checkReadmulti(operation);
      } else if (operation.isPublic("nkreadmulti")) {
        checkReadmulti(operation);
      }
    }
  }

  /**
   * {@inheritDoc}
   * <p>
   * This method captures javadoc content in between tags.
   */
  @Override
  public void characters(char[] ch, int start, int length) throws SAXException {
    // Text is gathered only while a documentation element is open. SAX may split one text node
    // across several calls, so the pieces are appended rather than replaced.
    if (documentationStringBuilder != null) {
      documentationStringBuilder.append(ch, start, length);
    }
  }

  /**
   * Consider a readmulti operation for wrapping, if well-formed.
   *
   * @param operation The parsed operation.
   */
  private void checkReadmulti(ModelOperation operation) {
    // An empty type is accepted for readmultis but not for singleton reads. Only operations that
    // return this entity's Dtls struct, or have no type, are wrapped.
    if (operation.getType().equals(name + "Dtls") || "".equals(operation.getType())) {
      readmultis.add(operation);
      operation.analyseStructParameters();
    }
  }

  /**
   * Consider a singleton read operation for wrapping, if well-formed.
   *
   * @param operation The parsed operation.
   */
  private void checkSingletonRead(ModelOperation operation) {
    // A singleton read is wrapped only if it returns this entity's own Dtls struct; any other
    // return type could not fit the adapter's dtls-returning signature.
    if (operation.getType().equals(name + "Dtls")) {
      singletonReads.add(operation);
      operation.analyseStructParameters();
    }
  }

  /**
   * The path of the package in which the generated DAL code resides.
   *
   * @return the path of the package containing the generated DAL code.
   */
  private String codePackage() {
    // The package is computed once and cached. The project package is prepended to the model
    // package's code package, so both must be available on the first call.
    if (codePackage == null) {
      ModelPackage modelPackage = ModelPackage.getPackageForQualifiedName(qualifiedName);
      codePackage = AdapterGenerator.getProjectPackage() + modelPackage.getCodePackage();
    }
    return codePackage;
  }

  /**
   * The fully qualified name of the details struct for the entity.
   *
   * @return the fully qualified name of the generated details struct.
   */
  private String dtlsStructText() {
    return codePackage() + ".struct." + name + "Dtls";
  }

  /**
   * {@inheritDoc}
   * <p>
   * This method caches the parsed entity into a static map for later use.
   */
  @Override
  public void endElement(String uri, String localName, String qName)
  throws SAXException {
    if ("CLASS".equals(localName)) {
      // Entities are keyed by the trimmed, upper-cased name, so lookups in the map must normalise
      // the same way; a second entity with the same name replaces the first.
      stEntities.put(name.trim().toUpperCase(), this);
      // The handler is cleared only once the whole CLASS element has closed, after this entity has
      // been registered in the map.
      ModelFirstParseContentHandler.clearHandler();
    } else if ("CLASS.OPERATION".equals(localName)) {
      // Clearing the current operation stops later parameters or options from attaching to an
      // operation whose element has already closed.
      currentOperation = null;
    } else if ("CLASS.DOCUMENTATION".equals(localName)) {
      // This assumes a CLASS.DOCUMENTATION start always came first; the builder is created in
      // startElement and would otherwise be null here.
      if (documentationStringBuilder.toString().contains("@deprecated")){
        setDeprecated();
      }
      // Setting the builder back to null stops characters outside documentation elements from
      // being captured.
      documentationStringBuilder = null;
    } else if ("CLASS.OPERATION.DOCUMENTATION".equals(localName)) {
      if (documentationStringBuilder.toString().contains("@deprecated")){
        // The operation documentation is nested inside CLASS.OPERATION, so currentOperation is
        // still set when this end tag arrives.
        currentOperation.setDeprecated();
      }
      documentationStringBuilder = null;
    }
  }

  /**
   * Generate the adapter code for the entity.
   *
   * @param baseDirectory The directory in which to write the generated code.
   * @throws IOException If a problem occurs while writing the generated code.
   */
  public void generateAdapterCode(File baseDirectory)
  throws IOException {
    // This must be set before writeEntityAdapter runs, because that method writes it as the
    // package declaration of the generated file.
    outputCodePackage = codePackage() + ".impl";
    // The package dots become directory separators, for example a package a.b.impl becomes the
    // path a/b/impl under the base directory.
    File outputDirectory = new File(baseDirectory, outputCodePackage.replace('.', File.separatorChar));
    outputDirectory.mkdirs();
    File outputFile = new File(outputDirectory, name + "Adapter.java");
    OutputFileWriter writer = new OutputFileWriter(outputFile);
    writer.writeCopyright();
    writeEntityAdapter(writer);
    writer.close();
  }

  /**
   * The path of the package in which the model resides.
   *
   * @return The path of the package in which the model resides.
   */
  String getModelCodePackage() {
    return ModelPackage.getPackageForQualifiedName(qualifiedName).getCodePackage();
  }

  /**
   * The unqualified name of the DAL entity.
   *
   * @return the unqualified name of the DAL entity.
   */
  String getName() {
    return name;
  }

  /**
   * {@inheritDoc}
   * <p>
   * This method delegates to the superclass implementation.
   */
  @Override
  public void ignorableWhitespace(char[] ch, int start, int length)
  throws SAXException {
    super.ignorableWhitespace(ch, start, length);
  }

  /**
   * Check whether the operation is marked with @deprecated.
   *
   * @param modelOperation The operation to be checked.
   * @return true if the operation is marked with a @deprecated tag.
   */
  private boolean isDeprecated(ModelOperation modelOperation) {
    // A null operation means no standard operation of that kind was found, so no @Deprecated
    // annotation is emitted.
    if (modelOperation == null) {
      return false;
    }
    return modelOperation.isDeprecated();
  }

  /**
   * The fully qualified name of the key struct for the entity.
   *
   * @return the fully qualified name of the generated key struct.
   */
  private String keyStructText() {
    return codePackage() + ".struct." + name + "Key";
  }

  /**
   * {@inheritDoc}
   * <p>
   * This method delegates to the superclass implementation.
   */
  @Override
  public void notationDecl(String name, String publicId, String systemId)
  throws SAXException {
    super.notationDecl(name, publicId, systemId);
  }

  /**
   * {@inheritDoc}
   * <p>
   * This method delegates to the superclass implementation.
   */
  @Override
  public void processingInstruction(String target, String data)
  throws SAXException {
    super.processingInstruction(target, data);
  }

  /**
   * {@inheritDoc}
   * <p>
   * This method delegates to the superclass implementation.
   */
  @Override
  public InputSource resolveEntity(String publicId, String systemId)
  throws IOException, SAXException {
    return super.resolveEntity(publicId, systemId);
  }

  private void setDeprecated() {
    this.deprecated = true;
  }


  /**
   * {@inheritDoc}
   * <p>
   * This method delegates to the superclass implementation.
   */
  @Override
  public void skippedEntity(String name)
  throws SAXException {
    super.skippedEntity(name);
  }

  /**
   * {@inheritDoc}
   * <p>
   * This method generates information about the elements it passes.
   */
  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes)
  throws SAXException {
    if ("CLASS".equals(localName)) {
      name = attributes.getValue("NAME");
      qualifiedName = attributes.getValue("QUALIFIEDNAME");
    } else if ("CLASS.ATTRIBUTE".equals(localName)) {
      ModelAttribute modelAttribute
      = new ModelAttribute(attributes.getValue("NAME"), attributes.getValue("TYPE"));
      dtlsAttributes.add(modelAttribute);
      if ("key".equals(attributes.getValue("STEREOTYPE"))) {
        keyAttributes.add(modelAttribute);
        // Only the first key attribute is kept as keyAttribute. A second one sets multipleKeys,
        // and then no adapter is generated.
        if (keyAttribute == null) {
          keyAttribute = modelAttribute;
        } else {
          multipleKeys = true;
        }
      }
    }else if ("CLASS.DOCUMENTATION".equals(localName)) {
      documentationStringBuilder = new StringBuilder();
    }else if ("CLASS.OPERATION.DOCUMENTATION".equals(localName)) {
      documentationStringBuilder = new StringBuilder();
    }else if ("CLASS.OPERATION".equals(localName)) {
      currentOperation= new ModelOperation(attributes.getValue("NAME"),
          attributes.getValue("TYPE"),attributes.getValue("STEREOTYPE"),
          attributes.getValue("VISIBILITY"));
      operations.add(currentOperation);
    } else if ("CLASS.OPERATION.PARAMETER".equals(localName)) {
      ModelOperationParameter modelOperationParameter
      = new ModelOperationParameter(this,attributes.getValue("TYPE"));
      // This assumes the parameter element is nested inside an operation element; outside one,
      // currentOperation is null.
      currentOperation.addOperationParameter(modelOperationParameter);
    } else if ("CLASS.OPERATION.OPTION".equals(localName)) {
      if("OPTIMISTIC_LOCKING".equals(attributes.getValue("NAME"))){
        currentOperation.setOptimisticLocking
          ("yes".equalsIgnoreCase(attributes.getValue("VALUE")));
      }
    } else if ("CLASS.OPTION".equals(localName)) {
      if ("ALLOW_OPTIMISTIC_LOCKING".equals(attributes.getValue("NAME"))) {
        // Values are matched without regard to case, so only "yes" in any case enables the option
        // and any other value, including a missing one, disables it.
        allowOptimisticLocking
          = "yes".equalsIgnoreCase(attributes.getValue("VALUE"));
      }
    }
  }

  /**
   * {@inheritDoc}
   * <p>
   * This method delegates to the superclass implementation.
   */
  @Override
  public void startPrefixMapping(String prefix, String uri)
  throws SAXException {
    super.startPrefixMapping(prefix, uri);
  }

  /**
   * {@inheritDoc}
   * <p>
   * This method delegates to the superclass implementation.
   */
  @Override
  public void unparsedEntityDecl(String name, String publicId, String systemId, String notationName)
  throws SAXException {
    super.unparsedEntityDecl(name, publicId, systemId, notationName);
  }

  /**
   * Write boilerplate for handling exceptions within adapter methods.
   *
   * @param writer The stream for writing the boilerplate code.
   * @throws IOException If an error occurs while writing the code.
   */
  private void writeCatchBlock(OutputFileWriter writer)
  throws IOException {
    // AppRuntimeException is rethrown unchanged so that it is not wrapped a second time, and any
    // other exception is wrapped in one. The generated methods therefore throw only unchecked
    // exceptions.
    writer.write("    } catch (final norvora.util.exception.AppRuntimeException e) {\n");
    writer.write("      throw e;\n");
    writer.write("    } catch (final java.lang.Exception e) {\n");
    writer.write("      throw new norvora.util.exception.AppRuntimeException(e);\n");
    writer.write("    }\n");
  }

  /**
   * Write the code package lookup property for the entity.
   *
   * @param writer The stream for writing the generated code.
   * @throws IOException If an error occurs while writing the code.
   */
  void writeCodePackageProperty(OutputFileWriter writer)
  throws IOException {
    // This writes a properties-style line mapping the entity name to its code package, for example
    // Foo=pkg.path.
    writer
      .write(getName() + "=" + codePackage() + "\n");
  }

  /**
   * Write the content of the entity's adapter.
   *
   * @param writer The stream for writing the generated code.
   * @throws IOException If an error occurs while writing the code.
   */
  private void writeEntityAdapter(OutputFileWriter writer)
  throws IOException {
    if (keyAttribute == null) {
      writer.write("// Entity has no key specified - cannot generate adapter\n");
      return;
    }
    if (multipleKeys) {
      writer.write("// Entity has a multiple-attribute key - cannot generate adapter\n");
      return;
    }

    writer.write("package " + outputCodePackage + ";\n");
    writer.write("\n");
    writer.write("/**\n");
    writer.write(" * Adapts the generated DAL code for use with the persistence package. \n");
    writer.write(" *\n");
    writer.write(" * @see " + codePackage() +  ".intf." + name + "\n");
    if(deprecated){
      writer.write(" * @deprecated\n");
    }
    writer.write(" */\n");
    if(deprecated){
      writer.write("@Deprecated\n");
    }
    writer.write("@SuppressWarnings(\"all\")\n");
    writer.write("@com.google.inject.Singleton\n");
    // The adapter's key type is the unwound type of the single key attribute, and that same type
    // is used by getKey, read and remove.
    writer.write("public final class " + name + "Adapter implements norvora.util.persistence.EntityAdapter<" + keyAttribute.getType().getUnwoundType().getName() + ", " + dtlsStructText() + "> {\n");
    writer.write("\n");
    writeMaximumStringLengthConstants(writer);
    writer.write("  /**\n");
    writer.write("   * An instance of the underlying generated DAL interface for interacting\n");
    writer.write("   * with the database table.\n");
    writer.write("   */\n");
    // The generated adapter creates the DAL instance lazily, on first use, through its factory
    // rather than when the adapter is constructed.
    writer.write(
      "  private " + codePackage() + ".intf." + name + " _wrappedEntity;\n\n" +
      "  private " + codePackage() + ".intf." + name + " getWrappedEntity() {\n" +
      "    if (_wrappedEntity == null) {\n" +
      "      _wrappedEntity = " + codePackage() + ".fact." + name + "Factory.newInstance();\n" +
      "    }\n" +
      "    return _wrappedEntity;\n" +
      "  }\n");
    writer.write("\n");
    writeInheritDoc(writer);
    writer.write("  public int getVersionNo(");
    // When optimistic locking is disabled, the generated parameter goes unused because the body
    // only throws, so it is marked to suppress the warning.
    if (! allowOptimisticLocking) {
      writeUnused(writer);
    }
    writer.write(dtlsStructText() + " dtls) {\n");
    if (allowOptimisticLocking) {
      writer.write("    return dtls.versionNo;\n");
    } else {
      writer.write("    //Optimistic locking is not enabled for this database table\n");
      writeUnimplemented(writer);
    }
    writer.write("  }\n");
    writer.write("\n");
    writeInheritDoc(writer);
    writer.write("  public Class<" + dtlsStructText() + "> getDtlsClass() {\n");
    writer.write("    return " + dtlsStructText() + ".class;\n");
    writer.write("  }\n");
    writer.write("\n");
    writeInheritDoc(writer);
    writer.write("  public " + keyAttribute.getType().getUnwoundType().getName() + " getKey(final " + dtlsStructText() + " dtls) {\n");
    writer.write("    return dtls." + keyAttribute.getName() + ";\n");
    writer.write("  }\n");
    writer.write("\n");
    writeInheritDoc(writer);
    writer.write("  public " + dtlsStructText() + " newDetails() {\n");
    writer.write("    return new " + dtlsStructText() + "();\n");
    writer.write("  }\n");
    writer.write("\n");
    // The standard methods are always written, even when no operation backs them, so the generated
    // class supplies every method of the interface it declares; missing ones throw
    // UnimplementedException instead.
    writeStandardRead(writer);
    writeStandardInsert(writer);
    writeStandardModifyNoLock(writer);
    writeStandardModifyWithOptimisticLock(writer);
    writeStandardRemove(writer);
    for (ModelOperation singletonRead : singletonReads) {
      writeSingletonRead(singletonRead, writer);
    }
    for (ModelOperation readmulti : readmultis) {
      writeReadmulti(readmulti, writer);
    }
    writer.write("}\n");
  }

  /**
   * Write boilerplate for including inherits documentation for a method.
   *
   * @param writer The stream for writing the generated code.
   * @throws IOException If an error occurs while writing the code.
   */
  private void writeInheritDoc(OutputFileWriter writer)
  throws IOException {
    writer.write("  /**\n");
    writer.write("   * {@inheritDoc}\n");
    writer.write("   */\n");
  }

  /**
   * Write defined length constants for all applicable properties of the entity.
   *
   * @param writer The stream for writing the generated code.
   * @throws IOException If an error occurs while writing the code.
   */
  private void writeMaximumStringLengthConstants(OutputFileWriter writer)
  throws IOException {
    for (ModelAttribute dtlsAttribute : dtlsAttributes) {
      Integer length = dtlsAttribute.getType().getLength();
      // A constant is emitted only for attributes whose type has a length; attributes without one
      // get no kMaxLength_ field.
      if (length != null) {
        writer.write("  /**\n");
        writer.write("   * Maximum permitted length of the '" + dtlsAttribute.getName() + "' column value.\n");
        writer.write("   */\n");
        writer.write("  public static final int kMaxLength_" + dtlsAttribute.getName() + " = " + length + ";\n\n");
      }
    }
  }

  /**
   * Write adapter methods for a readmulti operation.
   *
   * @param readmulti The parsed operation.
   * @param writer The stream for writing the generated code.
   * @throws IOException If an error occurs while writing the code.
   */
  private void writeReadmulti(ModelOperation readmulti, OutputFileWriter writer)
  throws IOException {
    Struct readmultiKeyStruct = readmulti.getKeyStruct();
    writer.write("  /**\n");
    writer.write("   * @see " + codePackage() + ".intf." + name + "#" + readmulti.getName() + "(");
    if (readmultiKeyStruct != null) {
      writer.write(readmultiKeyStruct.getJavaQualifiedName());
    }
    writer.write(")\n");
    writer.write("   *\n");
    if (readmultiKeyStruct != null) {
      readmultiKeyStruct.writeParamJavadoc(writer);
    }
    writer.write("   * @return an array of the generated dtls struct for the retrieved record(s), or an empty array if not found.\n");
    if(readmulti.isDeprecated()){
      writer.write("   * @deprecated\n");
    }
    writer.write("   */\n");
    if(readmulti.isDeprecated()){
      writer.write("  @Deprecated\n");
    }
    // Two overloads are written for each readmulti: one returns an array, and the other streams
    // each row to a ReadmultiOperation.
    writer.write("  public " + dtlsStructText() + "[] " + readmulti.getName() + "(");
    if (readmultiKeyStruct != null) {
      readmultiKeyStruct.writeArguments(writer);
    }
    writer.write(") {\n");
    if (readmultiKeyStruct != null) {
      writer.write("    final " + readmultiKeyStruct.getJavaQualifiedName() + " key = new " + readmultiKeyStruct.getJavaQualifiedName() + "();\n");
    }
    writer.write("\n");
    if (readmultiKeyStruct != null) {
      readmultiKeyStruct.writeKeyMappings(writer);
    }
    writer.write("\n");
    writer.write("    try {\n");
    writer.write("      return getWrappedEntity()." + readmulti.getName() + "(");
    if (readmultiKeyStruct != null) {
      writer.write("key");
    }
    // The DAL readmulti returns a list wrapper, and its dtls.items() supplies the array that this
    // method returns.
    writer.write(").dtls.items();\n");
    writeCatchBlock(writer);
    writer.write("  }\n\n");
    writer.write("  /**\n");
    writer.write("   * @see " + codePackage() + ".intf." + name + "#" + readmulti.getName() + "(");
    if (readmultiKeyStruct != null) {
      writer.write(readmultiKeyStruct.getJavaQualifiedName() + ", ");
    }
    writer.write("norvora.util.dataaccess.ReadmultiOperation)\n");
    writer.write("   *\n");
    if (readmultiKeyStruct != null) {
      readmultiKeyStruct.writeParamJavadoc(writer);
    }
    writer.write("   * @param rmop an operation which will process each row retrieved.\n");
    if(readmulti.isDeprecated()){
      writer.write("   * @deprecated\n");
    }
    writer.write("   */\n");
    if(readmulti.isDeprecated()){
      writer.write("  @Deprecated\n");
    }
    writer.write("  public void " + readmulti.getName() + "("
      + "final norvora.util.dataaccess.ReadmultiOperation<" + dtlsStructText() + "> rmop");
    if (readmultiKeyStruct != null) {
      writer.write(", ");
      readmultiKeyStruct.writeArguments(writer);
    }
    writer.write(") {\n");
    if (readmultiKeyStruct != null) {
      writer.write("    final " + readmultiKeyStruct.getJavaQualifiedName() + " key = new " + readmultiKeyStruct.getJavaQualifiedName() + "();\n");
    }
    writer.write("\n");
    if (readmultiKeyStruct != null) {
      readmultiKeyStruct.writeKeyMappings(writer);
    }
    writer.write("\n");
    writer.write("    try {\n");
    writer.write("      getWrappedEntity()." + readmulti.getName() + "(");
    if (readmultiKeyStruct != null) {
      writer.write("key, ");
    }
    writer.write("rmop);\n");
    writeCatchBlock(writer);
    writer.write("  }\n\n");
  }

  /**
   * Write adapter methods for a singleton read operation.
   *
   * @param singletonRead The parsed operation.
   * @param writer The stream for writing the generated code.
   * @throws IOException If an error occurs while writing the code.
   */
  private void writeSingletonRead(ModelOperation singletonRead, OutputFileWriter writer)
  throws IOException {
    // The ns stereotype takes no NotFoundIndicator, so not-found shows up as a
    // RecordNotFoundException and is mapped to null; the other stereotypes report it through the
    // indicator.
    boolean supportsNotFoundIndicator = ! "ns".equals(singletonRead.getStereotype());
    Struct readKeyStruct = singletonRead.getKeyStruct();
    writer.write("  /**\n");
    writer.write("   * @see " + codePackage() + ".intf." + name + "#" + singletonRead.getName() + "(" + (supportsNotFoundIndicator ? "norvora.util.type.NotFoundIndicator" : "") + ((supportsNotFoundIndicator  && readKeyStruct != null) ? ", " : "") + (readKeyStruct != null ? readKeyStruct.getJavaQualifiedName() : "") + ")" + "\n");
    writer.write("   *\n");
    if (readKeyStruct != null) {
      readKeyStruct.writeParamJavadoc(writer);
    }
    writer.write("   * @return the generated dtls struct for the retrieved record, or null if not found.\n");
    writer.write("   * @throws norvora.util.exception.MultipleRecordException if more than one record found.\n");
    if(singletonRead.isDeprecated()){
      writer.write("   * @deprecated\n");
    }
    writer.write("   */\n");
    if(singletonRead.isDeprecated()){
      writer.write("  @Deprecated\n");
    }
    writer.write("  public " + dtlsStructText() + " " + singletonRead.getName() + "(");
    if (readKeyStruct != null) {
      readKeyStruct.writeArguments(writer);
    }
    writer.write(") throws norvora.util.exception.MultipleRecordException {\n");
    if (supportsNotFoundIndicator) {
      writer.write("    final norvora.util.type.NotFoundIndicator notFoundIndicator = new norvora.util.type.NotFoundIndicator();\n");
      // This is declared without a value so that it is assigned inside the try block and read
      // after the catch block.
      writer.write("    final " + dtlsStructText() + " dtls;\n");
    }
    if (readKeyStruct != null) {
      writer.write("    final " + readKeyStruct.getJavaQualifiedName() + " key = new " + readKeyStruct.getJavaQualifiedName() + "();\n");
      writer.write("\n");
      readKeyStruct.writeKeyMappings(writer);
      writer.write("\n");
    }
    if (supportsNotFoundIndicator) {
      writer.write("    try {\n");
      writer.write("      dtls = getWrappedEntity()." + singletonRead.getName() + "(notFoundIndicator" + (readKeyStruct == null ? "" : ", key") + ");\n");
      writeCatchBlock(writer);
      // This line is emitted after the catch block closes, so a not-found record returns null, not
      // any partly filled dtls.
      writer.write("    return notFoundIndicator.isNotFound() ? null : dtls;\n");
    } else {
      writer.write("    try {\n");
      writer.write("      return getWrappedEntity()." + singletonRead.getName() + "(" + (readKeyStruct == null ? "" : "key") + ");\n");
      // This catch is placed before the generic catches written by writeCatchBlock, so that it
      // takes priority over the catch of java.lang.Exception.
      writer.write("    } catch (final norvora.util.exception.RecordNotFoundException e) {\n");
      writer.write("      return null;\n");
      writeCatchBlock(writer);
    }
    writer.write("  }\n\n");
  }

  /**
   * Write adapter methods for the standard insert operation.
   *
   * @param writer The stream for writing the generated code.
   * @throws IOException If an error occurs while writing the code.
   */
  private void writeStandardInsert(OutputFileWriter writer)
  throws IOException {
    writeInheritDoc(writer);
    if (isDeprecated(standardInsertOperation)) {
      writer.write("  @Deprecated\n");
    }
    writer.write("  public void insert(");
    if (multipleStandardInsertOperations || (standardInsertOperation == null)) {
      writeUnused(writer);
    }
    writer.write("final " + dtlsStructText() + " dtls) {\n");
    if (multipleStandardInsertOperations) {
      writer.write("    // Multiple public standard insert operations found\n");
      writeUnimplemented(writer);
    } else if (standardInsertOperation == null) {
      writer.write("    // No public standard insert operations found\n");
      writeUnimplemented(writer);
    } else {
      writer.write("    try {\n");
      writer.write("      getWrappedEntity()." + standardInsertOperation.getName() + "(dtls);\n");
      writeCatchBlock(writer);
    }
    writer.write("  }\n\n");
  }

  /**
   * Write adapter methods for the standard modify operation.
   *
   * @param writer The stream for writing the generated code.
   * @throws IOException If an error occurs while writing the code.
   */
  private void writeStandardModifyNoLock(OutputFileWriter writer)
  throws IOException {
    writeInheritDoc(writer);
    if (isDeprecated(standardModifyOperation)) {
      writer.write("  @Deprecated\n");
    }
    writer.write("  public void modifyNoLock(");
    if (multipleStandardModifyOperations || (standardModifyOperation == null)) {
      writeUnused(writer);
    }
    writer.write("final " + dtlsStructText() + " dtls) {\n");
    if (multipleStandardModifyOperations) {
      writer.write("    // Multiple public standard modify operations found\n");
      writeUnimplemented(writer);
    } else if (standardModifyOperation == null) {
      writer.write("    // No public standard modify operations found\n");
      writeUnimplemented(writer);
    } else {
      writer.write("    final " + keyStructText() + " key = new " + keyStructText() + "();\n");
      // The key struct is filled from the dtls's own key field, so the record being modified is
      // the one whose id is in dtls.
      writer.write("    key." + keyAttribute.getName() + " = dtls." + keyAttribute.getName() + ";\n");
      writer.write("    try {\n");
      writer.write("      getWrappedEntity()." + standardModifyOperation.getName() + "(key, dtls);\n");
      writeCatchBlock(writer);
    }
    writer.write("  }\n\n");
  }

  /**
   * Write adapter methods for the standard modify operation with optimistic locking.
   *
   * @param writer The stream for writing the generated code.
   * @throws IOException If an error occurs while writing the code.
   */
  private void writeStandardModifyWithOptimisticLock(OutputFileWriter writer)
  throws IOException {
    writeInheritDoc(writer);
    if (isDeprecated(standardModifyOperation)) {
      writer.write("  @Deprecated\n");
    }
    writer.write("  public void modifyWithOptimisticLock(");
    // Locking is taken as usable when the entity allows it and either there is no single standard
    // modify or that modify has locking enabled. With no standard modify, the method delegates to
    // modifyNoLock, and that method throws UnimplementedException.
    if (! allowOptimisticLocking || ((standardModifyOperation != null) && ! standardModifyOperation.getOptimisticLocking())) {
      writeUnused(writer);
    }
    writer.write("final " + dtlsStructText() + " dtls,");
    if (! allowOptimisticLocking || ((standardModifyOperation != null) && ! standardModifyOperation.getOptimisticLocking())) {
      writeUnused(writer);
    }
    writer.write("final int versionNo) {\n");
    if (! allowOptimisticLocking) {
      writer.write("    //Optimistic locking is not enabled for this database table\n");
      writeUnimplemented(writer);
    } else if ((standardModifyOperation != null) && ! standardModifyOperation.getOptimisticLocking()) {
      writer.write("    // Optimistic locking not enabled for the single standard modify operation\n");
      writeUnimplemented(writer);
    } else {
      // The supplied version number is written into dtls before delegating, so the DAL modify
      // checks it against the version stored in the row.
      writer.write("    dtls.versionNo = versionNo;\n");
      writer.write("    modifyNoLock(dtls);\n");
    }
    writer.write("  }\n\n");
  }

  /**
   * Write adapter methods for the standard read operation.
   *
   * @param writer The stream for writing the generated code.
   * @throws IOException If an error occurs while writing the code.
   */
  private void writeStandardRead(OutputFileWriter writer)
  throws IOException {
    writeInheritDoc(writer);
    if (isDeprecated(standardReadOperation)) {
      writer.write("  @Deprecated\n");
    }
    writer.write("  public " + dtlsStructText() + " read(");
    if (multipleStandardReadOperations || (standardReadOperation == null)) {
      writeUnused(writer);
    }
    writer.write("final " + keyAttribute.getType().getUnwoundType().getName() + " id, ");
    if (multipleStandardReadOperations || (standardReadOperation == null)) {
      writeUnused(writer);
    }
    writer.write("final boolean forUpdate) {\n");
    if (multipleStandardReadOperations) {
      writer.write("    // Multiple public standard read operations found\n");
      writeUnimplemented(writer);
    } else if (standardReadOperation == null) {
      writer.write("    // No public standard read operations found\n");
      writeUnimplemented(writer);
    } else {
      writer.write("    final " + keyStructText() + " key = new " + keyStructText() + "();\n");
      writer.write("    key." + keyAttribute.getName() + " = id;\n");
      writer.write("    try {\n");
      writer.write("      return getWrappedEntity()." + standardReadOperation.getName() + "(key, forUpdate);\n");
      writeCatchBlock(writer);
    }
    writer.write("  }\n\n");
  }

  /**
   * Write adapter methods for the standard remove operation.
   *
   * @param writer The stream for writing the generated code.
   * @throws IOException If an error occurs while writing the code.
   */
  private void writeStandardRemove(OutputFileWriter writer)
  throws IOException {
    writeInheritDoc(writer);
    if (isDeprecated(standardRemoveOperation)) {
      writer.write("  @Deprecated\n");
    }
    writer.write("  public void remove(");
    if (multipleStandardRemoveOperations || (standardRemoveOperation == null)) {
      writeUnused(writer);
    }
    writer.write("final " + keyAttribute.getType().getUnwoundType().getName() + " id) {\n");
    if (multipleStandardRemoveOperations) {
      writer.write("    // Multiple public standard remove operations found\n");
      writeUnimplemented(writer);
    } else if (standardRemoveOperation == null) {
      writer.write("    // No public standard remove operations found\n");
      writeUnimplemented(writer);
    } else {
      writer.write("    final " + keyStructText() + " key = new " + keyStructText() + "();\n");
      writer.write("    key." + keyAttribute.getName() + " = id;\n");
      writer.write("    try {\n");
      writer.write("      getWrappedEntity()." + standardRemoveOperation.getName() + "(key);\n");
      writeCatchBlock(writer);
    }
    writer.write("  }\n\n");
  }

  /**
   * Write an instruction that the operation in which it occurs will not be
   * implemented by the adapter.
   *
   * @param writer The stream for writing the generated code.
   * @throws IOException If an error occurs while writing the code.
   */
  private void writeUnimplemented(OutputFileWriter writer)
  throws IOException {
    writer.write("    throw new norvora.util.exception.UnimplementedException();\n");
  }

  /**
   * Write a suppression of warnings for the parameter following the call.
   *
   * @param writer The stream for writing the generated code.
   * @throws IOException If an error occurs while writing the code.
   */
  private void writeUnused(OutputFileWriter writer)
  throws IOException {
    // This is written straight before a parameter declaration, with a trailing space, so that the
    // annotation applies to the parameter written next.
    writer.write("@SuppressWarnings(\"unused\") ");
  }

}
