package norvora.util.tools.datamanager;

import norvora.util.resources.Configuration;
import norvora.util.tools.util.ComponentOrderPrecedence;
import norvora.util.tools.util.FileUtils;
import norvora.util.tools.util.MergeUtilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/**
 * Generates the schema and static data load script from a series
 * of dmx files.
 */
public class DataManager extends Task {

  private static String stConfigfile;
  private static String stTarget;
  private static String stCuramsdej;
  private static String stServerLocaleList;
  private static File stServerDirectory;
  private static String stServerComponentOrder;
  private static String stBasedir;
  private static File stOutdir;
  private static File stTablesFile;
  private static final String kAttributeReqError = " attribute required";
  private static final String kNotWellFormedError = " is not well-formed";
  private static final String kDefaultEncoding = "UTF-8";
  private static final String kPropertyNotFoundError =
    " must be set in your Bootstrap.properties file";
  private static final String kTargetNotFoundError =
    " not found in the configuration file";

  private static final int kMaxStringInsertZosDb2Size = 255;
  private static final int kMaxZosDb2RowSize = 4046;

  static String getNorvoraSDEJ(){
    return stCuramsdej;
   }

  static String getBasedir(){
    return stBasedir;
  }

  static String getDbtype() {
    return Configuration.getDBType();
  }

  // the output stream objects
  private static BufferedWriter stOutputSQLStream,
                                stOutputDropTablesStream,
                                stOutputRunStatisticsStream,
                                stOutputCreateTablesStream,
                                stOutputDropTablespacesStream,
                                stOutputCreateTablespacesStream;


  private static final String kDataDirectory = "data";
  private static final String kInitialDirectory = "initial";
  private static final String kDemoDirectory = "demo";
  private static final String kTestDirectory = "test";
  private static final String kPrimaryKey = "primarykeys";
  private static final String kName = "name";
  private static final String kTableNameAttribute = "tablename";
  private static final String kAttribute = "attribute";
  private static final String kOsName = "os.name";
  private static final String kWinOs = "Windows";
  private static final String kDmxDisableValidation = "norvora.dmx.disable.validation";
  private static String stValidateDMXFile = "";
  private static StringBuffer stWarningLog = new StringBuffer();
  private static StringBuffer stErrorLog = new StringBuffer();

  private static final String kKeyName = "keyname";
  // Map of all of the tables and primary keys
  private static final TreeMap<String, List<String>> kMapOfTablesAndKeys =
    new TreeMap<String, List<String>>();
  private static final TreeMap<String, List<List<String>>> kMapOfTablesAndUniqIndices =
    new TreeMap<String, List<List<String>>>();
  private static final TreeMap<String, ArrayList<ArrayList<String>>> kMapOfTablesAndIndeces =
    new TreeMap<String, ArrayList<ArrayList<String>>>();

  private static Element stLobTag = new Element("lob");

  private static Hashtable<String, String>stColumnSizes = new Hashtable<String, String>();

  private static File stPrimaryKeyFile;

  /**
   * Clears the primary key cache. Used after upgrading to ensure the primary
   * key cache does not contain stale data.
   */
  public static void clearCache() {
    kMapOfTablesAndKeys.clear();
  }
  
 /**
  * Clears the index cache. Used after upgrading to ensure the index
  * cache does not contain stale data.
  */
 static void clearIndexCache() {
   kMapOfTablesAndIndeces.clear();
 }
  
  /**
   * Clears the unique constraints cache. Used after upgrading to ensure the unique
   * key cache does not contain stale data.
   */
  static void clearUniqueIndexCache() {
	    kMapOfTablesAndUniqIndices.clear();
	  }

  /**
   * Checks if merged DMX files should be validated against the schema.
   * @return "true" if they should be validated, "false" if not.
   */
  protected static String getValidateDMXFile() {
    // The result is computed once and then cached in the static field. A later change to
    // norvora.dmx.disable.validation has no effect within the same JVM.
    if (!stValidateDMXFile.equals("")) {
      return stValidateDMXFile;
    }
    String dmxDisableValidation = Configuration.getProperty(kDmxDisableValidation);
    // Validation is off only when the property trims to "true", ignoring case. Every other value,
    // including a missing property, keeps validation on.
    if (dmxDisableValidation != null &&
        dmxDisableValidation.trim().equalsIgnoreCase("true")) {
      stValidateDMXFile = "false";
    }
    else {
      stValidateDMXFile = "true";
    }
    return stValidateDMXFile;
  }

  private static File stDMXSchemaLocation;

  public static void setDMXSchemaLocation(final File location) {
    stDMXSchemaLocation = location;
  }

  static File getDMXSchemaLocation() {
    return stDMXSchemaLocation;
  }

  private static boolean stWarningsToErrors;
  private static String stDMXSchemaFile = "dmx.xsd";

  /**
   * Main method to drive the rest of the data manager logic. It uses the
   * given config file along with the curamsdej argument and then
   * goes out and loads the dmx files based off the serverdirectory, server
   * component order and server locale list task parameters.
   *
   * @param arguments
   *          the command line arguments passed from DataManager task
   */
  public static void main(String[] arguments) {

    // Each flag consumes the next argument. A flag given as the last argument throws
    // ArrayIndexOutOfBoundsException, and unknown arguments are skipped.
    parseArguments(arguments);

    // Missing required parameters fail here, before any output file is created.
    checkInputParams();

    // Only the primary key cache is reset here. The index and unique caches keep whatever earlier
    // runs in the same JVM left in them.
    kMapOfTablesAndKeys.clear();

    // the dmx schema is located in the lib directory of curamsdej
    stDMXSchemaLocation = new File(getNorvoraSDEJ() + File.separatorChar + "lib" +
      File.separatorChar + stDMXSchemaFile);

    // output files
    File outputSQLFileName = new File(stOutdir, "SetupDatabase.sql");
    File outputDropTablesFileName = new File(stOutdir, "DropTables.sql");
    File outputRunStatisticsFileName = new File(stOutdir, "RunStatistics.sql");
    File outputCreateTablesFileName = new File(stOutdir, "CreateTables.sql");
    File outputDropAppTablespacesFileName = new File(stOutdir, "DropTablespaces.sql");
    File outputCreateAppTablespacesFileName = new File(stOutdir, "CreateTablespaces.sql");

    // LOB root
    Element lobRoot = new Element("root");

    // The six SQL writers must be opened before processDataDirs and ProcessTarget run, because
    // both write through the static getters. Existing files are overwritten.
    try {
      stOutputSQLStream = new BufferedWriter(new OutputStreamWriter(
        new FileOutputStream(outputSQLFileName), kDefaultEncoding));
      stOutputSQLStream.write(
        "--\n" +
        "-- Generated by IBM Norvora Data Manager. " + "\n" +
        "--\n" +
        "-- Generator Copyright IBM Corporation 1999, 2012. All Rights Reserved." +
        "\n" +
        "--\n" +
        "-- US Government User Restricted Rights - Use," +
        " duplication restricted by GSA ADP Schedule Contract with IBM Corp." +
        "\n" +
        "--\n\n");

      stOutputDropTablesStream = new BufferedWriter(new OutputStreamWriter(
        new FileOutputStream(outputDropTablesFileName), kDefaultEncoding));
      stOutputDropTablesStream.write(
        "--\n" +
        "-- Generated by IBM Norvora Data Manager. " + "\n" +
        "--\n" +
        "-- Generator Copyright IBM Corporation 1999, 2012. All Rights Reserved." +
        "\n" +
        "--\n" +
        "-- US Government User Restricted Rights - Use," +
        " duplication restricted by GSA ADP Schedule Contract with IBM Corp." +
        "\n" +
        "--\n\n");

      stOutputRunStatisticsStream = new BufferedWriter(new OutputStreamWriter(
        new FileOutputStream(outputRunStatisticsFileName), kDefaultEncoding));
      stOutputRunStatisticsStream.write(
        "--\n" +
        "-- Generated by IBM Norvora Data Manager. " + "\n" +
        "--\n" +
        "-- Generator Copyright IBM Corporation 1999, 2012. All Rights Reserved." +
        "\n" +
        "--\n" +
        "-- US Government User Restricted Rights - Use," +
        " duplication restricted by GSA ADP Schedule Contract with IBM Corp." +
        "\n" +
        "--\n\n");

      stOutputCreateTablesStream = new BufferedWriter(new OutputStreamWriter(
        new FileOutputStream(outputCreateTablesFileName), kDefaultEncoding));
      stOutputCreateTablesStream.write(
        "--\n" +
        "-- Generated by IBM Norvora Data Manager. " + "\n" +
        "--\n" +
        "-- Generator Copyright IBM Corporation 1999, 2012. All Rights Reserved." +
        "\n" +
        "--\n" +
        "-- US Government User Restricted Rights - Use," +
        " duplication restricted by GSA ADP Schedule Contract with IBM Corp." +
        "\n" +
        "--\n\n");

      stOutputDropTablespacesStream = new BufferedWriter(new OutputStreamWriter(
        new FileOutputStream(outputDropAppTablespacesFileName), kDefaultEncoding));
      stOutputDropTablespacesStream.write(
        "--\n" +
        "-- Generated by IBM Norvora Data Manager. " + "\n" +
        "--\n" +
        "-- Generator Copyright IBM Corporation 1999, 2012. All Rights Reserved." +
        "\n" +
        "--\n" +
        "-- US Government User Restricted Rights - Use," +
        " duplication restricted by GSA ADP Schedule Contract with IBM Corp." +
        "\n" +
        "--\n\n");

      stOutputCreateTablespacesStream = new BufferedWriter(new OutputStreamWriter(
        new FileOutputStream(outputCreateAppTablespacesFileName), kDefaultEncoding));
      stOutputCreateTablespacesStream.write(
        "--\n" +
        "-- Generated by IBM Norvora Data Manager. " + "\n" +
        "--\n" +
        "-- Generator Copyright IBM Corporation 1999, 2012. All Rights Reserved." +
        "\n" +
        "--\n" +
        "-- US Government User Restricted Rights - Use," +
        " duplication restricted by GSA ADP Schedule Contract with IBM Corp." +
        "\n" +
        "--\n\n");
    } catch (FileNotFoundException e) {
      throw new BuildException(e);
    } catch (UnsupportedEncodingException e) {
      throw new BuildException(e);
    }catch (IOException e) {
      throw new BuildException(e);
    }

    // Copy dmx files
    processDataDirs(stServerComponentOrder,
                    stServerLocaleList,
                    stServerDirectory);

    // collect the long string columns for zOS
    createMapOfLongStringColumns();

    SAXBuilder builder = new SAXBuilder();
    // default to all
    if( stTarget == null ) {
      stTarget = "all";
    }
    // read the config file
    try {
      boolean targetFound = false;
      Document doc = builder.build(new File(stConfigfile));
      Element root = doc.getRootElement();

      // get all composite targets
      List<Element> compositeTargets = (List<Element>) root.getChildren(
        "compositetarget");

      for (Element compositetarget : compositeTargets) {

        // A compositetarget element without a name attribute throws a NullPointerException here.
        // More than one composite target with the same name all run, in document order.
        if (compositetarget.getAttribute(kName).getValue().equals(stTarget)) {
          targetFound = true;
          // get the list of subtargets
          List<Element> subtargets = compositetarget.getChildren("subtarget");

          for (Element subtarget : subtargets) {
            ProcessTarget processTarget = new ProcessTarget();
            processTarget.execute(root,
                                  subtarget.getAttribute(kName).getValue());
          }
        }
      }
      // A target name that does not match any compositetarget aborts the build after the config
      // file has been scanned.
      if( ! targetFound ) {
        throw new BuildException( stTarget + kTargetNotFoundError);
      }
    } catch (IOException e) {
      throw new BuildException( stConfigfile + kNotWellFormedError +
        e.getMessage(), e);
    } catch (JDOMException e) {
      throw new BuildException( stConfigfile + kNotWellFormedError +
                               e.getMessage(), e);
    }

    // output the LOB file
    try {
      lobRoot.addContent(DataManagerConstants.kLobComment);
      lobRoot.addContent(stLobTag);
      Document doc = new Document();
      doc.addContent(new Comment(
        "\n" +
        "  Generated by IBM Norvora Data Manager\n" +
        "\n" +
        "  Generator Copyright IBM Corporation 1999, 2012. All Rights Reserved.\n" +
        "\n" +
        "  US Government User Restricted Rights - Use, duplication\n" +
        "  restricted by GSA ADP Schedule Contract with IBM Corp.\n" +
        "\n"));
      doc.setRootElement(lobRoot);
      XMLOutputter serializer = new XMLOutputter(Format.getPrettyFormat());

      File xmlFile = new File(stOutdir, "LobInsert.xml");
      // The LOB file is written as raw bytes by XMLOutputter, so its encoding comes from the
      // Format, not from kDefaultEncoding.
      FileOutputStream outputXMLFStream =
        new FileOutputStream(xmlFile);
      serializer.output(doc, outputXMLFStream);

      // flush the outputs
      stOutputSQLStream.flush();
      stOutputDropTablesStream.flush();
      stOutputCreateTablesStream.flush();
      stOutputDropTablespacesStream.flush();
      stOutputCreateTablespacesStream.flush();
      stOutputRunStatisticsStream.flush();
      outputXMLFStream.flush();

      // close the streams
      stOutputSQLStream.close();
      stOutputDropTablesStream.close();
      stOutputCreateTablesStream.close();
      stOutputDropTablespacesStream.close();
      stOutputCreateTablespacesStream.close();
      stOutputRunStatisticsStream.close();
      outputXMLFStream.close();
    } catch (IOException e) {
      throw new BuildException(e);
    }

    // print out the warnings/errors
    if (stWarningLog.toString().trim().length() > 0) {
      if (!stWarningsToErrors) {
        System.out.println("The following warnings were found in the datamanager:");
        System.out.println(stWarningLog.toString());

        if (stErrorLog.toString().trim().length() > 0) {
          System.err.println("The following errors were found in the datamanager:");
          System.err.println(stErrorLog.toString());
          System.exit(1);
        }
      }
      else {
        if (stErrorLog.toString().trim().length() > 0) {
          System.err.println("The following errors were found in the datamanager:");
          System.err.println(stErrorLog.toString());
        }
        System.err.println("The following warnings were found in the datamanager:");
        System.err.println(stWarningLog.toString());

        System.exit(1);
      }
    }
    else if (stErrorLog.toString().trim().length() > 0) {
      System.err.println("The following errors were found in the datamanager:");
      System.err.println(stErrorLog.toString());
      System.exit(1);
    }
  }

  // Move dmx files to the build area for data manager to work on
  public static void processDataDirs(String serverComponentOrder,
      String serverLocaleList, File serverDirectory) {

    // An empty component order produces no merged DMX files, and no error is raised.
    List<File> directories = ComponentOrderPrecedence.getComponentOrderForData(
        serverDirectory.getAbsolutePath(), serverComponentOrder, serverLocaleList);

    // if we couldn't resolve the component order
    if (directories.size() == 0) {
      return;
    } else {
      List<File> dataDirList = ComponentOrderPrecedence
          .getComponentOrderForDir(directories, kDataDirectory);

      // For Initial Files
      mergeDMXAndCopyToBuild(dataDirList, kInitialDirectory);

      // For demo files
      mergeDMXAndCopyToBuild(dataDirList, kDemoDirectory);

      // For test files
      mergeDMXAndCopyToBuild(dataDirList, kTestDirectory);
    }
  }

  // Method: mergeDMXAndCopyToBuild
  // Merges the dmx files of the related directories
  // and then finally copies them over to the data directories in the build area.
  public static void mergeDMXAndCopyToBuild(List<File> dataDirList,
      String directoryName) {

    List<File> dirList = ComponentOrderPrecedence.getComponentOrderForDir(
        dataDirList, directoryName);

    // Get the output directory
    String outputBuildDir = stOutdir.getPath() + File.separatorChar + kDataDirectory
        + File.separatorChar + directoryName;

    // Create the output build directory
    File destDir = new File(outputBuildDir);
    // The return value of mkdirs is ignored. A directory that cannot be created only shows up
    // later as a copy failure.
    destDir.mkdirs();

    // Parse the directory list
    for (File currentDirectory : dirList) {

      // Get the files and subfolders inside the current directory
      File[] currentFileList = currentDirectory.listFiles();

      // Parse current file list and do:
      // 1) Merge any files which exist in the build area
      //    already with the current file
      // 2) Copy over the files which do not exist there yet
      for (File currentFile : currentFileList) {

        // only files with dmx extensions will get scanned
        if (getExtension(currentFile).equalsIgnoreCase("dmx")) {

          // Before merging file validate against the schema
          // to verify it is well formed xml
          File destinationFile = null;

          // Validate only if validation is not disabled
          if (getValidateDMXFile().equals("true")) {
            try {
              MergeUtilities.validateFile(currentFile,stDMXSchemaLocation);
            } catch (Exception e){
              // A schema failure is only logged, as a warning, and processing continues. It
              // becomes fatal at the end only through warningsToErrors.
              logWarningOrError("The current dmx file " +currentFile.getPath()+" is not well formed. "+e.getMessage(),false);
            }
          }

          // The target file name comes from the root name attribute, not the source file name.
          // Files from later components with the same table name are therefore merged into one
          // file.
          destinationFile = new File(destDir.getAbsolutePath(),getDMXFileName(currentFile));

          // Validate the contents of the dmx file
          if (getValidateDMXFile().equals("true")) {
            ProcessDMXFile processDMXFile = new ProcessDMXFile();
            processDMXFile.validateDMXFile(currentFile);
          }

          try {
            // If the destination file already exists then
            // we need to merge with the new file, else
            // copy the new file as it is
            if (destinationFile.exists()) {
              MergeDMX.mergeDMXFile(currentFile,destinationFile);
            } else {
              FileUtils.copyFiles(currentFile.getPath(),destinationFile.getPath());
            }
          } catch (IOException e) {
        	throw new BuildException(e);
          } catch (JDOMException e) {
            throw new BuildException(e);
          } catch ( Throwable e ){
               BuildException buildException = new BuildException("Error while merging dmx files:\n" +
            		   currentFile+" and "+destinationFile +"\n"+
            		   e.getMessage(),
            		   e);
               throw buildException;
          }
        }
      }
    }
  }

  /**
   * Returns the file name based on the table name in the given file.
   *
   * @return The file name for the given object.
   */
  private static String getDMXFileName(File currentFile) {

    SAXBuilder builder = new SAXBuilder();
    String tableName = "";

    try {
      Document doc = builder.build(currentFile);

      // If the root has no name attribute, tableName is null and toUpperCase below throws a
      // NullPointerException.
      tableName = doc.getRootElement().getAttributeValue(kName);

    } catch (JDOMException e) {
      throw new BuildException(e);
    } catch (IOException e) {
      throw new BuildException(e);
    }

    // For example, a root name of "address" gives "ADDRESS.dmx".
    return tableName.toUpperCase() + ".dmx";
  }

  /*
   * Returns extension for the given File
   */
  private static String getExtension(File f) {
    String ext = "";
    String s = f.getName();
    int dotIndex = s.lastIndexOf('.');

    if ( f.isDirectory() ) {
      ext = "";
    } else if ((dotIndex > 0) && (dotIndex < (s.length() - 1))) {
      ext = s.substring(dotIndex + 1).toLowerCase();
    }

    return ext;
  }

  /**
   * Parses the command line arguments.
   */
  private static void parseArguments(String[] arguments) {

    // parse and set input parameters
    for (int i = 0; i < arguments.length; ++i) {
      if (arguments[i].equalsIgnoreCase("-target")) {
        stTarget = arguments[++i];
      } else if (arguments[i].equalsIgnoreCase("-configfile")) {
        stConfigfile = arguments[++i];
      } else if (arguments[i].equalsIgnoreCase("-curamsdej")) {
          stCuramsdej = arguments[++i];
      } else if (arguments[i].equalsIgnoreCase("-basedir")) {
        stBasedir = arguments[++i];
        } else if (arguments[i].equalsIgnoreCase("-serverlocalelist")) {
          stServerLocaleList = arguments[++i];
      } else if (arguments[i].equalsIgnoreCase("-outdir")) {
        stOutdir = new File(arguments[++i]);
      } else if (arguments[i].equalsIgnoreCase("-tablesfile")) {
        stTablesFile = new File(arguments[++i]);
      } else if (arguments[i].equalsIgnoreCase("-primarykeyfile")) {
        stPrimaryKeyFile = new File(arguments[++i]);
      } else if (arguments[i].equalsIgnoreCase("-warningsToErrors")){
    	  stWarningsToErrors = Boolean.valueOf(arguments[++i]);
      } else if (arguments[i].equalsIgnoreCase("-serverdirectory")) {
    	  stServerDirectory =  new File(arguments[++i]);
      } else if (arguments[i].equalsIgnoreCase("-servercomponentorder")) {
    	  stServerComponentOrder = arguments[++i];
      } else if (arguments[i].equalsIgnoreCase("-disableforeignkeys")) {
        Configuration.setProperty("norvora.db.disableforeignkeys", "true");
      } else if( arguments[i].equalsIgnoreCase("-disableInvalidLobFileError")) {
        Configuration.setProperty("norvora.db.disableInvalidLobFileError", "true");
      }
    }
  }

  /**
   * Check for input parameters and throw a build exception if any input
   * parameters are missing.
   */
  private static void checkInputParams() {

    if (stConfigfile == null) {
      throw new BuildException("configFile" + kAttributeReqError);
    }

    if (stCuramsdej == null) {
      throw new BuildException("curamsdej" + kAttributeReqError);
    }

    if (stOutdir == null) {
      throw new BuildException("outdir" + kAttributeReqError);
    }

    if (stBasedir == null) {
        throw new BuildException("basedir" + kAttributeReqError);
    }
    if (stTablesFile == null) {
      throw new BuildException("tablesfile" + kAttributeReqError);
    }

    if (stServerComponentOrder == null) {
      throw new BuildException("servercomponentorder" + kAttributeReqError);
    }

    if( stServerDirectory == null ){
      throw new BuildException("serverdirectory" + kAttributeReqError);
    }

    if( stServerLocaleList == null ){
      throw new BuildException("serverlocalelist" + kAttributeReqError);
    }

    // norvora.db.type is required for every database. ZOS additionally needs its own dbname and 32K
    // tablespace properties.
    if (getDbtype() == null) {
      throw new BuildException("norvora.db.type" + kPropertyNotFoundError);
    }
    if (getDbtype().equalsIgnoreCase("ZOS")) {
      if (Configuration.getProperty("norvora.db.zos.dbname") == null) {
        throw new BuildException("norvora.db.zos.dbname" + kPropertyNotFoundError);
      }
      if (Configuration.getProperty("norvora.db.zos.32ktablespace") == null) {
        throw new BuildException("norvora.db.zos.32ktablespace" + kPropertyNotFoundError);
      }
    }
  }


  // fills the map that holds column names requiring CLOB support
  private static void createMapOfLongStringColumns() {
    // only executed when zOS is specified as the database in norvora.db.type
    if ("ZOS".equalsIgnoreCase(getDbtype())==true){
      try {
        SAXBuilder builder = new SAXBuilder();

        // Initialise a list for the file name;
        // Add the tablesFile which is the path of the entities.xml
        List<File> ddlFiles = new ArrayList<File>();
        ddlFiles.add(0, stTablesFile);

        Iterator<File> ddlIterator = ddlFiles.iterator();
        while (ddlIterator.hasNext() == true) {
          File ddlFile = ddlIterator.next();
          Document doc = builder.build(ddlFile);
          Element root = doc.getRootElement();
          Element entities = root.getChild("entities");
          List<Element> entityGroups = entities.getChildren("entity");
          for (Element entity : entityGroups){
            String tableName=entity.getAttributeValue("tablename");
            List<Element> attributes = entity.getChildren("attribute");
            for (Element attribute : attributes){
              String columnName = attribute.getAttributeValue("fieldname");
              String ddlType = attribute.getAttributeValue("ddltype");
              // Only string-like DDL types are checked. ddlType must be present, because a missing
              // ddltype attribute would throw a NullPointerException here.
              if (ddlType.startsWith("SVR_STRING") || ddlType.equalsIgnoreCase("SVR_UNBOUNDED_STRING")
                  || ddlType.equalsIgnoreCase("SVR_CHAR") || ddlType.equalsIgnoreCase("SVR_FREQUENCY")) {
                String size = attribute.getAttributeValue("size");
                // The size is kept only when it is above 255 and at most 4046. For example, a size
                // of 300 is recorded while 255 and 5000 are not. A non-numeric size throws
                // NumberFormatException.
                if (size != null && Integer.parseInt(size) > kMaxStringInsertZosDb2Size
                    && Integer.parseInt(size) <= kMaxZosDb2RowSize) {
                  // The key is "TABLE.COLUMN" in upper case, which matches the key that
                  // isLongString builds.
                  stColumnSizes.put(tableName.toUpperCase() + "." + columnName.toUpperCase(), size);
                }
              }
            }
          }
        }
      } catch (JDOMException e) {
        throw new BuildException(e);
      } catch (IOException e) {
        throw new BuildException(e);
      }
    }
  }


  /**
   * This lookup ignores case. It relies on createMapOfLongStringColumns having run first.
   */
  static boolean isLongString(String table, String column) {
    return stColumnSizes.containsKey(table.toUpperCase() + "." + column.toUpperCase());
  }

  static BufferedWriter getOutputSQLStream(){
    return stOutputSQLStream;
   }
  static BufferedWriter getOutputDropTablesStream(){
    return stOutputDropTablesStream;
   }
  static BufferedWriter getOutputRunStatisticsStream(){
    return stOutputRunStatisticsStream;
   }
  static BufferedWriter getOutputCreateTablesStream(){
    return stOutputCreateTablesStream;
   }
  static BufferedWriter getOutputDropTablespacesStream(){
    return stOutputDropTablespacesStream;
   }
  static BufferedWriter getOutputCreateTablespacesStream(){
    return stOutputCreateTablespacesStream;
   }
  static Element getLobTag(){
    return stLobTag;
   }

  /**
   * Returns the output directory.
   * @return the output directory
   */
  static File getStOutdir(){
    return stOutdir;
  }

  /**
   * Returns the config file.
   * @return the config file
   */
  static String getConfigfile(){
    return stConfigfile;
  }

  public static void setOutdir(File outDir) {
    stOutdir = outDir;
  }

  /**
   * lobNumber is an instance counter that starts at 0, so each instance numbers its LOBs
   * independently, starting from 0.
   */
  int iterateLobNumber() {
    return lobNumber++;
  }


  private int lobNumber;

  /**
   * dmx files filter class.
   */
  static final class MyFileFilter implements FileFilter {

    private final String endsIn;

    MyFileFilter(String endsIn) {
      this.endsIn = endsIn;
    }

    public boolean accept(File pathname) {
      boolean result;
      // The match is a case-sensitive suffix match on regular files only, so directories are
      // excluded.
      result = (pathname.isFile() && pathname.getName().endsWith(endsIn));
      return result;
    }
  }

  /**
   * This helper method is used for logging the warning and error messages for
   * the data manager task
   *
   * @param warning
   *          The message to log
   * @param errorInd
   *          Boolean flag which is used to decide if the message is logged as
   *          an error or a warning
   */
  public static void logWarningOrError(String warning, boolean errorInd) {

    // Messages are only buffered here. They are printed, and may fail the run, only at the end of
    // main.
    if (errorInd) {
      stErrorLog.append("ERROR: ");
      stErrorLog.append(warning);
      stErrorLog.append("\n");
    } else {
      stWarningLog.append("WARNING: ");
      stWarningLog.append(warning);
      stWarningLog.append("\n");
    }
  }

  static File getServerDir(){
    return stServerDirectory;
  }

  static String getServerComponentOrder(){
    return stServerComponentOrder;
  }

  static String getServerLocaleList(){
    return stServerLocaleList;
  }

  /**
   * This method sets the primary key file for the purpose of
   * creating foreign keys.
   * @param filename The primary key file to set.
   */
  public static void setPrimaryKeyFile(File filename) {
    stPrimaryKeyFile = filename;
  }

  /**
   * Retrieves a list of primary keys for a table from the primary key file.
   * <p>
   * @param tableName
   *          The name of the table to retrieve primary keys for.
   * <p>
   * @return A sorted list of primary keys for the table or null if there are
   *         no primary keys.
   */
  static List<String> findPrimaryKeyForTable(String tableName) {

    // This uses the file set by -primarykeyfile or setPrimaryKeyFile. If neither has been set,
    // this throws a NullPointerException.
    return findPrimaryKeyForTable(stPrimaryKeyFile.getPath(), tableName);
  }

  /**
   * Checks whether the given columns match one of the indices of a table.
   * <p>
   *
   * @param fileName
   *          The XML document location containing index information.
   * @param tableName
   *          The name of the table to check the indices for.
   * @param columnList
   *          The list of columns from a dmxfile.
   *
   * @return true if an index of the table consists of exactly the given
   *         columns, false otherwise.
   */
  static boolean findIndicesKeyForTable(String fileName, String tableName, List<String> columnList) {
    // Once any index of a table has been cached, the file is never read again for that table. A
    // table whose file has no index entries is never cached, so it is re-parsed on each call.
    ArrayList<ArrayList<String>> uniqueKeyList = kMapOfTablesAndIndeces.get(tableName.toUpperCase());
    if (uniqueKeyList != null) {
      List<String> items;
      Iterator<ArrayList<String>> listIterator = uniqueKeyList.iterator();
      while(listIterator.hasNext()) {
        items = (List<String>) listIterator.next();
        // Equal size plus containsAll means the set of columns matches. This holds only when
        // neither list has duplicates. For example, [A, B] matches [B, A] but not [A, A].
        if (columnList.size() == items.size() && columnList.containsAll(items)) {
          return true;
        }
      }
      return false;
    }
    boolean retValue = false;
    // Check to ensure we got a file that exists
    File keyFile  = new File(fileName);
    // This check runs after new File(fileName), so a null fileName is not guarded against here.
    if (fileName != null && keyFile.exists()) {
      try {
        SAXBuilder builder = new SAXBuilder();

        Document doc = builder.build(keyFile);
        Element root = doc.getRootElement();
        List<Element> indicesList = root.getChildren("indices");
        if (!indicesList.isEmpty()) {
          Element uniqueConstraints = indicesList.get(0);
          // The tableName is passed as an XPath variable, not spliced into the expression text.
          // Any element below the first indices element whose tablename attribute equals it is
          // matched, and the match is case-sensitive.
          XPath xpath = XPath.newInstance("//*[@tablename=$tableName]");
          xpath.setVariable("tableName", tableName);
          @SuppressWarnings("unchecked")
          List<Element> resultIndexDetails  = xpath.selectNodes(uniqueConstraints);
          for (Iterator<Element> constraintsIterator = resultIndexDetails.iterator(); constraintsIterator.hasNext();){
            Element constraints = constraintsIterator.next();
            if (constraints == null) {
              continue;
            }
            List<Element> associationGroups = constraints.getChildren("indexattribute");
            Iterator<Element> associationIterator = associationGroups.iterator();
            ArrayList<String> keyNameList = new ArrayList<String>(associationGroups.size());
            while (associationIterator.hasNext()) {
              Element attribute = associationIterator.next();
              keyNameList.add(attribute.getAttributeValue("attribute").toUpperCase());
            }

            Collections.sort(keyNameList);
            // The size comparison uses the count of indexattribute elements, which equals
            // keyNameList's size. All indices are cached even after a match is found, so the cache
            // holds the table's complete index set.
            if (columnList.size() == associationGroups.size()){
              if (columnList.containsAll(keyNameList)){
                retValue = true;
              }
            }
            if (!kMapOfTablesAndIndeces.containsKey(tableName.toUpperCase())){
              kMapOfTablesAndIndeces.put(tableName.toUpperCase(), new ArrayList<ArrayList<String>>());
            }
            kMapOfTablesAndIndeces.get(tableName.toUpperCase()).add(keyNameList);
          }
        }
      } catch (JDOMException e) {
        throw new BuildException(e);
      } catch (IOException e) {
        throw new BuildException(e);
      }
    }
    return retValue;
  }

  /**
   * Retrieves the unique constraints and unique indices of a table, each as a
   * sorted list of column names.
   *
   * @param datafileName
   *          The XML document location containing the unique constraints.
   * @param tableName
   *          The name of the table.
   *
   * @return The list of unique column lists or null if there are none.
   */
  static List<List<String>> findUniqueConstraintKeyForTable(String datafileName, String tableName) {
     // A cached entry is returned as the same mutable list, so callers share it. A table with no
     // unique columns is never cached and returns null on every call.
     List<List<String>> uniqueKeyList = kMapOfTablesAndUniqIndices.get(tableName.toUpperCase());
     if (uniqueKeyList != null) {
       return uniqueKeyList;
     }

     File uniqKeyFile = new File(datafileName);
     List<List<String>> tableConstraintsList = new ArrayList<List<String>>();
     // datafileName is tested for null only after new File(datafileName) has already run on it.
     if (datafileName == null || !uniqKeyFile.exists()) {
       return null;
     }
     try {
       SAXBuilder builder = new SAXBuilder();
       Document doc = builder.build(datafileName);
       Element root = doc.getRootElement();
       List<Element> uconstraintsList = root.getChildren("uniqueconstraints");          

       if(!uconstraintsList.isEmpty()) {
           Element uniqueConstraints = uconstraintsList.get(0);          
           List<Element> constraintsList = uniqueConstraints.getChildren("constraint");
        
           for (Iterator<Element> constraintsIterator = constraintsList.iterator(); constraintsIterator.hasNext();){
             Element constraints = constraintsIterator.next();
             if (constraints == null) {
               continue;
             }
             List<Element> associationGroups = constraints.getChildren("association");
             for (Iterator<Element> associationIterator = associationGroups.iterator(); associationIterator.hasNext();){
               Element constraint = associationIterator.next();            
               // Only associations belonging to the requested table contribute, and the table name
               // is compared ignoring case. One constraint element may hold associations for
               // several tables.
               if(!tableName.equalsIgnoreCase(constraint.getAttributeValue(kTableNameAttribute))){
                  continue;
               }
               List<Element> attributes = constraint.getChildren(kAttribute);
               Iterator<Element> attributesIterator = attributes.iterator();
               ArrayList<String> keyNameList = new ArrayList<String>(attributes.size());
               while (attributesIterator.hasNext()) {
                 Element attribute = attributesIterator.next();
                 keyNameList.add(attribute.getAttributeValue("field").toUpperCase());
               }
               Collections.sort(keyNameList);
               tableConstraintsList.add(keyNameList);
             }
           }
       }
       List<Element> uniqueIndexesList = root.getChildren("uniqueindices");
       if (!uniqueIndexesList.isEmpty()) {
           Element uniqueConstraints = uniqueIndexesList.get(0);          
           
           List<Element> uniqueindexList = uniqueConstraints.getChildren("uniqueindex");
           for (Iterator<Element> constraintsIterator = uniqueindexList.iterator(); constraintsIterator.hasNext();){
               Element constraints = constraintsIterator.next();
               if (constraints == null) {
                   continue;
               } 
               if(tableName.equalsIgnoreCase(constraints.getAttributeValue(kTableNameAttribute))) {
                   List<Element> attributes = constraints.getChildren(kAttribute);
                   Iterator<Element> attributesIterator = attributes.iterator();
                   List<String> keyNameList = new ArrayList<String>(attributes.size());
                   while (attributesIterator.hasNext()) {
                     Element attribute = attributesIterator.next();
                     keyNameList.add(attribute.getAttributeValue("field").toUpperCase());
                   }
                   Collections.sort(keyNameList);
                   tableConstraintsList.add(keyNameList);
               }
           }
        }
     } catch (JDOMException e) {
         throw new BuildException(e);
     } catch (IOException e) {
         throw new BuildException(e);
     }
     // Unique constraints and unique indices end up merged into a single list of sorted column
     // lists. An empty result returns null and is never cached.
     if (tableConstraintsList.size() > 0) {
       kMapOfTablesAndUniqIndices.put(tableName.toUpperCase(), tableConstraintsList);
       return tableConstraintsList;
     }
     return null;
  }

  /**
   * Retrieves a list of primary keys for a table. The result is cached.
   * <p>
   * @param fileName
   *          The XML document location containing primary key information.
   * @param tableName
   *          The name of the table to retrieve primary keys for.
   * <p>
   * @return A sorted list of primary keys for the table or null if there are
   *         no primary keys.
   */
  static List<String> findPrimaryKeyForTable(String fileName, String tableName) {
    // The cache is keyed by the upper-cased table name, so lookups ignore case. Only tables with a
    // primary key are ever stored, so a table without one re-reads the file on every call.
    List<String> primaryKeyList = kMapOfTablesAndKeys.get(tableName.toUpperCase());
    if (primaryKeyList != null ) {
      return primaryKeyList ;
    } else {

      // Check to ensure we got a file that exists
      File keyFile  = new File(fileName);

      // fileName is checked for null only after new File(fileName) has already run on it. A
      // missing or absent file returns null, the same as "no primary key", and that result is not
      // cached, so the file is looked up again on the next call.
      if (fileName == null || keyFile.exists() == false){
          return null;
      }
      try {
        SAXBuilder builder = new SAXBuilder();

        Document doc = builder.build(keyFile);
        Element root = doc.getRootElement();
        List<Element> primaryKeys = root.getChildren(kPrimaryKey);

        for (Element primaryKeyTarget : primaryKeys) {
          List<Element> nameList = primaryKeyTarget.getChildren(kName);

          for (Iterator i = nameList.iterator(); i.hasNext();) {
            Element nameTarget = (Element) i.next();

            if (nameTarget.getAttribute(kTableNameAttribute).
                getValue().equalsIgnoreCase(tableName)) {
              List<Element> childrenAttributeList =
                  nameTarget.getChildren(kAttribute);

              List<String> keyNameList = new ArrayList<String>(childrenAttributeList.size());

              for (Element attributeElement : childrenAttributeList) {
                keyNameList.add(attributeElement.getAttribute(kKeyName)
                                           .getValue().toUpperCase());
              }
              // The key columns are upper-cased and sorted so callers can compare them against
              // other upper-cased, sorted column lists regardless of declaration order. For
              // example, keyname "b", "A" is stored as [A, B].
              Collections.sort(keyNameList);
              kMapOfTablesAndKeys.put(tableName.toUpperCase(),keyNameList);
              return keyNameList;
            }
          }
        }
      } catch (JDOMException e) {
        throw new BuildException(e);
      } catch (IOException e) {
        throw new BuildException(e);
      }
    }

    return null;
  }

}
