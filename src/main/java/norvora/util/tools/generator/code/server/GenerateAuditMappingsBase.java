package norvora.util.tools.generator.code.server;

import norvora.util.resources.StringUtil;
import norvora.util.tools.generator.code.CodeGenerator;
import norvora.util.tools.generator.code.CodeWriter;
import norvora.util.tools.generator.code.Token;
import norvora.util.tools.generator.code.TokenTable;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.UMLAttribute;
import norvora.util.tools.generator.model.UMLClass;
import norvora.util.tools.generator.model.ext.UMLAuditAttribute;
import norvora.util.tools.generator.model.ext.UMLAuditmappingsClassWrapper;
import norvora.util.tools.generator.model.ext.UMLDomainClass;

/**
 * Generates the audit mappings factory class, which provides the following
 * services:
 *
 * <li>It finds the names of all public fields in this audit mappings class and
 * makes this information available at runtime.</li>
 *
 * <li>It can verify whether a field is excluded or included in an SQL operation.</li>
 *
 * <li>A "stub" method is generated locally in this class to enforce all public
 * fields from the audit mappings class exist in the audit mappings implementation
 * class.</li>
 *
 */
public class GenerateAuditMappingsBase extends CodeGenerator {

  // ___________________________________________________________________________
  // Private data members.

  private static final TokenTable kTokenTable = TokenTable.getInstance();

  // ___________________________________________________________________________
  // File-related templates.
  private static final String kOutputFileName =
    "/fact/AuditMappingsFactory.java";

  private static final String kBeginClass =
    "package £APPNAME£.fact;\n" + "\n" + "£COPYRIGHT£\n"
      + "import norvora.util.dataaccess.AuditMappingsHelper;\n" + "\n"
      + "£ANNOTATION£@SuppressWarnings(\"all\")\n"
      + "public class AuditMappingsFactory extends AuditMappingsHelper {\n"
      + "\n" + "  /**\n"
      + "   * A singleton instance of the audit mappings helper for one application.\n"
      + "   */\n" + "  private static final AuditMappingsFactory singleton =\n"
      + "    new AuditMappingsFactory();\n" + "\n" + "  /**\n"
      + "   * Constructor which initializes a cache of set operations connected with\n"
      + "   * the audit mappings class.\n" + "   *\n" + "   */\n"
      + "  private AuditMappingsFactory() {\n" + "    super();\n" + "\n"
      + "    // find and cache all the set operations in the class.\n"
      + "    initializeSetters(£APPNAME£.impl.AuditMappings.class);\n" + "  }\n"
      + "\n" + "  /**\n"
      + "   * Gets the single instance of this helper class for this application. Each\n"
      + "   * application needs only one instance of the helper class which in turn\n"
      + "   * creates a new instance of the audit mappings class each time a database\n"
      + "   * call is made which uses audit mappings.\n" + "   *\n"
      + "   * @return A single global instance of this class.\n" + "   */\n"
      + "  public static AuditMappingsHelper getHelperInstance() {\n"
      + "    return singleton;\n" + "  }\n" + "\n" + "  /**\n"
      + "   * Creates a new instance of the audit mappings class for this application.\n"
      + "   *\n" + "   * @return A new audit mappings class.\n" + "   */\n"
    + "  public Object createAuditMappingsInstance() {\n"
    + "    return new £APPNAME£.impl.AuditMappings();\n" + "  }\n" + "\n" + "\n";

  /**
   * £ARGLIST£ here must hold the comma-delimited quoted names, for example "a", "b", "c". With no
   * attributes it is empty and the generated array is {}.
   */
  private static final String kVariableMethods =
    "\n" + "  /**\n"
      + "   * Gets the names of the fields in the audit mappings class.\n" + "   *\n"
      + "   * @return An array of field names.\n" + "   */\n"
      + "  public String[] getFieldNames() {\n" + "\n"
      + "    final String [] result = {\n"
      + "      £ARGLIST£};\n" + "    return result;\n" + "  }\n" + "\n";

  private static final String kShouldExcludeFieldBegin =
    "  /**\n"
      + "   * Indicates whether a field should be excluded from an operation.\n"
      + "   *\n"
    + "   */\n"
    + "  public boolean shouldExcludeFieldFromStatement("
    + "final String fieldName,\n"
    + "    final boolean isInsert, final boolean isModify) {";

  /**
   * The literal false seeds the OR chain, so each appended "|| fieldName.equals(...)" line stays
   * valid. An empty list yields "if (isInsert && (false))", which never excludes anything.
   */
  private static final String kShouldExcludeIfInsert =
    "    if (isInsert && (false\n" + "£ARGLIST£      )) {\n"
      + "      return true;\n" + "    }\n";

  /**
   * Same false-seeded OR chain as the insert check; this one is filled from the fields flagged to
   * be excluded from modify.
   */
  private static final String kShouldExcludeIfModify =
    "\n" + "    if (isModify && (false\n" + "£ARGLIST£        )) {\n"
      + "        return true;\n" + "    }\n";

  private static final String kShouldExcludeFieldEnd =
    "    // Default case: include the field.\n" + "    return false;\n"
      + "  }\n" + "\n";

  /**
   * Every attribute is read from a fresh implementation instance into a typed local, so a field
   * that is missing, not public or of the wrong type makes the generated class fail to compile.
   */
  private static final String kBeginTypeCheckerStubMethod =
    "  /**\n"
      + "   * This method does nothing except enable the compiler to verify\n"
      + "   * that all audit mappings fields are present in the implementation\n"
      + "   * class and of the correct type\n" + "   */\n"
      + "  @SuppressWarnings(\"unused\")\n"
      + "  private void exerciseAllAttributes () {\n" + "\n"
      + "    final £APPNAME£.impl.AuditMappings dummy =\n"
      + "       new £APPNAME£.impl.AuditMappings();" + "\n" + "\n"
    + "    // The following public fields must be present in the audit mappings\n"
    + "    // class implementation.";

  private static final String kEndTypeCheckerStubMethod = "\n" + "  }\n" + "\n";

  /**
   * £FIELDTYPE£ is the Java mapping of the attribute's domain type, so the assignment compiles
   * only if the field type is compatible with that mapping.
   */
  private static final String kTemplateDeclareOneDummyAttribute =
    "    final £FIELDTYPE£ £FIELDNAME£ = dummy.£FIELDNAME£;";

  // Templates used by the class.
  private static final String kEndClass = "}\n" + "\n";

  private static final String kCommaDelimiter = ", ";

  private static final String kOneQuotedFieldName = "\"£FIELDNAME£\"";

  /**
   * Each appended clause is one line ending in a newline, so the clauses stack inside the
   * false-seeded condition of the exclude templates.
   */
  private static final String kFieldNameInOrClause =
    "      || fieldName.equals(\"£FIELDNAME£\")\n";

  // ___________________________________________________________________________
  // Variable data members.
  // Buffers for building template arguments.
  private final StringBuffer commaDelimitedFieldsNames = new StringBuffer();

  /**
   * Holds the fields excluded from modify; these clauses are emitted under the isModify check.
   */
  private final StringBuffer insertOnlyFieldForOrClause = new StringBuffer();

  /**
   * Holds the fields excluded from insert; these clauses are emitted under the isInsert check.
   */
  private final StringBuffer modifyOnlyFieldForOrClause = new StringBuffer();

  // ___________________________________________________________________________
  /**
   * Constructor.
   *
   * @param codeWriter The code-writer for the generated file.
   */
  GenerateAuditMappingsBase(CodeWriter codeWriter) {
    super(codeWriter);
  }

  // ___________________________________________________________________________
  /**
   * Main entry point.
   *
   * @throws GeneratorException in the case of failure in the code-writer.
   */
  public static void generate() throws GeneratorException {

    UMLAuditmappingsClassWrapper auditmappingsClassWrapper =
      UMLAuditmappingsClassWrapper.getInstance();

    // When there are no audit mappings, no factory file is created at all.
    if (!auditmappingsClassWrapper.isAuditMappingsAvailable()) {
      // No audit mappings for the application.
      return;
    }

    final CodeWriter codeWriter =
      CodeWriter.newCodeWriter(kOutputFileName, null);
    final GenerateAuditMappingsBase gen =
      new GenerateAuditMappingsBase(codeWriter);

    gen.generateOutput(auditmappingsClassWrapper.getAuditMappings());

    codeWriter.doClose();
  }

  // ___________________________________________________________________________
  /**
   * This method generates the generated AuditMappings class.
   *
   * @param auditMappingsClass
   * The wrapper of the audit mappings class from UML.
   */
  private void generateOutput(UMLClass auditMappingsClass) {

    initializeCollections(auditMappingsClass);

    setClassAnnotation(auditMappingsClass);

    // £ARGLIST£ is not used in this template, so the argument list can be set after it is printed.
    getOutput().println(kBeginClass);

    // The token table is a shared singleton, so kArgList is overwritten before each template that
    // uses it, and each template must be printed before the next overwrite.
    kTokenTable.putToken(Token.kArgList, commaDelimitedFieldsNames.toString());

    getOutput().println(kVariableMethods);

    getOutput().println(kShouldExcludeFieldBegin);

    // Insert-only fields are excluded from modify statements.
    kTokenTable.putToken(Token.kArgList, insertOnlyFieldForOrClause.toString());
    // The generated code checks modify before insert; the order does not matter because either
    // match returns true.
    getOutput().println(kShouldExcludeIfModify);

    // Modify-only fields are excluded from insert statements.
    kTokenTable.putToken(Token.kArgList, modifyOnlyFieldForOrClause.toString());
    getOutput().println(kShouldExcludeIfInsert);

    getOutput().println(kShouldExcludeFieldEnd);

    generateTypeCheckerStub(auditMappingsClass);

    getOutput().println(kEndClass);
  }

  // ___________________________________________________________________________
  /**
   * This method generates local method stubs that enforce the presence of
   * public attributes in the implementation of each audit mappings class.
   *
   * @param auditMappingsClass
   * The wrapper of the audit mappings class from UML.
   */
  private void generateTypeCheckerStub(UMLClass auditMappingsClass) {

    // Count all the attributes in this class
    final int numOfAttributes = auditMappingsClass.getAttributes().size();

    // This template ends without a newline after its last comment line, and each println of a
    // declaration that follows starts on the next line.
    getOutput().println(kBeginTypeCheckerStubMethod);

    // For every attribute in this class, generate a local variable
    // initialised from the corresponding field.
    for (int i = 0; i < numOfAttributes; i++) {
      final UMLAttribute currentAttribute = auditMappingsClass.getAttribute(i);

      // This overwrites the kFieldName token left over from initializeCollections; the value is
      // used by both occurrences of £FIELDNAME£ in the declaration template.
      kTokenTable.putToken(Token.kFieldName, currentAttribute.getName());

      final UMLDomainClass domain = currentAttribute.getTypeClass();

      // Use the Java mapping name of the attribute's domain type.
      final String primitiveType = domain.getJavaMapping();
      kTokenTable.putToken(Token.kFieldType, primitiveType);

      getOutput().println(kTemplateDeclareOneDummyAttribute);
    }

    getOutput().println(kEndTypeCheckerStubMethod);
  }

  // ___________________________________________________________________________
  /**
   * This method iterates through the fields and prepares a buffer that
   * can be inserted into the generated code where the list of field names
   * of the audit mappings class are to be declared, along with the buffers
   * of fields excluded from insert or modify operations.
   *
   * @param auditMappingsClass
   * The wrapper of the audit mappings class from UML.
   */
  private void initializeCollections(UMLClass auditMappingsClass) {

    final int numOfAttributes = auditMappingsClass.getAttributes().size();

    for (int i = 0; i < numOfAttributes; i++) {

      UMLAttribute currentAttribute = auditMappingsClass.getAttribute(i);

      // The separator goes before every name except the first, so the list has no leading or
      // trailing comma, for example "a", "b".
      if (i > 0) {
        commaDelimitedFieldsNames.append(kCommaDelimiter);
      }

      // kFieldName is set before both replaceToken calls below, so the quoted name and the OR
      // clauses refer to the same attribute.
      kTokenTable.putToken(Token.kFieldName, currentAttribute.getName());
      commaDelimitedFieldsNames
        .append(kTokenTable.replaceToken(kOneQuotedFieldName));

      // Only audit attributes carry the exclude options; plain attributes are always included in
      // both statements.
      if (currentAttribute instanceof UMLAuditAttribute) {

        final UMLAuditAttribute currentAttributeNarrowed =
          (UMLAuditAttribute) currentAttribute;
        // A field can carry both flags, in which case it is excluded from both insert and modify.
        if (currentAttributeNarrowed.getOptionExcludeFromModify()) {
          insertOnlyFieldForOrClause
            .append(kTokenTable.replaceToken(kFieldNameInOrClause));
        }

        if (currentAttributeNarrowed.getOptionExcludeFromInsert()) {
          modifyOnlyFieldForOrClause
            .append(kTokenTable.replaceToken(kFieldNameInOrClause));
        }
      }
    }
  }

  // _____________________________________________________________________________
  /**
   * Sets the annotation on the class being generated.
   *
   * @param currentClass Class to check for an annotation.
   */
  private void setClassAnnotation(UMLClass currentClass) {

    final String annotation = currentClass.getAnnotation();

    // A null or empty annotation still sets the token to an empty string, so a value left by an
    // earlier class never leaks into this one.
    if (!StringUtil.isNullOrEmpty(annotation)) {

      kTokenTable.putToken(Token.kAnnotation, annotation.trim() + "\n");

    } else {
      kTokenTable.putToken(Token.kAnnotation, "");
    }

  }

}
