package norvora.util.tools.ddl;

/**
 * Class for defining sqlj.
 * 
 */
public class SqljType extends DDLType {

  /**
   * Name of the merged sqlj file.
   * 
   * @return file name.
   */
  @Override
  String getFileName() {
    return "Merged_SQLJ.xml";
  }
}
