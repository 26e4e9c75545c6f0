package norvora.util.tools.generator.code.server;

import norvora.util.tools.generator.model.ext.UMLDomainClass;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The server side view of the Java mapping of a domain: whether it is a Java
 * primitive and whether web services support it. The type table is the one of
 * the client mappings.
 */
public final class DataTypeMappings {

  /** The Java primitive types. */
  private static final Set<String> kPrimitives = new HashSet<String>(
    Arrays.asList("byte", "short", "int", "long", "float", "double",
      "boolean", "char"));

  /** The native Java mapping of the domain, or the unknown type text. */
  private final String nativeJavaMapping;

  /** True if the domain's type is one of the known SVR types. */
  private final boolean knownType;

  /**
   * Constructor.
   */
  private DataTypeMappings(String nativeJavaMapping, boolean knownType) {
    // Instances come only from get(); both values are fixed from then on.
    this.nativeJavaMapping = nativeJavaMapping;
    this.knownType = knownType;
  }

  /**
   * Gets the mappings for the specified domain.
   *
   * @param domainClass The domain.
   * @return The mappings of the domain's eventual type.
   */
  public static DataTypeMappings get(UMLDomainClass domainClass) {
    // Fully qualified because the client class has the same simple name as this one.
    norvora.util.tools.generator.client.DataTypeMappings clientMappings =
      norvora.util.tools.generator.client.DataTypeMappings.get(domainClass);
    // The client table answers an unknown type with a placeholder that
    // carries the type name instead of a Java name.
    return new DataTypeMappings(clientMappings.getNativeJavaMapping(),
      !clientMappings.getNorvoraDataType().startsWith("<Unknown type"));
  }

  /**
   * @return True if the domain maps to a Java primitive type.
   */
  public boolean isPrimitive() {
    // Exact, case-sensitive match: "int" is primitive, but "Integer" or "int[]" is not.
    return kPrimitives.contains(nativeJavaMapping);
  }

  /**
   * @return True if the domain's type is supported in web service
   *         interfaces, that is, it is a known SVR type.
   */
  public boolean isSupportedWebServiceType() {
    // Also false for the client table's unknown type placeholder, whatever type name follows its
    // prefix.
    return knownType;
  }
}
