package norvora.util.tools.datamanager;

/**
 * SQL processor for DB2; all value handling is inherited, only the mappings bundle differs.
 */
class DB2Processor extends DefaultSQLProcessor {

  // constructor
  DB2Processor() {

    // Loads the bundle norvora.util.tools.datamanager.DDLMappingsDB2, which must exist on the
    // classpath or construction fails.
    super("DDLMappingsDB2");

  }
}
