package norvora.util.tools.resources;

import norvora.util.tools.util.MergeUtilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/**
 * Class for generating a java file of environment constants from an
 * environment constants xml file. Each section element is generated as a
 * nested interface whose variables are declared as String constants. A
 * DocBook appendix describing the configuration settings is also produced.
 */
public final class EnvironmentConstantsGenerator {

  // ___________________________________________________________________________
  // Constants

  /** The schema name for environment property constants */
  private static final String kSchemaName = "environmentconstants.xsd";

  /** Error message - "The output class file is not accessible!". */
  private static final String kErrOutputClassFile = "The output class file is not accessible!";

  /**  Error message. */
  private static final String kErrorCreatingJDomFromFile = "Unable to create JDOM document!";

  /** Error message. */
  private static final String kErrPrintToJavaFile = "Unable to write content to the .java file.";

  /** Error message. */
  private static final String kErrEvaluatingXpath = "Error evaluating xpath expression";

  private static final String kErrNoElementsFound = "Error - no elements found in the source xml document matching the xpath expression ";

  /** The error message. */
  private static final String kErrCheckUsage = "Check usage and try again!";

  // Attribute and element name constants

  private static final String kJavaFilesExtension = ".java";

  private static final String kXMLFilesExtension = ".xml";

  /** attribute name */
  private static final String kNameAttribute = "name";

  /** attribute name */
  private static final String kPackageAttribute = "package";

  /** element name */
  private static final String kSectionElement = "section";

  /** element name */
  private static final String kVariableElement = "variable";

  /** element name */
  private static final String kCommentElement = "comment";

  /** element name */
  private static final String kConstantAttribute = "constant";

  /** element name */
  private static final String kParaAttribute = "para";

  /** element name */
  private static final String kEntryAttribute = "entry";

  /** element name */
  private static final String kTypeElement = "type";

  /** element name */
  private static final String kTitleElement = "title";

  /** element name */
  private static final String kRowElement = "row";

  /** element name */
  private static final String kColnumElement = "colnum";

  private static final String kDoubleSpace = "  ";

  private static final String kIndent4Spaces = "    ";

  private static final String kSpace = " ";

  private static final String kOpeningBrackets = "{";

  private static final String kClosingBrackets = "}";

  private static final String kSemiColon = ";";

  private static final String kQuotes = "\"";

  private static final String kPeriod = ".";

  private static final String kStarChar = "*";

  private static final String kOpeningComment = "/**";

  private static final String kClosingComment = "*/";

  private static final char kPeriodChar = '.';

  private static final String kEquals = "=";

  private static final String kForwardSlash = "/";

  private static final String kNewLine = "\n";

  private static final String kInterface = "public interface";

  private static final String kTypeString = "String";

  private static final String kClassName = EnvironmentConstantsGenerator.class.getSimpleName();

  // The maximum number of chars that the generated line
  // should contain.
  private static final int kNumberOfCharsOnLine = 80;

  /** the constants class name used for writting message */
  private String constantsFileName;

  private EnvironmentConstantsGenerator() {

  }

  /**
   * main Method
   * 
   * @param arguments command line arguments
   */
  public static void main(String arguments[]) {

    // The instance exists before argument checking so the usage path and the error path can both
    // report constantsFileName.
    EnvironmentConstantsGenerator instance = new EnvironmentConstantsGenerator();

    // check input arguments
    final int messageArgumentPosition = 0;
    final int schemaLocation = 1;
    final int outputDirArgumentPosition = 2;
    final int warningAsErrorsArgumentPosition = 3;
    // Three or four arguments are accepted; only the first three are read below, so a fourth
    // argument is accepted but changes nothing here.
    final int minimumArguments = 3;
    final int maximumArguments = 4;

    // check input arguments
    if (arguments.length < minimumArguments || arguments.length > maximumArguments) {
      instance.displayUsageMessage();
      System.err.println("Processing: " + instance.constantsFileName);
      System.err.println(kErrCheckUsage);
      System.err.println("Finished with errors!");
      System.exit(1);

    }

    File messageFileName = new File(arguments[messageArgumentPosition]); // message file
    // name
    File schema = new File(arguments[schemaLocation]);

    File outputDirectoryName = new File(arguments[outputDirArgumentPosition]); // output directory

    // Set here so that the error report in the catch block names the input file being processed.
    instance.constantsFileName = messageFileName.getName();

    try {
      // Any failure while validating, parsing or writing ends the process with exit status 1 after
      // printing the stack trace and message.
      instance.generateConstants(messageFileName, schema, outputDirectoryName);

    } catch (Exception e) {
      e.printStackTrace();
      System.err.println("Processing: " + instance.constantsFileName);
      System.err.println(e.getMessage());
      System.err.println("Finished with errors!");
      System.exit(1);
    }
  } // end of main

  /**
   * generate the constants java file and the docbook file from the xml file.
   * 
   * @param inputFile input file
   * @param schemaLocation - Location of the schema to validate against
   * @param outDirectory - The root of where artefact set will be output
   */
  private void generateConstants(File inputFile, File schemaLocation, File outDirectory) throws IOException {

    // creates the .java file and the docbook file
    if (constantsFileName == null) {
      // Falls back to the input file name when the caller did not set it beforehand.
      constantsFileName = inputFile.getName();
    }
    try { //trap here exceptions occurred while validating environmentconstants.xsd
      // Validation runs before parsing, so a document that fails the schema never reaches the
      // generators below.
      MergeUtilities.validateFile(inputFile, new File(schemaLocation, kSchemaName));
    } catch (Exception e) {
      // Every validation failure is rethrown unchecked, under the same message used for parse
      // failures.
      throw new RuntimeException(kErrorCreatingJDomFromFile, e);
    }
    Document document = parseXmlFile(inputFile);
    Element root = document.getRootElement();

    // The root must carry a package attribute; without it pkgName is null and the replace call
    // below throws.
    String pkgName = root.getAttributeValue(kPackageAttribute); // package name
    // String sub-directory
    File outDir = new File(outDirectory, pkgName.replace(kPeriodChar, File.separatorChar));

    // The return value is ignored; if the directory cannot be made, the failure shows up later
    // when the .java file is opened.
    outDir.mkdirs();
    // class name
    String simpleInputName = inputFile.getName();
    // lastIndexOf trims only the last suffix, e.g. "Env.xml" becomes "Env" and "a.b.xml" becomes
    // "a.b". The result is used as the interface name and the .java file name.
    int positionOfPeriod = simpleInputName.lastIndexOf(kPeriod);
    if (positionOfPeriod > -1) { // trim of period and suffix from file
      simpleInputName = simpleInputName.substring(0, positionOfPeriod);
    }

    outputArtefacts(pkgName, simpleInputName, outDir, document);
  }

  // Functionality to output the artefacts
  private void outputArtefacts(String packageName, String simpleInputName, File outputDirectory, Document document)
      throws IOException {
    // produce the .java
    Writer outputClassStream = new BufferedWriter(createClassStream(simpleInputName, kJavaFilesExtension,
        outputDirectory));

    // produce the xml

    // Create docbook root element
    Element appendix = new Element("appendix");

    // The header opens the outer interface; everything written after this point is nested inside
    // it until the closing brace at the end.
    printHeader(packageName, simpleInputName, outputClassStream);
    printDocbookHeader(appendix);

    // print the constants here
    Element root = document.getRootElement();
    // The DocBook tree is built in memory and written only after the .java file has been closed.
    parseConstants(appendix, root);
    getSectionElements(root, outputClassStream);
    // Closes the outer interface opened by printHeader.
    outputClassStream.write(kNewLine + kClosingBrackets + kNewLine);
    outputClassStream.flush();
    // The .java file is closed before the appendix is serialized, so a failure while writing XML
    // still leaves a complete .java file behind.
    outputClassStream.close();

    // The XInclude is appended after all generated sections, so the included file always comes
    // last in the appendix.
    Element include = new Element("include", "xi", "http://www.w3.org/2003/XInclude");
    include.setAttribute("href", "a_configuration-variable-settings.xml");
    appendix.addContent(include);

    Document doc = new Document();
    DocType doctype = new DocType("appendix", "-//OASIS//DTD DocBook XML V4.2//EN",
        "http://docbook.org/xml/4.2/docbookx.dtd");
    doc.setDocType(doctype);
    doc.setRootElement(appendix);
    // pretty format document and set the encoding type
    Format format = Format.getPrettyFormat();
    // The appendix is written as ISO-8859-1, while the .java file uses the platform default
    // charset; the two outputs may differ in encoding.
    format.setEncoding("ISO-8859-1");
    XMLOutputter serializer = new XMLOutputter(format);
    File xmlFile = new File(outputDirectory, "a_configuration-settings.xml");
    // dump appendix to file
    serializer.output(doc, new FileOutputStream(xmlFile));
  }

  /**
   * Builds an overview section from the root comment, then one DocBook section per type element,
   * with one table per section child of that type.
   */
  private void parseConstants(Element appendix, Element root) {
    // Start to add entries here
    // <comment>
    // <para>The following Título properties apply to this instance of TT</para>
    // </comment>
    String bookComments = root.getChildText(kCommentElement);
    Element bookSection = new Element(kSectionElement);
    Element bookTitle = new Element(kTitleElement);
    bookTitle.addContent("Overview");
    bookSection.addContent(bookTitle);
    Element bookPara = new Element(kParaAttribute);
    // If the root has no comment child, getChildText gives null and the para is left empty.
    bookPara.addContent(bookComments);
    bookSection.addContent(bookPara);
    appendix.addContent(bookSection);

    List types = root.getChildren(kTypeElement);
    Iterator typeIterator = types.iterator();
    // while more 'type' elements
    while (typeIterator.hasNext()) {
      // get the next type
      Element type = (Element)typeIterator.next();

      // get the comments from the type
      // e.g.Resources which are shared across the text AREA property.
      String typeComments = type.getChildText(kCommentElement);

      // for each type, we need to create a section, which for each section element,
      // will need to create a table.

      // create the docbook title e.g. <section>
      Element docbookSection = new Element(kSectionElement);
      // create the title e.g. <title>
      Element title = new Element(kTitleElement);

      // get the name e.g.TT-TTINDATAEXTRACTAG
      String name = type.getAttributeValue(kNameAttribute);
      // The type name becomes the DocBook section title.
      title.addContent(name);
      docbookSection.addContent(title);
      // add para.
      Element para = new Element(kParaAttribute);
      // add the comment
      para.addContent(typeComments);
      docbookSection.addContent(para);
      // iterate through all section elements.
      List sections = type.getChildren(kSectionElement);
      Iterator sectionIterator = sections.iterator();
      while (sectionIterator.hasNext()) {
        Element section = (Element)sectionIterator.next();
        // Sections are listed per type here, so a section name shared by several types appears
        // once under each of them, while the .java output merges them.
        Element subSection = createDocbookTable(section);
        docbookSection.addContent(subSection);
      }
      appendix.addContent(docbookSection);
    }
    // end loop
  }

  /**
   * Returns a section holding a title, the comment text as a para, and a three-column table with
   * one row per variable element.
   */
  private Element createDocbookTable(Element section) {
    String sectionComments = section.getChildText(kCommentElement);

    // create the section
    Element subSection = new Element(kSectionElement);
    // create the subsection title
    Element subSectionTitle = new Element(kTitleElement);
    String name = section.getAttributeValue(kNameAttribute);
    subSectionTitle.addContent(name);
    subSection.addContent(subSectionTitle);
    // create the para
    Element sectionPara = new Element(kParaAttribute);
    sectionPara.addContent(sectionComments);
    subSection.addContent(sectionPara);

    // create the table e.g.
    Element table = new Element("table");

    // create the title for the table
    Element tableTitle = new Element(kTitleElement);
    tableTitle.addContent(name + " " + "settings");
    table.addContent(tableTitle);
    // create tgroup element, cols="3"
    Element tgroup = new Element("tgroup");
    // The column count must match the three colspec elements and the three entries in each row.
    tgroup.setAttribute("cols", "3");
    // add the columns
    Element colspec1 = new Element("colspec");
    colspec1.setAttribute(kColnumElement, "1");
    // The proportional widths 35, 20 and 45 add up to 100.
    colspec1.setAttribute("colwidth", "35*");
    tgroup.addContent(colspec1);
    // create colspec 2
    Element colspec2 = new Element("colspec");
    colspec2.setAttribute(kColnumElement, "2");
    colspec2.setAttribute("colwidth", "20*");
    tgroup.addContent(colspec2);
    // create colspec 3
    Element colspec3 = new Element("colspec");
    colspec3.setAttribute(kColnumElement, "3");
    colspec3.setAttribute("colwidth", "45*");
    tgroup.addContent(colspec3);

    // create thead e.g. <thead>
    Element thead = new Element("thead");
    Element row = new Element(kRowElement);
    Element entry1 = new Element(kEntryAttribute);
    // create the para for entry
    Element entryPara1 = new Element(kParaAttribute);
    entryPara1.addContent("Property Name");
    entry1.addContent(entryPara1);
    row.addContent(entry1);

    Element entry2 = new Element(kEntryAttribute);
    // create the para for entry
    Element entryPara2 = new Element(kParaAttribute);
    entryPara2.addContent("Type");
    entry2.addContent(entryPara2);
    row.addContent(entry2);

    Element entry3 = new Element(kEntryAttribute);
    // create the para for entry
    Element entryPara3 = new Element(kParaAttribute);
    entryPara3.addContent("Meaning");
    entry3.addContent(entryPara3);
    row.addContent(entry3);
    thead.addContent(row);
    tgroup.addContent(thead);

    // create the body and loop through the variable elements
    Element tbody = new Element("tbody");
    List variables = section.getChildren(kVariableElement);
    Iterator variableIterator = variables.iterator();
    // while there are more variable elements
    while (variableIterator.hasNext()) {
      Element variable = (Element)variableIterator.next();
      Element tbodyRow = new Element(kRowElement);
      // create the first entry
      Element bodyEntry1 = new Element(kEntryAttribute);
      // create the para for entry
      Element bodyPara1 = new Element(kParaAttribute);
      String variableName = variable.getAttributeValue(kNameAttribute);
      bodyPara1.addContent(variableName);
      bodyEntry1.addContent(bodyPara1);
      
      // create the second entry
      Element bodyEntry2 = new Element(kEntryAttribute);
      // create the para for entry
      Element bodyPara2 = new Element(kParaAttribute);
      // The type attribute is copied into the table as text; the .java output declares every
      // constant as String regardless of it.
      String variableType = variable.getAttributeValue("type");
      bodyPara2.addContent(variableType);
      bodyEntry2.addContent(bodyPara2);
       
      // create the third entry
      Element bodyEntry3 = new Element(kEntryAttribute);
      // create the para for entry
      Element bodyPara3 = new Element(kParaAttribute);
      // Only the first comment child is used here, while printConstants outputs every comment
      // child.
      String variableComment = variable.getChildText(kCommentElement);
      bodyPara3.addContent(variableComment);
      bodyEntry3.addContent(bodyPara3);     
      
      // add the entry to the row
      tbodyRow.addContent(bodyEntry1);
      tbodyRow.addContent(bodyEntry2);
      tbodyRow.addContent(bodyEntry3);
      tbody.addContent(tbodyRow);
    } 
    // end loop

    // end of first table element
    tgroup.addContent(tbody);
    table.addContent(tgroup);
    // finally add the table to the docbook section
    subSection.addContent(table);
    return subSection;
  }

  /**
   * displays the usage of this class.
   */
  private void displayUsageMessage() {
    // Writes to standard error, as the other failure messages do.
    System.err.println("Usage: " + kClassName + " <xml-file-name>"
        + " <schema-director>" + " <output-dir>" + "  <-warningstoerrors>");
  }

  /**
   * Start file by defining package
   * 
   * @param packageName - Package name
   * @param simpleInputName - Simple input name
   * @param outputClass - The class to output to
   */
  private void printHeader(String packageName, String simpleInputName,
      Writer outputClass) throws IOException {

    // The package statement must be first in the generated file; it comes from the root's package
    // attribute.
    outputClass.write("package " + packageName + kSemiColon + kNewLine + kNewLine);
    outputClass.write(kOpeningComment + kNewLine);
    outputClass.write(" * Generated " + simpleInputName + " environment file."
        + kNewLine);
    outputClass.write(" " + kClosingComment + kNewLine);
    // The outer type is a public interface named after the input file, so its fields are
    // implicitly public static final.
    outputClass.write(kInterface + kSpace + simpleInputName + kSpace
        + kOpeningBrackets + kNewLine);
  }

  /**
   * Start file by defining docbook section
   * 
   * @param root - document root
   */
  private void printDocbookHeader(Element root) {

    Element title = new Element(kTitleElement);
    // This title is added before any sections, so it is always the first child of the appendix.
    title.addContent("Cúram Configuration Parameters");
    root.addContent(title);

  }

  /**
   * Parse the XML file
   * 
   * @param file - the xml file to parse
   * @return JDOM created from the XML file
   */
  private Document parseXmlFile(File file) {
    Document document = null;
    // parse the file
    SAXBuilder builder = new SAXBuilder();
    try {
      // Parsing does not validate; schema checking was already done by the caller.
      document = builder.build(file);
      return document;
    } catch (JDOMException e) {
      // Parse and I/O failures are both rethrown as unchecked exceptions with the same message.
      throw new RuntimeException(kErrorCreatingJDomFromFile, e);
    } catch (IOException e) {
      throw new RuntimeException(kErrorCreatingJDomFromFile, e);
    }

  }

  /**
   * Create a stream for outputting
   * 
   * @param simpleInputName - The name of the class
   * @param extension - The extension to use for the class
   * @param outputDirectory - output directory
   * @return The output class stream
   */
  private Writer createClassStream(String simpleInputName, String extension,
      File outputDirectory) throws IOException {

    File outputClassFile = new File(outputDirectory, simpleInputName + extension);
    // select the output file
    FileOutputStream outputClassFStream = null;

    try {
      // create an output stream for the file
      outputClassFStream = new FileOutputStream(outputClassFile);
    } catch (FileNotFoundException e) {
      throw new RuntimeException(kErrOutputClassFile, e);
    }

    // Outputting in the platform default charset.
    return new OutputStreamWriter(outputClassFStream, Charset.defaultCharset());

  }

  /**
   * Print out the encoding constants
   * 
   * @param element - Element containing constants
   * @param outputClassStream - A stream to the class to output to
   */
  private void printConstants(Element element, Writer outputClassStream) {
    // Variables are written one level deeper than section interfaces: 4 spaces against 2.
    String indentNumOfSpaces = kDoubleSpace;
    try {
      List variables = element.getChildren(kVariableElement);
      int length = variables.size();
      for (int i = 0; i < length; i++) {
        Element variable = (Element)variables.get(i);
        String name = variable.getAttributeValue(kNameAttribute);
        // The constant attribute becomes the Java field name and the name attribute becomes its
        // string value, e.g. constant K with name "a.b" gives String K = "a.b";.
        String constant = variable.getAttributeValue(kConstantAttribute);
        indentNumOfSpaces = kIndent4Spaces;

        // Print any comments
        List commentElements = variable.getChildren(kCommentElement);
        // With no comment children the Javadoc block is just an opening and a closing line, with
        // no "Property name" line.
        int numberOfComments = commentElements.size();
        // Output comments
        StringBuffer sbComments = new StringBuffer();
        for (int j = 0; j < numberOfComments; j++) {
          StringBuffer sbComment = new StringBuffer();
          Element commentElement = (Element)commentElements.get(j);
          String comment = commentElement.getTextTrim();
          // Each source line is trimmed and joined with single spaces into one paragraph before
          // wrapping.
          StringTokenizer st = new StringTokenizer(comment, kNewLine);
          int z = 0;
          while (st.hasMoreTokens()) {
            String line = st.nextToken().trim();
            if (z > 0) {
              sbComment.append(kSpace);
            }
            sbComment.append(line);
            // A line ending in a period gets one more space, so sentences that end a source line
            // are followed by two spaces.
            if (line.endsWith(kPeriod)) {
              sbComment.append(kSpace);
            }
            z++;

          }
          sbComments.append(getFormattedLines(sbComment.toString().trim(),
              indentNumOfSpaces + kSpace + kStarChar + kSpace));
          // add extra line starting with the var name
          sbComments.append(indentNumOfSpaces + kSpace + kStarChar + kSpace
              + "Property name : " + name + kNewLine);
        } // end for each each comments

        printComment(sbComments.toString(), outputClassStream, indentNumOfSpaces);
        // The field follows the comment on its own line, with the name written in quotes as the
        // value.
        outputClassStream.write(kNewLine + indentNumOfSpaces + kTypeString + kSpace
            + constant + kSpace + kEquals + kSpace + kQuotes + name + kQuotes + kSemiColon + kNewLine);

      } // for each variable
    } catch (IOException e) {
      throw new RuntimeException(kErrPrintToJavaFile, e);
    }
  }

  /**
   * Print the contents of all section elements out as interface declarations
   * with comments.
   * 
   * @param element - Element to search for sections
   * @param outputClassStream - Stream of class to output to
   */
  private void getSectionElements(Element element, Writer outputClassStream) {
    // Remembers names already written, so that each section name produces exactly one nested
    // interface.
    Set<String> sectionsVisited = new HashSet<String>();
    int numberOfSections = 0;
    try {
      // The path "//" matches type/section pairs at any depth in the document, in document order.
      List sections = getElementsByXPath(element, "//type/section");
      numberOfSections = sections.size();
      // A document with no sections is rejected after the outer header has already been written,
      // leaving an incomplete .java file.
      if (numberOfSections == 0) {
        throw new RuntimeException(kErrNoElementsFound + kSpace + "//type/section");
      }
      for (int i = 0; i < numberOfSections; i++) {
        Element sectionElement = (Element)sections.get(i);
        String name = sectionElement.getAttributeValue(kNameAttribute);

        List commentElements = sectionElement.getChildren(kCommentElement);
        int numberOfComments = commentElements.size();
        // Output comments
        StringBuffer sbComments = new StringBuffer();
        for (int j = 0; j < numberOfComments; j++) {
          StringBuffer sbComment = new StringBuffer();
          Element commentElement = (Element)commentElements.get(j);
          // getTextTrim also collapses runs of whitespace, including newlines, so the newline
          // tokenizing below usually sees a single token.
          String comment = commentElement.getTextTrim();
          StringTokenizer st = new StringTokenizer(comment, kNewLine);
          int z = 0;
          while (st.hasMoreTokens()) {
            String line = st.nextToken().trim();
            if (z > 0) {
              sbComment.append(kSpace);
            }
            sbComment.append(line);
            if (line.endsWith(kPeriod)) {
              sbComment.append(kSpace);
            }
            z++;
          }
          sbComments.append(getFormattedLines(sbComment.toString().trim(), kDoubleSpace + kSpace + kStarChar
              + kSpace));
        } // end for each each comments

        // Only the comments of the first section with a given name are written; later duplicates
        // contribute variables only.
        if (!sectionsVisited.contains(name)) {
          sectionsVisited.add(name);
          printComment(sbComments.toString(), outputClassStream, kDoubleSpace);
          printInterfaceDeclaration(name, outputClassStream);

          // Collects every section with this name across all types, so their variables all end up
          // in one interface.
          List<Element> sectionsByName = getElementsByXPath(element, "//type/section[@name=\"" + name + "\"]");
          int numberOfSectionsByName = sectionsByName.size();
          // Loop through sections to pick up all the variables
          for (int k = 0; k < numberOfSectionsByName; k++) {
            Element sectionByName = sectionsByName.get(k);
            // Two same-named sections that declare the same constant would produce duplicate
            // fields that do not compile.
            printConstants(sectionByName, outputClassStream);
          }
          // Closes the nested interface opened by printInterfaceDeclaration.
          outputClassStream.write(kDoubleSpace + kClosingBrackets + kNewLine);

        } // end if section visited

      } // end for

    } catch (IOException e) {
      throw new RuntimeException(kErrPrintToJavaFile, e);
    }
  }

  /**
   * get list of element using xpath expression
   * 
   * @param context - the context to search fo dependency
   * @param xpathExpression - the xpath expression to evaluate
   */
  @SuppressWarnings("unchecked")
  private static List<Element> getElementsByXPath(Object context, String xpathExpression) {
    try {
      XPath xpath = XPath.newInstance(xpathExpression);
      // selectNodes also returns attribute or text nodes if the expression matches them; the
      // callers here use expressions that select elements only.
      List<Element> list = xpath.selectNodes(context);
      return list;
    } catch (JDOMException e) {
      throw new RuntimeException(kErrEvaluatingXpath + " " + xpathExpression, e);
    }
  }

  /**
   * Print interface for section
   * 
   * @param name
   * @param outputClassStream
   */
  private void printInterfaceDeclaration(String name, Writer outputClassStream) {
    try {
      // Nested at 2 spaces inside the outer interface; the section name is used as the Java type
      // name unchanged.
      outputClassStream.write(kNewLine + kDoubleSpace + kInterface
          + kSpace + name + kSpace
          + kOpeningBrackets + kNewLine);
    } catch (IOException e) {
      throw new RuntimeException(kErrPrintToJavaFile, e);
    }
  }

  /**
   * Print comment
   * 
   * @param comment
   * @param outputClassStream
   * @param indentNumOfSpaces
   */
  private void printComment(String comment, Writer outputClassStream, String indentNumOfSpaces) {

    try {
      // The comment string must already hold its prefixed lines, each ending in a newline, because
      // the closing marker follows directly after it.
      outputClassStream.write(kNewLine + indentNumOfSpaces + kOpeningComment
          + kNewLine + comment + indentNumOfSpaces
          + kSpace + kClosingComment);
    } catch (IOException e) {
      throw new RuntimeException(kErrPrintToJavaFile, e);
    }
  }

  // Wraps the text into prefixed lines of at most kNumberOfCharsOnLine chars.
  private String getFormattedLines(String comment, String comments) {
    StringBuffer output = new StringBuffer();
    String prefix = comments;
    String text = comment;
    int length = text.length();
    int numOfCharsRead = 0;
    while (numOfCharsRead < length) {
      // Whatever is left is output whole once it fits; trailing text is trimmed and the loop
      // stops.
      if (length - numOfCharsRead <= kNumberOfCharsOnLine - prefix.length()) {
        output.append(prefix + text.substring(numOfCharsRead).trim() + kNewLine);
        break;
      } else {
        String line = text.substring(numOfCharsRead, numOfCharsRead
            + (kNumberOfCharsOnLine - prefix.length()));
        // If the cut ends on a space, the whole slice is used and the next line starts just after
        // it.
        if (line.endsWith(kSpace)) {
          numOfCharsRead += kNumberOfCharsOnLine - prefix.length();
        } else {
          int indexOflastSpace = line.lastIndexOf(kSpace);
          int indexOfFirstSpace = line.indexOf(kSpace);
          // A word longer than the width has no space to break on, so it is cut hard at the width.
          if (indexOflastSpace < 0) {
            numOfCharsRead += line.length();
          } else {
            // A slice whose only space is its first character holds one long word, so it is also
            // cut at full width rather than at that space.
            if (line.startsWith(kSpace) && indexOflastSpace == indexOfFirstSpace) {
              numOfCharsRead += kNumberOfCharsOnLine - prefix.length();

            } else {
              line = line.substring(0, indexOflastSpace);
              // Breaking at the last space skips that space, so the next line does not start with
              // it.
              numOfCharsRead += indexOflastSpace + 1;
            }
          }
        }
        // Trimming removes the spaces left at either end, including the two spaces that follow a
        // period.
        line = line.trim();
        output.append(prefix + line + kNewLine);
      }
    }
    return output.toString();
  }

}
