package norvora.util.tools.ddl;

/**
 * Class for defining batches.
 * 
 */
public class BatchType extends DDLType {

  /**
   * Name of the merged batch file.
   * 
   * @return file name.
   */
  @Override
  String getFileName() {
    // BatchType output is written here by writeFile.
    return "Merged_Batch.xml";
  }
}
