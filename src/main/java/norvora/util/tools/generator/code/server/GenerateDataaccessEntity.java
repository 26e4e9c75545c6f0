package norvora.util.tools.generator.code.server;

import norvora.util.resources.Configuration;
import norvora.util.resources.StringUtil;
import norvora.util.tools.generator.code.CodeGenerator;
import norvora.util.tools.generator.code.CodeWriter;
import norvora.util.tools.generator.code.CodeWriterTools;
import norvora.util.tools.generator.code.Token;
import norvora.util.tools.generator.code.TokenTable;
import norvora.util.tools.generator.code.util.CodeConstants;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.UMLAssociation;
import norvora.util.tools.generator.model.UMLAttribute;
import norvora.util.tools.generator.model.UMLClass;
import norvora.util.tools.generator.model.UMLOperation;
import norvora.util.tools.generator.model.UMLParameter;
import norvora.util.tools.generator.model.ext.UMLEntityClass;
import norvora.util.tools.generator.model.ext.UMLInterfaceClass;
import norvora.util.tools.generator.model.ext.UMLModelExt;
import norvora.util.tools.generator.model.ext.UMLStructClass;
import norvora.util.tools.generator.model.operation.EntityBaseOperation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Generates the data access code of the entities: for each entity operation
 * whose SQL is not handcrafted in Java, a method that runs the SQL statement
 * of the operation through the database call class of the runtime. Host
 * variables (<code>:name</code>) name the fields of the argument structs,
 * the <code>INTO</code> list names the fields of the result struct.
 * <p>
 * In class hierarchy 1 each entity gets its own class in the
 * <code>dataaccess</code> package; in hierarchy 2 the factory class takes the
 * methods (see {@link #generateClassBody(UMLInterfaceClass)}).
 *
 * @see norvora.util.tools.generator.code.CodeGenerator
 */
public final class GenerateDataaccessEntity extends CodeGenerator {

  /**
   * This template takes tokens APPNAME, SUBPACKAGE and COPYRIGHT.
   */
  private static final String kTemplateFileHeader =
    "package \u00a3APPNAME\u00a3\u00a3SUBPACKAGE\u00a3.dataaccess;\n\n"
      + "\u00a3COPYRIGHT\u00a3\n";

  /**
   * This template takes tokens ANNOTATION, CLASSNAME, APPNAME and SUBPACKAGE.
   */
  private static final String kTemplateBeginClass = "/**\n"
    + " * Data access of the entity {@link \u00a3APPNAME\u00a3.\u00a3SUBPACKAGE\u00a3intf."
    + "\u00a3CLASSNAME\u00a3 \u00a3CLASSNAME\u00a3}: the SQL of its operations.\n"
    + " */\n" + "\u00a3ANNOTATION\u00a3@SuppressWarnings(\"all\")\n"
    + "public abstract class \u00a3CLASSNAME\u00a3\n"
    + "  implements \u00a3APPNAME\u00a3.\u00a3SUBPACKAGE\u00a3intf.\u00a3CLASSNAME\u00a3 {\n";

  /**
   * One data access method; takes CPPATTRIBUTECOMMENTS, DEPRECATED, RETURNTYPE,
   * OPNAME, ARGLIST, RETN, CLASSNAME, SHOWSQL, ARGNAMELIST and RESULTOBJECT.
   */
  private static final String kTemplateMethod =
    "\n\u00a3CPPATTRIBUTECOMMENTS\u00a3\u00a3DEPRECATED\u00a3"
      + "  public \u00a3RETURNTYPE\u00a3 \u00a3OPNAME\u00a3(\u00a3ARGLIST\u00a3)"
      + GenerateBizInterface.kThrows + " {\n\n"
      + "    \u00a3RETN\u00a3new " + CodeConstants.kDatabaseCallClass
      + "(\"\u00a3CLASSNAME\u00a3.\u00a3OPNAME\u00a3\",\n"
      + "      \"\u00a3SHOWSQL\u00a3\")\n"
      + "      .execute(new Object[] {\u00a3ARGNAMELIST\u00a3}, \u00a3RESULTOBJECT\u00a3);\n"
      + "  }";

  /** SELECT statement; takes DBFIELDNAME, SQLRETURNING, TABLENAME, WHERECLAUSE. */
  private static final String kTemplateSelect =
    "SELECT \u00a3DBFIELDNAME\u00a3 \u00a3SQLRETURNING\u00a3 FROM \u00a3TABLENAME\u00a3"
      + "\u00a3WHERECLAUSE\u00a3";

  /** INSERT statement; takes TABLENAME, DBFIELDNAME and SQLRETURNING. */
  private static final String kTemplateInsert =
    "INSERT INTO \u00a3TABLENAME\u00a3 (\u00a3DBFIELDNAME\u00a3) VALUES (\u00a3SQLRETURNING\u00a3)";

  /** UPDATE statement; takes TABLENAME, DBFIELDNAME and WHERECLAUSE. */
  private static final String kTemplateUpdate =
    "UPDATE \u00a3TABLENAME\u00a3 SET \u00a3DBFIELDNAME\u00a3\u00a3WHERECLAUSE\u00a3";

  /** DELETE statement; takes TABLENAME and WHERECLAUSE. */
  private static final String kTemplateDelete =
    "DELETE FROM \u00a3TABLENAME\u00a3\u00a3WHERECLAUSE\u00a3";

  /** Token table for storing generator tokens. */
  private static final TokenTable kTokens = TokenTable.getInstance();

  /**
   * Constructor.
   *
   * @param output
   *          Output code writer.
   */
  private GenerateDataaccessEntity(final CodeWriter output) {

    super(output);
  }

  /**
   * Creates a new instance of this generator.
   *
   * @param output
   *          Output code writer.
   *
   * @return The data access generator.
   */
  static GenerateDataaccessEntity createInstance(final CodeWriter output) {

    return new GenerateDataaccessEntity(output);
  }

  /**
   * Generates the data access class of every entity.
   *
   * @throws GeneratorException
   *           Thrown if generator fails.
   */
  public static void generateAllFiles() throws GeneratorException {

    for (UMLEntityClass entity : UMLModelExt.getDefaultModel()
      .getSortedEntities()) {
      // Same layout as the intf files, with "dataaccess" in place of "intf".
      String fileName = File.separator
        + CodeWriterTools.getSubpackageName(entity, File.separator, false)
        + "dataaccess" + File.separator + entity.getName() + ".java";
      CodeWriter output = CodeWriter.newCodeWriter(fileName,
        entity.getComponent());

      createInstance(output).generate(entity);
      output.doClose();
    }
  }

  /**
   * Writes the data access class of one entity.
   *
   * @param entity
   *          The entity.
   *
   * @throws GeneratorException
   *           Thrown if generator fails.
   */
  private void generate(final UMLEntityClass entity) throws GeneratorException {

    GenerateBizInterface.generateFile(getOutput(), entity, kTemplateFileHeader, () -> {
      // Printed inside the body, so its SUBPACKAGE is the getSubpackageName(.., false) form,
      // matching the intf package of the implemented interface.
      getOutput().print(kTemplateBeginClass);
      generateClassBody(entity);
      getOutput().println("}");
    });
  }

  /**
   * Writes the data access methods of a class; classes other than entities
   * have none.
   *
   * @param theClass
   *          The class.
   *
   * @throws GeneratorException
   *           Thrown if generator fails.
   */
  void generateClassBody(final UMLInterfaceClass theClass)
    throws GeneratorException {

    for (UMLOperation operation : theClass.getDeclaredOperations()) {
      if (isDataAccessOperation(theClass, operation)) {
        // Shared with the interface generator, so this method's signature matches the intf
        // declaration it implements.
        GenerateBizInterface.setOperationTokens(operation);
        kTokens.putToken(Token.kClassName, theClass.getName());
        // The statement becomes one Java string literal.
        String sql = getSql((UMLEntityClass) theClass,
          (EntityBaseOperation) operation).replace('\n', ' ').replace('\r', ' ');
        // Backslashes are doubled before quotes are escaped; the other order would double the
        // backslash added for each quote. Example: a"b\c becomes a\"b\\c.
        kTokens.putToken(Token.kShowSQL, StringUtil.replace(StringUtil.replace(
          sql, "\\", "\\\\"), "\"", "\\\""));

        String returnType = GenerateBizInterface.getReturnType(operation);

        // Void methods return nothing and pass null; a struct result is passed as a new object and
        // cast back, other results pass null and cast what the call returns.
        if (operation.isVoid()) {
          kTokens.putToken(Token.kReturn, "");
          kTokens.putToken(Token.kResultObject, "null");
        } else {
          kTokens.putToken(Token.kReturn, "return (" + returnType + ") ");
          kTokens.putToken(Token.kResultObject,
            operation.getTypeClass() instanceof UMLStructClass
              ? "new " + returnType + "()" : "null");
        }
        getOutput().println(kTemplateMethod);
      }
    }
    // The CLASSNAME token stays the class name for the generators that follow.
    kTokens.putToken(Token.kClassName, theClass.getName());
  }

  /**
   * Tells whether the SQL code of an operation is generated here: public
   * operations of entities, except where option no_sql is set on the
   * operation or the entity.
   *
   * @param theClass
   *          The class of the operation.
   * @param operation
   *          The operation.
   *
   * @return true if this generator writes the operation.
   */
  static boolean isDataAccessOperation(final UMLInterfaceClass theClass,
    final UMLOperation operation) {

    // The && chain checks each instanceof before its cast.
    return theClass instanceof UMLEntityClass
      && !((UMLEntityClass) theClass).getOptionNoSql()
      && operation instanceof EntityBaseOperation && operation.isPublic()
      && !((EntityBaseOperation) operation).getOptionNoSql();
  }

  /**
   * Builds the SQL statement of an entity operation: the handcrafted SQL of
   * option sql, else a statement that follows the stereotype. The first
   * argument gives the key of the WHERE clause (or the inserted fields), the
   * last the fields to set, the result struct the fields to read.
   *
   * @param entity
   *          The entity.
   * @param operation
   *          The operation.
   *
   * @return The SQL statement.
   *
   * @throws GeneratorException
   *           Thrown if a type mapping is missing.
   */
  private static String getSql(final UMLEntityClass entity,
    final EntityBaseOperation operation) throws GeneratorException {

    String sql = operation.getOptionSQL();
    if (!StringUtil.isNullOrEmpty(sql)) {
      // Handcrafted SQL gets casts only when a database type is configured; otherwise it is used
      // unchanged.
      String databaseType = Configuration.getDBType();

      return databaseType == null ? sql
        : CodeWriterTools.addCastsToHandcraftedSql(sql, operation, databaseType);
    }

    int numParams = operation.getParameters().size();
    // Without parameters there are no key fields, so no WHERE clause is built.
    List<String> keyFields = numParams == 0 ? new ArrayList<String>()
      : getFieldNames(operation.getParameter(0));
    StringBuffer where = new StringBuffer();

    // Key fields id and code give " WHERE id = :id AND code = :code".
    for (String field : keyFields) {
      where.append(where.length() == 0 ? " WHERE " : " AND ");
      // DBFIELDNAME is used as scratch here; each branch below that needs it sets it again.
      kTokens.putToken(Token.kDBFieldName, field);
      where.append(kTokens.replaceToken("\u00a3DBFIELDNAME\u00a3 = :\u00a3DBFIELDNAME\u00a3"));
    }
    kTokens.putToken(Token.kTableName, entity.getTableName());
    kTokens.putToken(Token.kWhereClause, where.toString());

    // The stereotype must not be null. It is matched by substring in the order insert, modify,
    // remove; anything else builds a SELECT.
    String stereotype = operation.getStereotype().toLowerCase();
    String template;

    if (stereotype.indexOf("insert") != -1) {
      // Inserted fields come from the first parameter: fields id and name give "INSERT INTO T (id,
      // name) VALUES (:id, :name)".
      kTokens.putToken(Token.kDBFieldName, join(keyFields, "", ", "));
      kTokens.putToken(Token.kSQLReturning, join(keyFields, ":", ", "));
      template = kTemplateInsert;
    } else if (stereotype.indexOf("modify") != -1) {
      // Set fields come from the last parameter, so with one parameter they are the key fields.
      // Key k and struct {a, b} give "UPDATE T SET a = :a, b = :b WHERE k = :k".
      List<String> setFields = numParams == 0 ? keyFields
        : getFieldNames(operation.getParameter(numParams - 1));
      StringBuffer set = new StringBuffer();

      for (String field : setFields) {
        set.append(set.length() == 0 ? "" : ", ").append(field).append(" = :")
          .append(field);
      }
      kTokens.putToken(Token.kDBFieldName, set.toString());
      template = kTemplateUpdate;
    } else if (stereotype.indexOf("remove") != -1) {
      template = kTemplateDelete;
    } else {
      // Read fields come from the result type: fields a and b give "SELECT a, b INTO :a, :b FROM
      // T" plus the WHERE clause.
      List<String> readFields = getFieldNames(operation.getTypeClass());

      kTokens.putToken(Token.kDBFieldName, join(readFields, "", ", "));
      kTokens.putToken(Token.kSQLReturning, "INTO " + join(readFields, ":", ", "));
      template = kTemplateSelect;
    }
    return kTokens.replaceToken(template);
  }

  /**
   * @param parameter
   *          An operation parameter.
   *
   * @return The fields of a struct parameter, or the name of a simple one.
   */
  private static List<String> getFieldNames(final UMLParameter parameter) {

    // A struct parameter stands for its fields; a simple one gives its own name as both column and
    // host variable.
    if (parameter.getParameterTypeClass() instanceof UMLStructClass) {
      return getFieldNames(parameter.getParameterTypeClass());
    }
    List<String> result = new ArrayList<String>();

    result.add(parameter.getName());
    return result;
  }

  /**
   * @param struct
   *          A struct, or null.
   *
   * @return The names of the attributes of the struct; for a list struct
   *         without attributes, those of the aggregated struct.
   */
  private static List<String> getFieldNames(final UMLClass struct) {

    List<String> result = new ArrayList<String>();

    // Null or non-struct input gives an empty list.
    if (struct instanceof UMLStructClass) {
      for (UMLAttribute attribute : struct.getAttributes()) {
        result.add(attribute.getName());
      }
      UMLAssociation[] aggregations = struct.getAggregateAssociations();

      // Only used when the struct has no attributes, and only the first aggregation is followed.
      if (result.isEmpty() && aggregations.length > 0) {
        return getFieldNames(aggregations[0].getOtherRole(struct).getRoleClass());
      }
    }
    return result;
  }

  /**
   * @param fields
   *          Field names.
   * @param prefix
   *          The prefix of each name.
   * @param separator
   *          The separator.
   *
   * @return The prefixed names joined by the separator.
   */
  private static String join(final List<String> fields, final String prefix,
    final String separator) {

    StringBuffer result = new StringBuffer();

    for (String field : fields) {
      // join([a, b], ":", ", ") gives ":a, :b"; an empty list gives an empty string.
      result.append(result.length() == 0 ? "" : separator).append(prefix)
        .append(field);
    }
    return result.toString();
  }
}
