package norvora.util.tools.generator.client;

import norvora.util.tools.generator.model.ext.UMLDomainClass;
import norvora.util.tools.generator.model.ext.UMLModelExt;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for mapping Norvora datatypes to a equivalent java wrapper class, or
 * if applicable also give extra information on conversion to the Java primitive
 * type or vice versa.
 */
public final class DataTypeMappings {

  /** the defintions will be stored statically for reuse */
  private static Map<String, DataTypeMappings> stMappings = new HashMap<String, DataTypeMappings>();

  /**
   * A code table field is is not backed by a simple DB type so we need a way to
   * differentiate it from another field of the same type.  We will add this to
   * the name of this type in order to get it's mapping.
   */
  private final static String kCodeTableSuffix = "<code-table>";

  /**
   * These mappings specify how a type in Norvora is mapped to a corresponding
   * Java representation.
   * NumericType mappings
   */
  static {
    // Each entry gives the Norvora type, the native Java type, the wrapper class, a template that
    // boxes the native value and a template that unboxes it; the field name is substituted
    // wherever it is marked.
    add(
      new DataTypeMappings(
        "SVR_INT16",
        "short",
        "Short",
        "Short.valueOf(\u00a3FIELDNAME\u00a3)",
        "((Short) \u00a3FIELDNAME\u00a3).shortValue()"));
    add(
      new DataTypeMappings(
        "SVR_INT32",
        "int",
        "Integer",
        "Integer.valueOf(\u00a3FIELDNAME\u00a3)",
        "((Integer) \u00a3FIELDNAME\u00a3).intValue()"));
    add(
      new DataTypeMappings(
        "SVR_FLOAT",
        "float",
        "Float",
        "Float.valueOf(\u00a3FIELDNAME\u00a3)",
        "((Float) \u00a3FIELDNAME\u00a3).floatValue()"));
    add(
      new DataTypeMappings(
        "SVR_DOUBLE",
        "double",
        "Double",
        "Double.valueOf(\u00a3FIELDNAME\u00a3)",
        "((Double) \u00a3FIELDNAME\u00a3).doubleValue()"));
    add(
      new DataTypeMappings(
        "SVR_BOOLEAN",
        "boolean",
        "Boolean",
        "Boolean.valueOf(\u00a3FIELDNAME\u00a3)",
        "((Boolean) \u00a3FIELDNAME\u00a3).booleanValue()"));
    add(
      new DataTypeMappings(
        "SVR_CHAR",
        "char",
        "Character",
        "new Character(\u00a3FIELDNAME\u00a3)",
        "((Character) \u00a3FIELDNAME\u00a3).charValue()"));
    add(
      new DataTypeMappings(
        "SVR_INT8",
        "byte",
        "Byte",
        "new Byte(\u00a3FIELDNAME\u00a3)",
        "((Byte) \u00a3FIELDNAME\u00a3).byteValue()"));
  }

  /**
   * String mappings
   */
  static {
    add(
      new DataTypeMappings(
        "SVR_STRING",
        "String",
        "String",
        "\u00a3FIELDNAME\u00a3",
        "(String) \u00a3FIELDNAME\u00a3"));

  }

  /**
   * Code table mappings
   */
  static {
    // The creation template also needs the field's index constant, unlike every other entry, which
    // only substitutes the field name.
    add(
      new DataTypeMappings(
        "SVR_STRING" + kCodeTableSuffix,
        "String",
        "norvora.util.common.util.CodeItem",
        "getCodeItem(\u00a3FIELDINDEXCONSTANT\u00a3, \u00a3FIELDNAME\u00a3)",
        "((norvora.util.common.util.CodeItem) \u00a3FIELDNAME\u00a3).getCode()"));
  }

  /**
   * String mappings (cont)
   */
  static {
    add(
      new DataTypeMappings(
        "SVR_UNBOUNDED_STRING",
        "String",
        "String",
        "\u00a3FIELDNAME\u00a3",
        "(String) \u00a3FIELDNAME\u00a3"));
  }

  /**
   * Specialised type mappings
   */
  static {
    add(
      new DataTypeMappings(
        "SVR_DATE",
        "norvora.util.type.Date",
        "norvora.util.type.Date",
        "\u00a3FIELDNAME\u00a3",
        "(norvora.util.type.Date) \u00a3FIELDNAME\u00a3"));
    add(
      new DataTypeMappings(
        "SVR_MONEY",
        "norvora.util.type.Money",
        "norvora.util.type.Money",
        "\u00a3FIELDNAME\u00a3",
        "(norvora.util.type.Money) \u00a3FIELDNAME\u00a3"));
    add(
      new DataTypeMappings(
        "SVR_BLOB",
        "norvora.util.type.Blob",
        "norvora.util.type.Blob",
        "\u00a3FIELDNAME\u00a3",
        "(norvora.util.type.Blob) \u00a3FIELDNAME\u00a3"));
    add(
      new DataTypeMappings(
        "SVR_DATETIME",
        "norvora.util.type.DateTime",
        "norvora.util.type.DateTime",
        "\u00a3FIELDNAME\u00a3",
        "(norvora.util.type.DateTime) \u00a3FIELDNAME\u00a3"));
    add(
      new DataTypeMappings(
        "SVR_INT64",
        "long",
        "Long",
        "Long.valueOf(\u00a3FIELDNAME\u00a3)",
        "((Long) \u00a3FIELDNAME\u00a3).longValue()"));
  }

  /**
   * Key under which the entry is stored, including the code-table suffix where one applies.
   */
  private String norvoraDataType;

  private String javaWrapperCreation;

  private String javaWrapperGetValue;

  private String nativeJavaMapping;

  private String javaWrapper;

  /**
   * Main constructor
   */
  private DataTypeMappings(String norvoraDataType, String nativeJavaMapping,
      String javaWrapper, String javaWrapperCreation,
      String javaWrapperGetValue) {

    setNorvoraDataType(norvoraDataType);
    setNativeJavaMapping(nativeJavaMapping);
    setJavaWrapper(javaWrapper);
    setJavaWrapperCreation(javaWrapperCreation);
    setJavaWrapperGetValue(javaWrapperGetValue);
  }

  /**
   *
   * Get the appropriate mappings for the specified datatype
   */
  public static DataTypeMappings get(UMLDomainClass domainClass) {

    // The length specifier is stripped first because the map keys carry none; a name with a length
    // would otherwise never match.
    String eventualType = UMLModelExt.removeUMLLengthSpecifier(domainClass
        .getEventualTypeName());

    // if the field has a code table we need to do something different
    if (domainClass.getEffectiveCodetableName() != null
        && domainClass.getEffectiveCodetableName().length() > 0) {

      // Code-table fields share their base type with plain fields, so the suffix routes them to a
      // separate entry; "SVR_STRING" with a code table looks up "SVR_STRING<code-table>" and gets
      // the CodeItem wrapper instead of String.
      eventualType += kCodeTableSuffix;
    }

    DataTypeMappings result = stMappings.get(eventualType);
    // An unknown type never raises an error; a placeholder whose every field reads "<Unknown type
    // 'X'>" is returned, so that text lands in the generated output instead.
    if (null == result) {
      String msg = "<Unknown type '" + eventualType + "'>";
      result = new DataTypeMappings(msg, msg, msg, msg, msg);
    }
    return result;
  }

  /**
   * Add a new mapping to the repository
   */
  private static void add(DataTypeMappings mappingEntry) {
    // Keys come from the Norvora type name, so adding a second entry with the same name silently
    // replaces the first.
    stMappings.put(mappingEntry.getNorvoraDataType(), mappingEntry);
  }

  /**
   * for debugging
   */
  @Override
  public String toString() {

    // Prints the type, native mapping, unboxing template and boxing template; the wrapper class is
    // not included.
    return "(" + getNorvoraDataType() + "|" + getNativeJavaMapping() + "|"
        + getJavaWrapperGetValue() + "|" + getJavaWrapperCreation() + ")";
  }

  public void setNorvoraDataType(String norvoraDataType) {

    this.norvoraDataType = norvoraDataType;
  }

  public String getNorvoraDataType() {

    return norvoraDataType;
  }

  public void setJavaWrapperCreation(String javaWrapperCreation) {

    this.javaWrapperCreation = javaWrapperCreation;
  }

  public String getJavaWrapperCreation() {

    return javaWrapperCreation;
  }

  public void setJavaWrapperGetValue(String javaWrapperGetValue) {

    this.javaWrapperGetValue = javaWrapperGetValue;
  }

  public String getJavaWrapperGetValue() {

    return javaWrapperGetValue;
  }

  public String getNativeJavaMapping() {

    return nativeJavaMapping;
  }

  public void setNativeJavaMapping(String nativeJavaMapping) {

    this.nativeJavaMapping = nativeJavaMapping;
  }

  public String getJavaWrapper() {

    return javaWrapper;
  }

  public void setJavaWrapper(String javaWrapper) {

    this.javaWrapper = javaWrapper;
  }

}
