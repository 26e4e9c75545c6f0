package norvora.util.tools.dataextractor;

/**
 * Contains constants used for PRX file processing.
 *
 */
public interface PRXConstants {

  // constants for output application properties XML file

	/**
   * The PRX file name (i.e. the PRX file will be called
   * Application.prx).
   */
  public static final String kPRXFileName = "Application";

  /**
   * The extension has no leading dot; the caller inserts the ".", giving "Application.prx".
   */
  public static final String kPRXFileExtension = "prx";

  /**
   * XML element for a property.
   */
  public static final String kPRXTagProperty = "property";

  /**
   * XML element & attribute for a property's name.
   */
  public static final String kPRXTagName = "name";

  /**
   * XML element & attribute for a property's dynamic status.
   */
  public static final String kPRXTagDynamic = "dynamic";

  /**
   * XML element & attribute for a removed property.
   */
  public static final String kPRXTagRemoved = "removed";
  
  /**
   * XML element for a property's type.
   */
  public static final String kPRXTagType = "type";

  /**
   * XML element for a property's value.
   */
  public static final String kPRXTagValue = "value";

  /**
   * XML element for a property's default value.
   */
  public static final String kPRXTagDefaultValue = "default-value";

  /**
   * XML element for a property's category.
   */
  public static final String kPRXTagCategory = "category";

  /**
   * XML element to hold locale-sensitive content of a property.
   */
  public static final String kPRXTagLocales = "locales";

  /**
   * XML element for a locale's content.
   */
  public static final String kPRXLocalesTagLocale = "locale";

  /**
   * XML attribute for a locale's language.
   */
  public static final String kPRXLocalesTagLanguage = "language";

  /**
   * XML attribute for a locale's country.
   */
  public static final String kPRXLocalesTagCountry = "country";

  /**
   * XML element for a locale's display name.
   */
  public static final String kPRXLocalesTagDisplayName = "display-name";

  /**
   * XML element for a locale's description of a property.
   */
  public static final String kPRXLocalesTagDescription = "description";


}
