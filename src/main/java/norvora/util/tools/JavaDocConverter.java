package norvora.util.tools;

import norvora.util.exception.AppException;
import norvora.util.exception.AppRuntimeException;
import norvora.util.resources.GeneralConstants;
import norvora.util.resources.StringUtil;
import norvora.util.tools.generator.code.Token;
import norvora.util.tools.generator.code.TokenTable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Merges the generated java docs of impl classes into the java docs of the
 * corresponding intf classes and removes the impl references from the java
 * docs.
 */
public class JavaDocConverter {

  // Some replacement text contains line separators. On non Windows systems the
  // standard line separator is used, but on Windows the contents of a file are
  // checked for the standard line separator and if it is not found the line
  // separator is set to \n instead.
  private static String stLineSeparator = GeneralConstants.kLineSeparator;

  private static final String kOSName = "os.name";

  private static final String kWindows = "windows";

  private static final String kPackageTreeHtml = "package-tree.html";

  private static final String kPackageSummaryHtml = "package-summary.html";

  private static final String kPackageFrameHtml = "package-frame.html";

  private static final TokenTable kTokenTable = TokenTable.getInstance();

  /*
   * The title element of the impl html class files.
   */
  private static String stImplTitle;

  /*
   * The title element of the intf html class files.
   */
  private static String stIntfTitle;

  /*
   * The following are words and source code snippets, some with line
   * separators built up in init.
   */
  private static String stConstructorSummary;

  private static final String kMethodSummary = "<!-- ========== METHOD SUMMARY =========== -->";

  private static String stConstructorDtls;

  private static final String kMethodDetails = "<!-- ============ METHOD DETAIL ========== -->";

  private static final String kEndOfNavBar = "<!-- ========= END OF TOP NAVBAR ========= -->";

  private static final String kStartOfNavBar = "<!-- ======= START OF BOTTOM NAVBAR ====== -->";

  private static String stBeginHierarchyInStartOfClassData;

  private static String stEndHierarchyInStartOfClassData;

  private static final String kBeginAllImplementedInterfaces = "<DT><B>All Implemented Interfaces:";

  private static final String kInterfaceSummary = "Interface Summary";

  private static final String kClassSummary = "Class Summary";

  private static final String kListEnding = "</TD>\n<TD>";

  private static final String kEndAllImplementedInterfaces = "£CLASSNAME£</A></DD>";

  private static final String kAllKnownImplementingClasses = "<DT><B>All Known Implementing Classes:</B> <DD>£PACKAGEIDENTIFIER£.base.£CLASSNAME£</DD>";

  private static final String kPublicAbstractClass = "<DT>public abstract class <B>£CLASSNAME£</B><DT>extends £PACKAGEIDENTIFIER£.base.£CLASSNAME£</DL>";

  private static final String kNodeBegin = "resources/inherit.gif\" ALT=\"extended by \">";

  private static final String kNodeEnd = ".base.£CLASSNAME£";

  private static final String kEndTR = "</TR>";

  private static final String kP = "<P>";

  private static final String kTdBegin = "<TD>";

  private static final String kTdEnd = "</TD>";

  private static final String kPublicInterface = "<DT>public interface <B>£CLASSNAME£</B></DL>";

  private static final String kImplClassData = "Class  £CLASSNAME£</H2>";

  private static final String kIntfClassData = "Interface  £CLASSNAME£</H2>";

  private static final String kImplModuleDescr = "The XSL Template Source Code Management (SCM) module.";

  private static final String kIntfModuleDescr = "The Template Source Code Management (SCM) module that provides an SCM client interface.";

  private static final String kImpl = "impl";

  private static final String kIntf = "intf";

  private static final String kSkashImpl = "/impl";

  private static final String kSlashIntf = "/intf";

  private static final String kDotImpl = ".impl";

  private static final String kDotIntf = ".intf";

  private static final String kConstructorDetails = "<A HREF=\"#constructor_detail\">CONSTR</A>";

  private static final String kConstructSummary = "<A HREF=\"#constructor_summary\">CONSTR</A>";

  /**
   * Replacement text for the constructor links.
   */
  private static final String kConstr = "CONSTR";

  private static final String kClassName = "Class £CLASSNAME£";

  private static final String kInterfaceName = "Interface £CLASSNAME£";

  // Refs to implementation class.

  private static String stRemoveFromPackageFrameHtml;

  private static String stRemoveFromPkgSummaryBegin;

  private static String stRemoveFromPkgSummaryEnd;

  private static final String kRemoveFromPackageTreeBegin = "<LI TYPE=\"circle\">£PACKAGEIDENTIFIER£.base.£CLASSNAME£";

  private static final String kRemoveFromPackageTreeEnd = "£CLASSNAME£</B></A></UL>";

  private static String stRemoveFromOverviewTree;

  private static String stRemoveFromAllClassesFrame;

  private static final String kRemoveFromIndex = "<DT><A HREF=\"../£SUBPACKAGESLASH£/impl/£CLASSNAME£.html";

  // Refs to implementation package.

  private static String stRemovePkgFromOverviewSummary;

  private static String stRemovePkgFromOverviewFrame;

  private static final String kRemovePkgFromOverviewTree = "<A HREF=\"£SUBPACKAGESLASH£/impl/package-tree.html\">£PACKAGEIDENTIFIER£.impl</A>";

  private static String stRemovePkgFromPackageList;

  private static final String kDT = "<DT>";

  private static final String kDL = "</DL>";

  private static final String kEndH2 = "</H2>";

  private static final String kDescription = "Description</B></A>";

  private static final String kPackageDescription = "<A NAME=\"package_description\">";

  private static final String kTable = "<TABLE";

  private static final String kHtmlExt = ".html";

  private static final String kOverviewTree = "overview-tree.html";

  private static final String kAllClassesFrame = "allclasses-frame.html";

  private static final String kOverviewSummary = "overview-summary.html";

  private static final String kOverviewFrame = "overview-frame.html";

  private static final String kPackageList = "package-list";

  private static final String kIndexFiles = "index-files";

  private static final String kSubDirDocApi = "doc" + File.separator + "api"
    + File.separator;

  private static final String kImplDescription = ".impl Description";

  private static final String kIntfDescription = ".intf Description";

  /**
   * Java docs top level directory.
   */
  private String path;

  /**
   * Some general java docs files in the root directory.
   */
  private File kOverviewTreeHtmlFile;

  private File kAllClassesFrameHtmlFile;

  private File kOverviewSummaryHtmlFile;

  private File kOverviewFrameHtmlFile;

  private File kPackageListFile;

  private File kIndexFilesDir;

  /**
   * Instantiates a new java doc converter.
   */
  public JavaDocConverter() {}

  /**
   * Sets the path.
   *
   * @param path the new path
   */
  public void setPath(String path) {

    this.path = path;
  }

  /**
   * Builds the strings that depend on the line separator.
   */
  private static void init() {

    stImplTitle = new StringBuilder().append("<TITLE>").append(stLineSeparator)
      .append("£CLASSNAME££PACKAGEIDENTIFIER£.impl.").append(
        "£CLASSNAME£,£CLASSNAME£ class").append(stLineSeparator).append(
          "</TITLE>").toString();

    stIntfTitle = new StringBuilder().append("<TITLE>").append(stLineSeparator)
      .append("£CLASSNAME££PACKAGEIDENTIFIER£.intf.").append(
        "£CLASSNAME£,£CLASSNAME£ interface").append(stLineSeparator).append(
          "</TITLE>").toString();

    stConstructorSummary = "<!-- ======== CONSTRUCTOR SUMMARY ======== -->"
      + stLineSeparator;

    stConstructorDtls = "<!-- ========= CONSTRUCTOR DETAIL ======== -->"
      + stLineSeparator;

    stBeginHierarchyInStartOfClassData = "<PRE>" + stLineSeparator
      + "java.lang.Object";

    stEndHierarchyInStartOfClassData = "£CLASSNAME£</B>" + stLineSeparator
      + "</PRE>" + stLineSeparator;

    stRemoveFromPackageFrameHtml = new StringBuilder().append("<BR>").append(
      stLineSeparator).append("<A HREF=\"£CLASSNAME£.html\" ").append(
        "title=\"class in £PACKAGEIDENTIFIER£.impl\" ").append(
          "target=\"classFrame\">").append("£CLASSNAME£</A>").toString();

    stRemoveFromPkgSummaryBegin = "<TR BGCOLOR=\"white\" CLASS=\"TableRowColor\">"
      + stLineSeparator + "<TD WIDTH=\"15%\"><B><A HREF=\"";

    stRemoveFromPkgSummaryEnd = "£SUBPACKAGESLASH£/impl/£CLASSNAME£.html\" title=\"class in £PACKAGEIDENTIFIER£.impl\">£CLASSNAME£";

    stRemoveFromOverviewTree = new StringBuilder().append(stLineSeparator)
      .append("<LI TYPE=\"circle\">£PACKAGEIDENTIFIER£.impl.<A HREF=").append(
        "\"£SUBPACKAGESLASH£/impl/£CLASSNAME£.html\" ").append(
          "title=\"class in £PACKAGEIDENTIFIER£.impl\">").append(
            "<B>£CLASSNAME£</B></A>").toString();

    stRemoveFromAllClassesFrame = new StringBuilder().append("<BR>").append(
      stLineSeparator).append("<A HREF=\"£SUBPACKAGESLASH£/impl/").append(
        "£CLASSNAME£.html\" ").append(
          "title=\"class in £PACKAGEIDENTIFIER£.impl\" ").append(
            "target=\"classFrame\">£CLASSNAME£</A>").toString();

    stRemovePkgFromOverviewSummary = "<TR BGCOLOR=\"white\" CLASS=\"TableRowColor\">"
      + stLineSeparator
      + "<TD WIDTH=\"20%\"><B><A HREF=\"£SUBPACKAGESLASH£/impl";

    stRemovePkgFromOverviewFrame = new StringBuilder().append("<BR>").append(
      stLineSeparator).append(
        "<FONT CLASS=\"FrameItemFont\"><A HREF=\"£SUBPACKAGESLASH£").append(
          "/impl/package-frame.html\" target=\"packageFrame\">").append(
            "£PACKAGEIDENTIFIER£.impl</A></FONT>").append(stLineSeparator).toString();

    stRemovePkgFromPackageList = "£PACKAGEIDENTIFIER£.impl" + stLineSeparator;

  }

  /**
   * java doc converter entry point,
   *
   * @param args the command-line arguments
   */
  public static void main(String[] args) {

    final JavaDocConverter converter = new JavaDocConverter();
    // Expects args[0] to be the top-level java docs directory; the overview, package-list and
    // index-files paths below are all resolved against it.
    converter.setPath(args[0]);

    converter.kOverviewTreeHtmlFile = new File(converter.path
      + File.separatorChar + kOverviewTree);

    // Must run before init(), because init() bakes stLineSeparator into the search strings.
    // loadFile turns every CRLF into LF, so on Windows a CRLF separator is never found here and
    // the separator becomes "\n".
    getCorrectLineSeparator(converter.kOverviewTreeHtmlFile);

    // Builds every line-separator-dependent pattern once, from whatever separator
    // getCorrectLineSeparator left in place.
    init();

    // Some java docs top level file's references.
    converter.kAllClassesFrameHtmlFile = new File(converter.path
      + File.separatorChar + kAllClassesFrame);

    converter.kOverviewSummaryHtmlFile = new File(converter.path
      + File.separatorChar + kOverviewSummary);

    converter.kOverviewFrameHtmlFile = new File(converter.path
      + File.separatorChar + kOverviewFrame);

    converter.kPackageListFile = new File(converter.path
      + File.separatorChar + kPackageList);

    converter.kIndexFilesDir = new File(converter.path
      + File.separatorChar + kIndexFiles);

    final File dir = new File(converter.path);

    // Nothing is processed if the path is not a directory.
    if (dir.isDirectory()) {
      converter.processJavaDocDir(dir);
    }

  }

  /**
   * Recursively searches the directory for impl directories and processes
   * them.
   *
   * @param directory the directory
   */
  private void processJavaDocDir(File directory) {

    // Each directory named "impl" is handed to processImplementationDir and not descended into.
    // Every other subdirectory is searched recursively.
    final File[] files = directory.listFiles();
    final int filesLength = files.length;

    for (int i = 0; i < filesLength; i++) {

      final File currentFile = files[i];

      if (currentFile.isDirectory()) {

        if (currentFile.getName().equals(kImpl)) {

          processImplementationDir(currentFile);
        } else {

          // Descend into the sub directory.
          processJavaDocDir(currentFile);
        }
      }
    }
  }

  /**
   * On Windows, sets the line separator to \n if the file does not contain
   * the standard line separator.
   *
   * @param file the file
   */
  private static void getCorrectLineSeparator(File file) {

    // Off Windows, the platform separator is kept as it is.
    if (System.getProperty(kOSName).toLowerCase().indexOf(kWindows) == -1) {
      // If not windows then leave stLineSeparator unchanged.
      return;
    }

    final String fileContents = loadFile(file);

    if (fileContents.indexOf(stLineSeparator) == -1) {
      // If the standard line separator is not found use just "\n".
      stLineSeparator = "\n";
    }

  }

  /**
   * Process implementation dir.
   *
   * @param implDir the impl dir
   */
  private void processImplementationDir(File implDir) {

    final File[] files = implDir.listFiles();

    // Get the intf corresponding directory.
    final String intfDirPath = implDir.getAbsolutePath().substring(0,
      implDir.getAbsolutePath().length() - kImpl.length())
      + kIntf;
    final File intfDir = new File(intfDirPath);

    final File[] intfDirFiles = intfDir.listFiles();

    // If the corresponding intf directory does not exist.
    int intfDirFilesLength = 0;
    // listFiles returns null when the intf directory is missing; the length then stays 0 and no
    // impl file matches.
    if (intfDirFiles != null) {
      intfDirFilesLength = intfDirFiles.length;
    }

    final Vector<String> intfFileNames = new Vector<String>();

    // Build up the vector contents.
    for (int i = 0; i < intfDirFilesLength; i++) {

      final String intfFile = intfDirFiles[i].getName();

      // Update the package summary description with the impl details.
      if (intfFile.equals(kPackageSummaryHtml)) {

        // package-summary.html is merged here rather than copied, so it is kept out of
        // intfFileNames.
        updatePackageSummaryDescription(implDir, intfDir);
      } else if (!(intfFile.equals(kPackageFrameHtml))
        && !(intfFile.equals(kPackageTreeHtml)) && intfFile.endsWith(kHtmlExt)) {

        // Ignore package html files but save all other intf file names.
        intfFileNames.add(intfFile);
      }
    }

    final int filesLength = files.length;
    for (int i = 0; i < filesLength; i++) {

      final File currentFile = files[i];

      final String currentFileName = currentFile.getName();

      // Only process impl files that have a matching intf file.
      if (intfFileNames.contains(currentFileName)) {

        final int dotHtmlIndex = currentFileName.indexOf(kHtmlExt);
        if (dotHtmlIndex != -1) {

          // Update token table with current class name.
          kTokenTable.putToken(Token.kClassName, currentFileName.substring(
            0, dotHtmlIndex));

          // Get the contents of the current impl file.
          final String readBuffer = loadFile(currentFile);

          // Find out the package name that the current impl class file is in.
          final String nodeBegin = kTokenTable.replaceToken(kNodeBegin);

          final String nodeEnd = kTokenTable.replaceToken(kNodeEnd);

          // The package name is the text between the inherit.gif "extended by" image and
          // ".base.<class>" in the hierarchy. For example, "a.b" is read from "...extended by
          // \">a.b.base.Foo".
          final String packageName = readBuffer.substring(readBuffer.indexOf(
            nodeBegin) + nodeBegin.length(), readBuffer.indexOf(nodeEnd));

          // Update token table with current package name.
          kTokenTable.putToken(Token.kPackageIdentifier, packageName);
          // The slash form is used in relative links; "a.b" becomes "a/b".
          kTokenTable.putToken(Token.kSubPackageSlash, packageName.replace(
            '.', '/'));

          // Remove the impl content in the file data and change relevant words.
          final String modifiedFileContents = modifyImplClassHtml(readBuffer);

          // Write the new file keeping the same name as the impl just
          // processed.
          writeFile(modifiedFileContents, new File(intfDirPath
            + File.separatorChar + currentFileName));

          // Remove refs to impl class.
          removeRefsToImplClass(implDir);

          // Remove this impl html file as it has been saved elsewhere.
          currentFile.delete();
        }
      }
    }

    // If this package is only left with 3 files
    // then remove the impl directory and package from java docs.
    if (implDir.listFiles().length == 3) {

      deleteDirectory(implDir);

      removeRefsToImplPackage();
    }

  }

  /**
   * Update package summary description.
   *
   * @param implDir the impl dir
   * @param intfDir the intf dir
   */
  private void updatePackageSummaryDescription(File implDir, File intfDir) {

    // Get the impl package summary.
    final File implPkgSmrHtml = new File(implDir.getAbsolutePath()
      + File.separator + kPackageSummaryHtml);

    // Both the impl and the intf package-summary.html are read from their own directories; the
    // intf file is rewritten at the end.
    final String implPkgSmrHtmlContents = loadFile(implPkgSmrHtml);

    // Get the end of the impl description.
    final int endOfDescription = implPkgSmrHtmlContents.indexOf(kDescription);

    // With no "Description" link in the impl summary, neither the intf summary nor
    // overview-summary.html is changed.
    if (endOfDescription == -1) {
      // there is no package description so do nothing.
      return;
    }

    final int startOfDescription = implPkgSmrHtmlContents.indexOf(kEndOfNavBar);

    // The short description starts after the first </H2> that follows the end of the top navbar.
    // It runs through the "Description</B></A>" link and is followed by a <P> and blank lines.
    final int startOfPackageDescription = implPkgSmrHtmlContents.indexOf(
      kEndH2, startOfDescription) + kEndH2.length();

    final String packageDescription = implPkgSmrHtmlContents.substring(
      startOfPackageDescription, endOfDescription + kDescription.length())
      + stLineSeparator
      + kP
      + stLineSeparator
      + stLineSeparator;

    // This short description also replaces the package's entry in overview-summary.html.
    updateOverviewSummaryHtml(packageDescription, intfDir);

    final int indexDescription = implPkgSmrHtmlContents.indexOf(
      kPackageDescription);

    // The full description block runs from the package_description anchor to the start of the
    // bottom navbar.
    final String descriptionFull = implPkgSmrHtmlContents.substring(
      indexDescription, implPkgSmrHtmlContents.indexOf(kStartOfNavBar,
        startOfDescription));

    // Replace the title and header.
    final int indxOfImplDescription = descriptionFull.indexOf(
      kImplDescription);

    // Renames the ".impl Description" heading to ".intf Description".
    final String packageDescriptionFull = descriptionFull.substring(0,
      indxOfImplDescription) + kIntfDescription
      + descriptionFull.substring(
        indxOfImplDescription + kImplDescription.length());

    // Get the location of the intf file to be updated.
    final File intfPkgSmrHtml = new File(intfDir.getAbsolutePath()
      + File.separator + kPackageSummaryHtml);

    final String intfPkgSmrHtmlContents = loadFile(intfPkgSmrHtml);

    // End of the header in the intf package summary.

    final int kEndOfIntfNavBar = intfPkgSmrHtmlContents.indexOf(kEndOfNavBar)
      + kEndOfNavBar.length();

    // Update with the new saved details.

    final String intfHtmlPartOne = intfPkgSmrHtmlContents.substring(0,
      intfPkgSmrHtmlContents.indexOf(kEndH2, kEndOfIntfNavBar)
        + kEndH2.length());

    final String intfHtmlPartTwo = intfPkgSmrHtmlContents.substring(
      intfPkgSmrHtmlContents.indexOf(kTable, kEndOfIntfNavBar),
      intfPkgSmrHtmlContents.indexOf(kStartOfNavBar, kEndOfIntfNavBar));

    final String intfHtmlPartThree = intfPkgSmrHtmlContents.substring(
      intfPkgSmrHtmlContents.indexOf(kStartOfNavBar, kEndOfIntfNavBar));

    final String summaryListing = updateSummaryList(
      implPkgSmrHtmlContents, intfHtmlPartTwo);

    // The rebuilt page keeps this order: intf header, impl short description, the intf summary
    // table with impl descriptions, the renamed full description, then the intf bottom navbar
    // onward.
    final String updatedIntfPkgSmeHtml = intfHtmlPartOne + packageDescription
      + summaryListing + packageDescriptionFull + intfHtmlPartThree;

    writeFile(updatedIntfPkgSmeHtml, intfPkgSmrHtml);

  }

  /**
   * Update summary list.
   *
   * @param implPkgSmrHtmlContents the impl pkg smr html contents
   * @param intfHtmlPartTwo the intf html part two
   * @return the string
   */
  private String updateSummaryList(String implPkgSmrHtmlContents,
    String intfHtmlPartTwo) {

    // The descriptions in the interface summary table are replaced by the
    // descriptions of the matching entries in the impl class summary table.
    // The rest of the text remains unchanged.

    // Indexes and content size containers.
    int indexOfTDTag, indexOfTDTagImpl; // next index of the TD tag.
    int indexOfEndTag; // Find the end tag.
    int indxImplTable; // Procure the end table index.

    String implListContents;

    // Find the indexes of the tables listed in the files.
    indxImplTable = intfHtmlPartTwo.indexOf(kInterfaceSummary);

    final int indexNewTagAfterTable = indxImplTable
      + kInterfaceSummary.length();

    final int endIntfBoundsIndex = intfHtmlPartTwo.indexOf("</TABLE>");

    indxImplTable = implPkgSmrHtmlContents.indexOf(kClassSummary);

    final int stIntfDescEndTag = indxImplTable + kClassSummary.length();

    final int stImplDescEndTag = implPkgSmrHtmlContents.indexOf("</TABLE>",
      stIntfDescEndTag);

    final StringBuffer finalList = new StringBuffer(intfHtmlPartTwo.substring(0,
      indexNewTagAfterTable));

    final StringBuffer summaryListIntf = new StringBuffer(
      intfHtmlPartTwo.substring(indexNewTagAfterTable, endIntfBoundsIndex));

    implListContents = new String(implPkgSmrHtmlContents.substring(
      stIntfDescEndTag, stImplDescEndTag));

    indexOfTDTag = summaryListIntf.indexOf(kListEnding);

    // Handles one table row per pass. summaryListIntf is trimmed after each row, so the title=\"
    // search always finds the current row.
    while (indexOfTDTag != -1) {

      indexOfTDTag += kListEnding.length();

      // Get end of intf description.
      indexOfEndTag = summaryListIntf.indexOf(kTdEnd, indexOfTDTag);

      // Get the index just before the interface name.
      final int endIntfNamebounds = summaryListIntf.indexOf("\">",
        summaryListIntf.indexOf("title=\""));

      // Get the right bound of the interface name.
      final int startIntfNameBounds = summaryListIntf.indexOf("</",
        endIntfNamebounds + 2);

      // Isolate interface name.
      final String className = summaryListIntf.substring(endIntfNamebounds + 2,
        startIntfNameBounds);

      // Find corresponding impl.
      indxImplTable = implListContents.indexOf(">" + className + "<");

      // If the equivalent class description in impl file exists,
      // then isolate it's desc.
      if (indxImplTable != -1) {

        indxImplTable = implListContents.indexOf(kListEnding, indxImplTable)
          + kListEnding.length();

        indexOfTDTagImpl = implListContents.indexOf(kTdEnd, indxImplTable);

        // Procurement of description for a class.
        final String newDescription = implListContents.substring(indxImplTable,
          indexOfTDTagImpl);

        // Keeps the intf row up to its description cell and puts the impl description in place of
        // the intf one. The closing </TD> is kept, because the delete below stops at it.
        finalList.append(summaryListIntf.substring(0, indexOfTDTag));
        finalList.append(newDescription);

      } else {

        // With no matching impl class, the intf row is copied unchanged up to its closing </TD>.
        finalList.append(summaryListIntf.substring(0, indexOfEndTag));
      }

      // Remove the processed entry.
      summaryListIntf.delete(0, indexOfEndTag);
      indexOfTDTag = summaryListIntf.indexOf(kListEnding);
    }

    // Appends what is left of the last row (its closing </TD> and </TR>), then the rest of the
    // intf part from </TABLE> on, unchanged.
    finalList.append(summaryListIntf);
    finalList.append(intfHtmlPartTwo.substring(endIntfBoundsIndex));
    return finalList.toString();

  }

  /**
   * Replaces the description of the intf package in overview-summary.html
   * with the given package description.
   *
   * @param packageDescription the package description
   * @param intfDir the intf dir
   */
  private void updateOverviewSummaryHtml(String packageDescription, File intfDir) {

    final String infDirName = intfDir.getAbsolutePath();

    // The dotted package name is the path after doc/api/ with separators turned into dots. For
    // example, .../doc/api/a/b/intf becomes "a.b.intf".
    final String packageName = infDirName.substring(infDirName.indexOf(
      kSubDirDocApi)
      + kSubDirDocApi.length()).replace(File.separatorChar, '.');

    final String fileContents = loadFile(kOverviewSummaryHtmlFile);

    final int indexOfPackageName = fileContents.indexOf(packageName);

    // If the package is not listed, overview-summary.html is left unchanged.
    if (indexOfPackageName == -1) {
      return;
    }

    // Only the text before the first <P> is used, with surrounding line separators trimmed.
    final String tempDescription = packageDescription.substring(0,
      packageDescription.indexOf(kP));

    final String description = rTrimLineSeparators(lTrimLineSeparators(
      tempDescription));

    // Replaces the contents of the first <TD> after the package name, up to its </TD>.
    final int beginTdTag = fileContents.indexOf(kTdBegin, indexOfPackageName);

    final String updatedHtmlPart1 = fileContents.substring(0,
      beginTdTag + kTdBegin.length());

    final String updateHtmlPart2 = fileContents.substring(fileContents.indexOf(
      kTdEnd, beginTdTag));

    writeFile(updatedHtmlPart1 + description + updateHtmlPart2,
      kOverviewSummaryHtmlFile);

  }

  /**
   * Removes the line separators at the start of a string.
   *
   * @param string the string
   * @return the string
   */
  private String lTrimLineSeparators(String string) {

    final int indexOfLineSeparator = string.indexOf(stLineSeparator);

    // This trims only separators at index 0; any other position, or none at all, returns the
    // string as it is.
    if (indexOfLineSeparator != 0) {
      return string;
    }

    return lTrimLineSeparators(string.substring(stLineSeparator.length()));

  }

  /**
   * Removes the line separators at the end of a string.
   *
   * @param string the string
   * @return the string
   */
  private String rTrimLineSeparators(String string) {

    final int lastIndexOfLineSeparator = string.lastIndexOf(stLineSeparator);

    // Recurses while the string ends with the separator.
    if (lastIndexOfLineSeparator != string.length() - stLineSeparator.length()) {
      return string;
    }

    return rTrimLineSeparators(string.substring(0, lastIndexOfLineSeparator));

  }

  /**
   * Delete directory.
   *
   * @param directory the directory
   */
  private void deleteDirectory(File directory) {

    final File[] files = directory.listFiles();

    final int fileLength = files.length;

    for (int i = 0; i < fileLength; i++) {
      // Removes only plain files directly inside the directory; a nested directory would stay and
      // block the final delete.
      files[i].delete();
    }

    directory.delete();
  }

  /**
   * Removes the refs to impl package.
   */
  private void removeRefsToImplPackage() {

    // The four top-level files each lose the whole impl package entry.
    removePkgFromOverviewSummaryHtml();
    removePkgFromOverviewFrameHtml();
    removePkgFromOverviewTreeHtml();
    removePkgFromPackageList();

  }

  /**
   * Remove pkg from overview summary html.
   */
  private void removePkgFromOverviewSummaryHtml() {

    final String stringBuffer = loadFile(kOverviewSummaryHtmlFile);

    final String removePkgFromOverviewSummary = kTokenTable.replaceToken(
      stRemovePkgFromOverviewSummary);

    final int start = stringBuffer.indexOf(removePkgFromOverviewSummary);

    // Removes the whole table row, through the next </TR>.
    final int end = stringBuffer.indexOf(kEndTR, start) + kEndTR.length();

    if (start > -1) {
      updateFile(kOverviewSummaryHtmlFile, stringBuffer, start, end);
    }

  }

  /**
   * Remove pkg from overview frame html.
   */
  private void removePkgFromOverviewFrameHtml() {

    final String stringBuffer = loadFile(kOverviewFrameHtmlFile);

    final String removePkgFromOverviewFrame = kTokenTable.replaceToken(
      stRemovePkgFromOverviewFrame);

    final int start = stringBuffer.indexOf(removePkgFromOverviewFrame);

    if (start > -1) {
      updateFile(kOverviewFrameHtmlFile, stringBuffer, start, start
        + removePkgFromOverviewFrame.length());
    }

  }

  /**
   * Remove pkg from overview tree html.
   */
  private void removePkgFromOverviewTreeHtml() {

    final String stringBuffer = loadFile(kOverviewTreeHtmlFile);

    final String removePkgFromOverviewTree = kTokenTable.replaceToken(
      kRemovePkgFromOverviewTree);

    int start = stringBuffer.indexOf(removePkgFromOverviewTree);

    int end = start + removePkgFromOverviewTree.length();

    // Also drops the comma that separates this package from the next one in the hierarchy list.
    if (stringBuffer.charAt(end) == ',') {
      end++;
    }

    if (start > -1) {
      updateFile(kOverviewTreeHtmlFile, stringBuffer, start, end);
    }

  }

  /**
   * Remove pkg from package list.
   */
  private void removePkgFromPackageList() {

    final String stringBuffer = loadFile(kPackageListFile);

    final String removePkgFromPackageList = kTokenTable.replaceToken(
      stRemovePkgFromPackageList);

    final int start = stringBuffer.indexOf(removePkgFromPackageList);

    if (start > -1) {
      updateFile(kPackageListFile, stringBuffer, start, start
        + removePkgFromPackageList.length());
    }

  }

  /**
   * At this point remove impl ref from java docs.
   *
   * @param implDir the impl dir
   */
  private void removeRefsToImplClass(File implDir) {

    // Remove refs to impl class from the impl package files.
    removeRefsFromPackageFrameHtml(implDir);
    // Runs before the top-level updates; each step rereads its file from disk.
    removeRefsFromPackageSummaryHtml(implDir);
    removeRefsFromPackageTreeHtml(implDir);

    // Top level files also get modified.
    removeRefsFromOverviewTreeHtml();
    removeRefsFromAllClassesFrameHtml();
    removeRefsFromAllIndexFiles();

  }

  /**
   * Remove refs from all index files.
   */
  private void removeRefsFromAllIndexFiles() {

    // Every file in index-files is scanned for links to the impl class page.
    final File[] indexFiles = kIndexFilesDir.listFiles();

    final int indexFilesNumber = indexFiles.length;

    for (int i = 0; i < indexFilesNumber; i++) {

      final File currentFile = indexFiles[i];
      int start, indxNextTag;

      while (true) {// Many possible matches.

        // The file is reloaded on each pass because the previous pass rewrote it. The loop stops
        // once no link remains.
        final String contents = loadFile(currentFile);

        final String removeFromIndex = kTokenTable.replaceToken(
          kRemoveFromIndex);

        start = contents.indexOf(removeFromIndex);

        if (start == -1) {// Next file.
          break;
        }

        // An entry runs to the next <DT>, or to </DL> when it is the last entry in the list.
        indxNextTag = contents.indexOf(kDT, start + 1);

        if (indxNextTag == -1) {
          indxNextTag = contents.indexOf(kDL, start + 1);
        }

        writeFile(new StringBuffer(contents).delete(start, indxNextTag).toString(),
          currentFile);

      }

    }

  }

  /**
   * Remove refs to impl class in allclasses-frame.html.
   */
  private void removeRefsFromAllClassesFrameHtml() {

    final String readAllClassesFrameBuffer = loadFile(kAllClassesFrameHtmlFile);

    // Remove ref from allclasses-frame.html.
    final String removeFromAllClassesFrame = kTokenTable.replaceToken(
      stRemoveFromAllClassesFrame);

    final int indexOfRemoveFromAllClassesFrame = readAllClassesFrameBuffer.indexOf(
      removeFromAllClassesFrame);

    // Write the updated info to file.
    updateFile(kAllClassesFrameHtmlFile, readAllClassesFrameBuffer,
      indexOfRemoveFromAllClassesFrame, indexOfRemoveFromAllClassesFrame
        + removeFromAllClassesFrame.length());

  }

  /**
   * Remove refs to impl class in overview-tree.html.
   */
  private void removeRefsFromOverviewTreeHtml() {

    final String readOverviewTreeBuffer = loadFile(kOverviewTreeHtmlFile);

    // Remove ref from overview-tree.html.

    final String removeFromOverviewTree = kTokenTable.replaceToken(
      stRemoveFromOverviewTree);

    final int indexOfRemoveFromOverviewTree = readOverviewTreeBuffer.indexOf(
      removeFromOverviewTree);

    // Write the updated info to file.
    updateFile(kOverviewTreeHtmlFile, readOverviewTreeBuffer,
      indexOfRemoveFromOverviewTree, indexOfRemoveFromOverviewTree
        + removeFromOverviewTree.length());

  }

  /**
   * Remove Refs from the impl package. e.g. /impl/package-tree.html.
   *
   * @param implDir the impl dir
   */
  private void removeRefsFromPackageTreeHtml(File implDir) {

    final File filePackageTree = new File(implDir.getAbsolutePath()
      + File.separatorChar + kPackageTreeHtml);

    final String readPackageTreeBuffer = loadFile(filePackageTree);

    // Remove class ref.
    final String removeFromPackageTreeBegin = kTokenTable.replaceToken(
      kRemoveFromPackageTreeBegin);

    final String removeFromPackageTreeEnd = kTokenTable.replaceToken(
      kRemoveFromPackageTreeEnd);

    final int removeFromIndexInPackageTree = readPackageTreeBuffer.indexOf(
      removeFromPackageTreeBegin);

    final int removeToIndexInPackageTree = readPackageTreeBuffer.indexOf(
      removeFromPackageTreeEnd, removeFromIndexInPackageTree)
      + removeFromPackageTreeEnd.length();

    // Write the updated info to file.
    updateFile(filePackageTree, readPackageTreeBuffer,
      removeFromIndexInPackageTree, removeToIndexInPackageTree);

  }

  /**
   * Remove the ref to the impl class from impl/package-summary.html.
   *
   * @param implDir the impl dir
   */
  private void removeRefsFromPackageSummaryHtml(File implDir) {

    final File filePackageSummary = new File(implDir.getAbsolutePath()
      + File.separatorChar + kPackageSummaryHtml);

    final String readPackageSummaryBuffer = loadFile(filePackageSummary);

    // Remove class ref.
    final String removeFromPkgSummaryBegin = kTokenTable.replaceToken(
      stRemoveFromPkgSummaryBegin);

    final String removeFromPkgSummaryEnd = kTokenTable.replaceToken(
      stRemoveFromPkgSummaryEnd);

    int endPoint, beginPoint;
    char nextChar;
    final char dq = '\"';

    endPoint = readPackageSummaryBuffer.indexOf(removeFromPkgSummaryEnd);
    nextChar = ' ';

    final StringBuffer slashAndDot = new StringBuffer("");

    // Walks back from the match to the opening quote, collecting the relative prefix between them,
    // for example "../../". The prefix is then reversed into reading order.
    if (endPoint > 0) {

      // Collect the relative path prefix between the opening quote and the
      // end part of the link.
      for (beginPoint = endPoint - 1; nextChar != dq; beginPoint--) {

        nextChar = readPackageSummaryBuffer.charAt(beginPoint);
        if (nextChar != dq) {
          slashAndDot.append(nextChar);
        }
      }

      slashAndDot.reverse();
    }

    // The full row start, made from the begin pattern, the prefix and the end pattern, is looked
    // up again so that the whole <TR> row through </TR> can be removed.
    final String removeFromPackageSummary = removeFromPkgSummaryBegin
      + slashAndDot + removeFromPkgSummaryEnd;

    final int removeFromIndexInPackageSummary = readPackageSummaryBuffer.indexOf(
      removeFromPackageSummary);

    final int removeToIndexInPackageSummary = readPackageSummaryBuffer.indexOf(
      kEndTR, removeFromIndexInPackageSummary) + kEndTR.length();

    // Write the updated info to file.
    updateFile(filePackageSummary, readPackageSummaryBuffer,
      removeFromIndexInPackageSummary, removeToIndexInPackageSummary);

  }

  /**
   * Remove the ref to the impl class from impl/package-frame.html.
   *
   * @param implDir the impl dir
   */
  private void removeRefsFromPackageFrameHtml(File implDir) {

    final File filePackageFrame = new File(implDir.getAbsolutePath()
      + File.separatorChar + kPackageFrameHtml);

    final String readPackageFrameBuffer = loadFile(filePackageFrame);

    // Remove class ref.
    final String removeFromPackageFrame = kTokenTable.replaceToken(
      stRemoveFromPackageFrameHtml);

    final int removeFromIndexInPackageFrame = readPackageFrameBuffer.indexOf(
      removeFromPackageFrame);

    // Write the updated info to file.
    updateFile(filePackageFrame, readPackageFrameBuffer,
      removeFromIndexInPackageFrame, removeFromIndexInPackageFrame
        + removeFromPackageFrame.length());

  }

  /**
   * Update file.
   *
   * @param file the file
   * @param contents the contents
   * @param indexFrom the index from
   * @param indexTo the index to
   */
  private void updateFile(File file, String contents, int indexFrom,
    int indexTo) {

    // Deletes the range [indexFrom, indexTo) and writes the result back over the same file.
    writeFile(new StringBuffer(contents).delete(indexFrom, indexTo).toString(),
      file);

  }

  /**
   * Modify impl class html.
   *
   * @param contents the contents
   * @return the string
   */
  private String modifyImplClassHtml(String contents) {

    final String endHierarchyInStartOfClassData = kTokenTable.replaceToken(
      stEndHierarchyInStartOfClassData);

    final String endAllImplementedInterfaces = kTokenTable.replaceToken(
      kEndAllImplementedInterfaces);

    final String allKnownImplementingClasses = kTokenTable.replaceToken(
      kAllKnownImplementingClasses);

    final StringBuffer buffer = new StringBuffer(contents);

    // Remove constructor summary.

    buffer.delete(buffer.toString().indexOf(stConstructorSummary)
      + stConstructorSummary.length(), buffer.toString().indexOf(
        kMethodSummary));

    // Remove Constructor Details.

    buffer.delete(buffer.toString().indexOf(stConstructorDtls)
      + stConstructorDtls.length(), buffer.toString().indexOf(kMethodDetails));

    // Remove the class hierarchy.
    buffer.delete(buffer.toString().indexOf(stBeginHierarchyInStartOfClassData),
      buffer.toString().indexOf(endHierarchyInStartOfClassData)
        + endHierarchyInStartOfClassData.length());

    String updatedBuffer = buffer.toString();

    // Replace the implemented interfaces with the implementing class.
    updatedBuffer = StringUtil.replace(updatedBuffer, updatedBuffer.indexOf(
      kBeginAllImplementedInterfaces), updatedBuffer.indexOf(
        endAllImplementedInterfaces) + endAllImplementedInterfaces.length(),
      allKnownImplementingClasses);

    // Update the title here.
    updatedBuffer = StringUtil.replace(updatedBuffer, kTokenTable.replaceToken(
      stImplTitle), kTokenTable.replaceToken(stIntfTitle));

    // Update the main header here.
    updatedBuffer = StringUtil.replace(updatedBuffer, kTokenTable.replaceToken(
      kImplClassData), kTokenTable.replaceToken(kIntfClassData));

    // Replace the class declaration with the interface declaration.
    updatedBuffer = StringUtil.replace(updatedBuffer, kTokenTable.replaceToken(
      kPublicAbstractClass), kTokenTable.replaceToken(kPublicInterface));

    // Replace the overall module description here.
    updatedBuffer = StringUtil.replace(updatedBuffer, kImplModuleDescr,
      kIntfModuleDescr);

    // Replace the dir path /impl with /intf.
    updatedBuffer = StringUtil.replace(updatedBuffer, kSkashImpl, kSlashIntf);

    // Replace the package part with .impl with .intf.
    updatedBuffer = StringUtil.replace(updatedBuffer, kDotImpl, kDotIntf);

    // Replace constructor details references with just CONSTR.
    updatedBuffer = StringUtil.replace(updatedBuffer, kConstructorDetails,
      kConstr);

    // Replace constructor summary references with just CONSTR.
    updatedBuffer = StringUtil.replace(updatedBuffer, kConstructSummary, kConstr);

    // Replace class name reference with interface name reference.
    updatedBuffer = StringUtil.replace(updatedBuffer, kTokenTable.replaceToken(
      kClassName), kTokenTable.replaceToken(kInterfaceName));

    // Return the updated buffer.
    return updatedBuffer;

  }

  /**
   * Loads the contents of a file read as ISO-8859-1, with CRLF line endings
   * converted to LF.
   *
   * @param inputFile The file to load.
   *
   * @return String containing the file to load.
   *
   * @throws AppRuntimeException If the file could not be read.
   */
  public static String loadFile(File inputFile) throws AppRuntimeException {

    String sFileText = "";
    final String encoding = "ISO-8859-1";
    // With ISO-8859-1 each byte decodes to exactly one char, so a buffer the size of the file in
    // bytes is big enough.
    final char[] aBuffer = new char[(int) inputFile.length()];

    // Open the file to be loaded
    final FileInputStream encodedStream;

    try {
      encodedStream = new FileInputStream(inputFile);
    } catch (final FileNotFoundException e1) {

      throw new AppRuntimeException(
        new AppException(TOOLS.RUN_ID_ERR_READING_FILE, e1).arg(inputFile.getName()));
    }

    final InputStreamReader encodedReader;

    try {
      encodedReader = new InputStreamReader(encodedStream, encoding);
    } catch (final UnsupportedEncodingException e) {
      try {
        encodedStream.close();
        // cannot do anything if this occured, just finish up and exit.
      } catch (final IOException e1) {
      }

      throw new AppRuntimeException(
        new AppException(TOOLS.RUN_ID_ERR_READING_FILE, e).arg(inputFile.getName()));
    }

    // Read the entire file into a string.
    try {
      // Read n number of chars from the file.
      final int numberOfCharsRead = encodedReader.read(aBuffer, 0,
        (int) inputFile.length());

      // Skip a leading byte order mark.
      int numberToSkip;

      // A leading byte order mark, in either byte order, is skipped by starting the string one
      // char later.
      if (aBuffer[0] != 0XFEFF && aBuffer[0] != 0XFFFE) {

        numberToSkip = 0;
      } else {

        numberToSkip = 1;
      }

      // Only the chars actually read are used, so a short read does not add trailing zero chars.
      sFileText = new String(aBuffer, numberToSkip, numberOfCharsRead
        - numberToSkip);

      // Close the reader and inputstream
      encodedReader.close();
      encodedStream.close();

    } catch (final IOException e) {
      try {
        encodedReader.close(); // streams may be already closed;
      } // cannot do anything else
      catch (final IOException e1) {
        // in this case, just ignore while cleaning up.
      }

      try {
        encodedStream.close();
      } catch (final IOException e1) {
        // in this case, just ignore while cleaning up.
      }

      throw new AppRuntimeException(
        new AppException(TOOLS.RUN_ID_ERR_READING_FILE, e).arg(inputFile.getName()));
    }

    // Line endings are normalised to LF, so every pattern search in this class sees "\n" whatever
    // the file had.
    return sFileText.replaceAll("\r\n", "\n");
  }

  /**
   * Writes the supplied text to the specified file.
   *
   * @param text The text to write.
   * @param outputFile The file to write the text to.
   *
   * @throws AppRuntimeException If the file could not be written.
   */
  public static void writeFile(String text, File outputFile) {

    final FileOutputStream fs;
    try {
      fs = new FileOutputStream(outputFile);
    } catch (final FileNotFoundException e) {

      throw new AppRuntimeException(e);
    }
    final OutputStreamWriter osw;
    try {
      // Written as ISO-8859-1 to match loadFile, so chars outside ASCII keep the same bytes.
      osw = new OutputStreamWriter(fs, "ISO-8859-1");
    } catch (final UnsupportedEncodingException e) {
      try {
        fs.close();
        // ignore the exception as we cannot do anything else
      } catch (final IOException e1) {
      }

      throw new AppRuntimeException(e);
    }
    final BufferedWriter out = new BufferedWriter(osw);

    try {
      out.write(text);
      // Flush and close happen inside the try, so a write failure is reported as an
      // AppRuntimeException.
      out.flush();
      out.close();
    } catch (final IOException e) {
      try /* clean up */{
        out.close();
      } catch (final IOException e1) { /*ignore*/
      }

      throw new AppRuntimeException(e);
    }

  }


}
