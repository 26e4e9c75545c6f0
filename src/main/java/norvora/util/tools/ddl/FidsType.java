package norvora.util.tools.ddl;

/**
 * Class for defining fids.
 * 
 */
public class FidsType extends DDLType {

  /**
   * Name of the merged fid file.
   * 
   * @return file name.
   */
  @Override
  String getFileName() {
    // Merged fid definitions go to this file.
    return "Merged_Fids.xml";
  }
}
