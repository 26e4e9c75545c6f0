package norvora.util.tools.generator.model.ext;

import norvora.util.tools.generator.code.server.DataTypeMappings;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.UMLClass;

import java.util.Arrays;
import java.util.List;

/**
 * Class stereotyped &lt;&lt;domain definition&gt;&gt;. Its base type is the
 * type of its single attribute: a fundamental SVR_* type, with or without a
 * length specifier, or the name of another domain definition.
 */
public class UMLDomainClass extends UMLClass {

  /** Domain options that only other tools read; accepted here. */
  private static final List<String> kValidationOptions = Arrays.asList(
    "leading", "trailing", "compress", "mandatory", "minimum", "maximum",
    "default", "minchar", "pattern", "upper", "is_code_table_root", "custom");

  /** Limit of the domain chain, against domains defined by each other. */
  private static final int kMaxChainLength = 100;

  /**
   * An empty name means unset. The lookup along the chain then moves on to the base domain.
   */
  private String optionCodetableName = "";

  /**
   * null means unset. The value is stored trimmed and lowercased, and only after the check
   * accepted it.
   */
  private String optionStorageType;

  private String optionMultibyteExpansionFactor;

  public UMLDomainClass(String name, String stereotype, String documentation,
      boolean isGenerated, String qualifiedName, String component,
      String annotation) throws GeneratorException {
    super(name, stereotype, documentation, isGenerated, qualifiedName,
      component, annotation);
  }

  @Override
  public void setOneOption(String optionName, String optionValue)
      throws GeneratorException {
    if (optionName.equals("codetable_name")) {
      optionCodetableName = optionValue.trim();
    } else if (optionName.equals("storage_type")) {
      // A rejected value leaves the option unset. The buffer passed in is not kept afterwards.
      if (translateAndCheckStorageTypeOption(getName(), optionValue,
        new StringBuffer())) {
        optionStorageType = optionValue.trim().toLowerCase();
      }
    } else if (optionName.equals("multibyte_expansion_factor")) {
      optionMultibyteExpansionFactor = optionValue.trim();
    } else if (!kValidationOptions.contains(optionName)) {
      super.setOneOption(optionName, optionValue);
    }
  }

  /**
   * @return the type of the domain's attribute, or "" if it has none
   */
  public String getBaseTypeName() {
    // Only the first attribute counts. A domain without attributes has no base type.
    if (getAttributes().isEmpty()) {
      return "";
    }
    return getAttribute(0).getTypeName();
  }

  /**
   * @return the domain definition this domain is based on, or null if it is
   *         based on a fundamental type
   */
  public UMLDomainClass getUnwoundType() {
    UMLClass base = UMLModelExt.getDefaultModel().getUniqueClassByName(
      getBaseTypeName());
    // The self check stops a domain that is based on itself. Longer cycles are cut by
    // kMaxChainLength in the callers.
    if (base instanceof UMLDomainClass && base != this) {
      return (UMLDomainClass) base;
    }
    return null;
  }

  /**
   * @return the fundamental type at the end of the domain chain, with its
   *         length specifier, e.g. "SVR_STRING&lt;30&gt;"
   */
  public String getEventualTypeName() {
    UMLDomainClass current = this;
    // Example: A is based on B, and B on SVR_STRING<30>, so "SVR_STRING<30>" is returned. On a
    // cycle the walk stops after kMaxChainLength steps.
    for (int i = 0; i < kMaxChainLength; i++) {
      UMLDomainClass parent = current.getUnwoundType();
      if (parent == null) {
        break;
      }
      current = parent;
    }
    return current.getBaseTypeName();
  }

  /**
   * @return the storage_type option (small, medium, large) of the domain or
   *         of the domain it is based on, or null
   */
  public String getStorageTypeForDomain() {
    UMLDomainClass current = this;
    // The nearest domain that has the option wins. For example, if A has none and its base B has
    // "large", A gets "large".
    for (int i = 0; current != null && i < kMaxChainLength; i++) {
      if (current.optionStorageType != null) {
        return current.optionStorageType;
      }
      current = current.getUnwoundType();
    }
    return null;
  }

  public String getOptionMultibyteExpansionFactor() {
    return optionMultibyteExpansionFactor;
  }

  /**
   * @return the code table of the domain or of the domain it is based on, or
   *         "" if there is none
   */
  public String getEffectiveCodetableName() {
    UMLDomainClass current = this;
    for (int i = 0; current != null && i < kMaxChainLength; i++) {
      if (current.optionCodetableName.length() > 0) {
        return current.optionCodetableName;
      }
      current = current.getUnwoundType();
    }
    return "";
  }

  public DataTypeMappings getDataTypeMappings() {
    return DataTypeMappings.get(this);
  }

  /**
   * @return the Java type the domain maps to
   */
  public String getJavaMapping() {
    return norvora.util.tools.generator.client.DataTypeMappings.get(this)
      .getNativeJavaMapping();
  }

  /**
   * @return a Java literal of the mapped type: 0, false, ' ', "" or null
   */
  public String getJavaInitialValue() {
    // boolean and char are primitives too, so they must be tested before the generic primitive
    // check, which yields 0.
    String java = getJavaMapping();
    if (java.equals("boolean")) {
      return "false";
    } else if (java.equals("char")) {
      return "' '";
    } else if (java.equals("String")) {
      return "\"\"";
    } else if (getDataTypeMappings().isPrimitive()) {
      return "0";
    }
    return "null";
  }

  /**
   * @param dbFlavour the database type (ORA, DB2, ZOS or another)
   * @return the SQL column type of the domain on that database
   */
  public String getDDLMapping(String dbFlavour) {
    // Works on the fundamental type at the end of the chain, carrying the length specifier found
    // there.
    String eventualType = getEventualTypeName();
    String type = UMLModelExt.removeUMLLengthSpecifier(eventualType);
    int length = UMLModelExt.getStringLengthSpecifier(eventualType);
    boolean oracle = UMLModelConstants.kOracleFlavor.equals(dbFlavour);
    // Example: SVR_STRING<30> gives VARCHAR2(30) on Oracle and VARCHAR(30) elsewhere. A length of
    // 0 or no length gives CLOB.
    if (type.equals("SVR_STRING") && length > 0) {
      return (oracle ? "VARCHAR2(" : "VARCHAR(") + length + ")";
    } else if (type.equals("SVR_STRING") || type.equals("SVR_UNBOUNDED_STRING")) {
      return "CLOB";
    } else if (type.equals("SVR_BOOLEAN") || type.equals("SVR_CHAR")) {
      return "CHAR(1)";
    } else if (type.equals("SVR_INT8") || type.equals("SVR_INT16")) {
      return oracle ? "NUMBER(5)" : "SMALLINT";
    } else if (type.equals("SVR_INT32")) {
      return oracle ? "NUMBER(10)" : "INTEGER";
    } else if (type.equals("SVR_INT64")) {
      return oracle ? "NUMBER(19)" : "BIGINT";
    } else if (type.equals("SVR_FLOAT") || type.equals("SVR_DOUBLE")) {
      return oracle ? "NUMBER" : "DOUBLE";
    } else if (type.equals("SVR_MONEY")) {
      return oracle ? "NUMBER(13,2)" : "DECIMAL(13,2)";
    } else if (type.equals("SVR_DATE")) {
      return "DATE";
    } else if (type.equals("SVR_DATETIME")) {
      return "TIMESTAMP";
    } else if (type.equals("SVR_BLOB")) {
      return "BLOB";
    }
    // An unmapped type is returned under its own name, without the length specifier.
    return type;
  }
}
