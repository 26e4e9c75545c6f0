/*
 * Compares two XML files by parsing each with SAX into a flat list of element records in document
 * order, then pairing the records by position. One handler instance parses both files in turn:
 * compare points the shared elemInfo list at the first collection, parses, switches it to the
 * second and parses again, then walks both lists together. Each record holds the local name,
 * attribute names and values, accumulated text and nesting depth. Mismatches are printed to
 * standard output unless the optional filter suppresses them, and any printed mismatch clears the
 * identical flag.
 */
package norvora.util.tools.util;

import java.io.FileInputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * XMLCompare is a class that compares two XML files element by element, in
 * document order, reporting differences in element names, text content,
 * nesting levels and attributes.
 *
 */
public class XMLCompare extends DefaultHandler {

  static final private String kUsageString = "Usage: XMLCompare File1.xml File2.xml";
  final private static String kSAXParserLocation = "org.apache.xerces.parsers.SAXParser";
  final private static String kPrematureEndOfFile = "premature end of file";

  /**
   * Elements with these names are matched by name only; their text, nesting and attributes are
   * skipped, as for MODEL.OPTION on the second file's side.
   */
  final private static String kOriginalFileName = "CLASS.ORIGINALFILE";
  final private static String kAssociationOriginalFileName = "CLASS.ASSOCIATION.ORIGINALFILE";

  final private static String kDifferentElementName = "different element name";
  final private static String kDifferentTextContent = "different text content";
  final private static String kDifferentNestingLevels = "nested at different levels";
  final private static String kDifferentNumberOfAttributes = "different number of attributes";
  final private static String kDifferentValuesInAttributes = "different values for attribute '";
  final private static String kMissingAttribute = "missing attribute '";

  final private static String kEndOfFileReached = " end-of-file";
  final private static String kElement = " element '";
  final private static String kAtLine = "' at line ";
  final private static String kSingleQuote = "'";
  final private static String kColonSpace = "': '";
  final private static String kQuoteSpace = "', '";

  /**
   * One record per start tag, in document order, for each file; elemInfo aliases whichever list is
   * being filled by the running parse.
   */
  private final ArrayList<ElemInfo> elemInfoOne = new ArrayList<ElemInfo>();
  private final ArrayList<ElemInfo> elemInfoTwo = new ArrayList<ElemInfo>();
  private ArrayList<ElemInfo> elemInfo;
  /**
   * Most recently started element; characters appends to it, so text after a child's end tag is
   * added to that child, not to the parent.
   */
  private ElemInfo currentElemInfo;

  /**
   * Depth of the open element, with the root at 1; readContents resets it to zero before each
   * parse.
   */
  private int currentNest;

  private final String nameOne, nameTwo;
  private final InputSource sourceOne, sourceTwo;

  /**
   * Stays true until different prints at least one mismatch.
   */
  private boolean identical = true;

  private Locator locator;

  private final XMLCompareFilter comparisonFilter;

  /**
   * Constructor.
   *
   * @param fileOne - The first of two documents to be compared.
   * @param fileTwo - The second of two documents to be compared.
   * @throws Exception If an error occurs.
   */
  public XMLCompare(String fileOne, String fileTwo) throws Exception {

    this(fileOne, fileTwo, null);
  }

  /**
   * Constructor.
   *
   * @param fileOne - The first of two documents to be compared.
   * @param fileTwo - The second of two documents to be compared.
   * @param filter - Add a filter to the comparison process.
   * @throws Exception If an error occurs.
   */
  public XMLCompare(String fileOne, String fileTwo, XMLCompareFilter filter)
    throws Exception {

    // Both files are opened when the object is built, so a missing file fails in the constructor
    // rather than in compare.
    sourceOne = new InputSource(new FileInputStream(fileOne));
    sourceTwo = new InputSource(new FileInputStream(fileTwo));
    comparisonFilter = filter;
    sourceOne.setEncoding("UTF-8");
    sourceTwo.setEncoding("UTF-8");
    nameOne = fileOne;
    nameTwo = fileTwo;
  }

  /**
   * This helper program takes two file names as positional arguments.
   * <p>
   * Usage: XMLCompare File1.xml File2.xml
   * <p>
   * @param arguments - The arguments to be passed to the command line call.
   * @throws Exception If an error occurs.
   */
  public static void main(String[] arguments) throws Exception {

    if (arguments.length != 2) {
      System.out.println(kUsageString);
    }
    XMLCompare compare = new XMLCompare(arguments[0], arguments[1]);
    // A false result, meaning at least one printed difference, is turned into an exception so
    // command-line runs end in failure.
    final boolean result = compare.compare();
    if (!result) {
      throw new Exception("Comparison aborted");
    }
  }

  /**
   * Runs a comparison between two xml documents
   * <p>
   * @param arguments - The arguments to be passed to the command line call.
   * @throws Exception If an error occurs.
   */
  public static void runCompare(String[] arguments) throws Exception {

    // Delegates to main, so differences are printed and a mismatch throws in the same way.
    main(arguments);
  }

  /**
   * Compares the two supplied XML documents.
   * <p>
   * @return <code>true</code> if identical
   * @throws Exception If an error occurs.
   */
  public boolean compare() throws Exception {

    // elemInfo must point at the right list before each parse, because startElement appends every
    // record to it.
    elemInfo = elemInfoOne;
    this.readContents(sourceOne);
    elemInfo = elemInfoTwo;
    this.readContents(sourceTwo);
    this.compareFiles();

    return identical;
  }

  private void readContents(InputSource source) throws Exception {

    currentNest = 0;
    // Creates the Xerces SAX parser by class name; this object is both content and error handler,
    // so the overrides below decide how diagnostics are handled.
    XMLReader parser = XMLReaderFactory.createXMLReader(kSAXParserLocation);
    // Do not resolve external entities
    parser.setFeature(
      "http://xml.org/sax/features/external-general-entities", false);
    parser.setFeature(
      "http://xml.org/sax/features/external-parameter-entities", false);
    parser.setContentHandler(this);
    parser.setErrorHandler(this);
    parser.parse(source);
  }

  @Override
  public void setDocumentLocator(Locator locater) {

    locator = locater;
  }

  /**
   * Rethrowing even warnings makes any parser diagnostic abort compare with an exception.
   */
  @Override
  public void warning(SAXParseException ex) throws SAXParseException {

    throw ex;
  }

  @Override
  public void error(SAXParseException ex) throws SAXParseException {

    throw ex;
  }

  @Override
  public void fatalError(SAXParseException ex) throws SAXParseException {

    throw ex;
  }

  @Override
  public void startElement(String uri, String localName, String qName,
    Attributes attributes) {

    // Incremented before the record is built, so the root gets nest 1 and its children nest 2.
    currentNest++;
    ElemInfo ei = new ElemInfo();
    // locator is supplied by the parser through setDocumentLocator before elements are reported.
    ei.setStartingLineNumber(locator.getLineNumber());
    ei.setLocalName(localName);
    int numAttrs = attributes.getLength();
    ei.setAttrNames(new String[numAttrs]);
    ei.setAttrValues(new String[numAttrs]);
    // Names and values are stored as parallel arrays in the parser's attribute order, keyed by
    // local name.
    for (int i = 0; i < numAttrs; i++) {
      ei.getAttrNames()[i] = attributes.getLocalName(i);
      ei.getAttrValues()[i] = attributes.getValue(i);
    }
    ei.setNest(currentNest);
    this.elemInfo.add(ei);
    currentElemInfo = ei;
  }

  @Override
  public void endElement(String uri, String localName, String qName) {

    currentNest--;
  }

  @Override
  public void characters(char[] chars, int start, int length) {

    // SAX may split one text run into several calls, so the chunks are appended rather than
    // replaced.
    currentElemInfo.getChars().append(chars, start, length);
  }

  private void compareFiles() throws Exception {

    // Pairs are formed by index, so one extra element in either file shifts every later pair.
    int numElems1 = elemInfoOne.size();
    int numElems2 = elemInfoTwo.size();
    int i;
    for (i = 0; i < numElems1 && i < numElems2; i++) {
      this.compare(elemInfoOne.get(i), elemInfoTwo.get(i));
    }
    // Only the first leftover element is reported: with 12 elements against 10, just index 10 of
    // the longer list is printed.
    if (i < numElems1) {
      ElemInfo ei = elemInfoOne.get(i);
      this.different(ei, null, kPrematureEndOfFile);
    }
    if (i < numElems2) {
      ElemInfo ei = elemInfoTwo.get(i);
      // Surplus elements in the second file are tolerated when the first surplus one is
      // MODEL.OPTION.
      if (!ei.getLocalName().equals("MODEL.OPTION")) {
        this.different(null, ei, kPrematureEndOfFile);
      }
    }
  }

  private void compare(ElemInfo e1, ElemInfo e2) throws Exception {

    // A name mismatch ends the checks for this pair.
    if (!e1.getLocalName().equals(e2.getLocalName())) {
      this.different(e1, e2, kDifferentElementName);
      return;
    }
    if (e1.getLocalName().equals(kOriginalFileName)
      || e1.getLocalName().equals(kAssociationOriginalFileName)
      || e2.getLocalName().equals("MODEL.OPTION")) {

      // These elements are permitted to differ: all attributes and text
      // content are ignored here.
      return;
    }
    // Trimmed text is compared, so surrounding whitespace is ignored; a text mismatch is reported
    // but the other checks still run.
    if (!e1.getChars().toString().trim().equals(e2.getChars().toString().trim())) {
      this.different(e1, e2, kDifferentTextContent);
    }
    if (e1.getNest() != e2.getNest()) {
      this.different(e1, e2, kDifferentNestingLevels);
      return;
    }
    // Attributes are matched by name, not position, so reordered attributes count as equal; a
    // count mismatch returns before any matching.
    int numAttrs = e1.getAttrNames().length;
    if (numAttrs != e2.getAttrNames().length) {
      this.different(e1, e2, kDifferentNumberOfAttributes);
      return;
    }
    for (int i = 0; i < numAttrs; i++) {
      String n = e1.getAttrNames()[i];
      String v1 = e1.getAttrValues()[i];
      String v2 = null;
      // Looks up the same attribute name in e2; when absent, only that first missing name is
      // reported and the pair is abandoned.
      for (int j = 0; j < numAttrs; j++) {
        if (n.equals(e2.getAttrNames()[j])) {
          v2 = e2.getAttrValues()[j];
          break;
        }
      }
      if (v2 == null) {
        this.different(e1, e2, kMissingAttribute + n + kSingleQuote);
        return;
      }
      // Each differing value is reported separately, and the attribute name is passed through so
      // the filter can judge it.
      if (!v1.equals(v2)) {
        this.different(e1, e2, kDifferentValuesInAttributes + n + kColonSpace
          + v1 + kQuoteSpace + v2 + kSingleQuote, n);
      }
    }
  }

  private void different(ElemInfo e1, ElemInfo e2, String reason)
    throws Exception {

    different(e1, e2, reason, null);
  }

  private void different(ElemInfo e1, ElemInfo e2, String reason,
    String attributeName) throws Exception {

    // With no filter every difference is printed; with one, only when isDifferent returns true. e1
    // or e2 is null when one file ran out of elements, and that null reaches the filter.
    if (comparisonFilter == null
      || (comparisonFilter != null && comparisonFilter.isDifferent(e1, e2,
        attributeName))) {

      StringBuffer description = new StringBuffer();

      description.append("< " + nameOne + "\n");

      if (e1 == null) {
        description.append(kEndOfFileReached + "\n");
      } else {
        description.append(kElement + e1.getLocalName () + kAtLine
          + e1.getStartingLineNumber() + "\n");
      }
      description.append("> " + nameTwo + "\n");
      if (e2 == null) {
        description.append(kEndOfFileReached + "\n");
      } else {
        description.append(kElement + e2.getLocalName () + kAtLine
          + e2.getStartingLineNumber() + "\n");
      }
      description.append(reason + "\n");
      System.out.println(description);
      identical = false;
    }
  }

  /**
   * ElemInfo is a class that holds information about XML elements.
   */
  public static class ElemInfo {

    private int startingLineNumber;
    private int nest;
    private String localName;
    private String[] attrNames;
    private String[] attrValues;
    private final StringBuffer chars = new StringBuffer();

    String[] getAttrNames() {

      return attrNames;
    }

    void setAttrNames(String[] attrNames) {

      this.attrNames = attrNames;
    }

    /**
     * Linear scan returning the value of the first attribute with that name, or null when none
     * matches.
     */
    public String getAttrValueByName(String attribName) {

      for (int i = 0; i < attrNames.length; i++) {
        if (attrNames[i].equals(attribName)) {
          return attrValues[i];
        }

      }
      return null;
    }

    String[] getAttrValues() {

      return attrValues;
    }

    void setAttrValues(String[] attrValues) {

      this.attrValues = attrValues;
    }

    StringBuffer getChars() {

      return chars;
    }

    public String getLocalName() {

      return localName;
    }

    void setLocalName(String localName) {

      this.localName = localName;
    }

    int getNest() {

      return nest;
    }

    void setNest(int nest) {

      this.nest = nest;
    }

    int getStartingLineNumber() {

      return startingLineNumber;
    }

    void setStartingLineNumber(int startingLineNumber) {

      this.startingLineNumber = startingLineNumber;
    }
  }
}
