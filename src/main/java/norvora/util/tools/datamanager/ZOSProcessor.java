package norvora.util.tools.datamanager;

import norvora.util.resources.Configuration;
import norvora.util.resources.UniqueIDUtil;

/**
 * ZOS DDL mappings.
 */
class ZOSProcessor extends DefaultSQLProcessor {

  // ___________________________________________________________________________
  /**
   * Constructor.
   */
  ZOSProcessor() {
    super("DDLMappingsZOS");
  }

  // ___________________________________________________________________________
  /**
   * Handle the formatting of an id in a ZOS specific way. Unless big int ids
   * are configured, the id is parsed as a long and converted with
   * UniqueIDUtil.longToString.
   * 
   * @param id
   *          The id to be formatted, as a string.
   * 
   * @return The correct id, suitably formatted.
   * 
   */
  @Override
  public String handleID(final String id) {
    // The property is read on every call, so a change to the configuration takes effect at once.
    final boolean bZosBigint
      = Configuration.getBooleanProperty("norvora.db.zos.usebigint", false);

    if (!bZosBigint) {
      // Long.valueOf throws NumberFormatException when the id is not a decimal long.
      long idAsLong = Long.valueOf(id).longValue();
      return UniqueIDUtil.longToString(idAsLong);
    } else {
      // With big int ids the string passes through unchanged.
      return (id + "");
    }
  }
}
