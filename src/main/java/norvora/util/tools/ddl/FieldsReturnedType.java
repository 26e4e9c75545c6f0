package norvora.util.tools.ddl;

/**
 * Class for defining returned fields.
 * 
 */
public class FieldsReturnedType extends DDLType {

  /**
   * Name of the merged returned field file.
   * 
   * @return file name.
   */
  @Override
  String getFileName() {
    // Merged returned-field definitions go to this file.
    return "Merged_FieldsReturned.xml";
  }
}
