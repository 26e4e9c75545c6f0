package norvora.util.tools.ddl;

/**
 * Class for defining foreign keys.
 * 
 */
public class ForeignKeysType extends DDLType {

  /**
   * Name of the merged foreign keys file.
   * 
   * @return file name.
   */
  @Override
  String getFileName() {
    // Merged foreign keys go to this file.
    return "Merged_ForeignKeys.xml";
  }
}
