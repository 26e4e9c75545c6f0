package norvora.util.tools.ddl;

/**
 * Class for defining indices.
 * 
 */
public class IndicesType extends DDLType {

  /**
   * Name of the merged indices file.
   * 
   * @return file name.
   */
  @Override
  String getFileName() {
    // Merged indices go to this file.
    return "Merged_Indices.xml";
  }
}
