package norvora.util.tools.persistence.generator.codetableentries;

import norvora.util.tools.persistence.generator.common.OutputFileWriter;

import java.io.File;
import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX content handler for code table XML documents.
 */
public class CodeTableFileContentHandler extends DefaultHandler {

  /**
   * Handles character data inside the description tag. The CHARACTERS event
   * is sent multiple times for data within an XML element. This might be
   * due to the SAX parser input buffer size.
   */
  private StringBuffer characters;

  /** The package of the code tables. */
  private String codePackage;

  /** The XML code table file. */
  private final File codetableFile;

  /** The full name of the codetable class. */
  private String codetableFullClassName;

  /** The code element currently being processed. */
  private Code currentCode;

  /** The code table locale currently being processed. */
  private Locale currentLocale;

  /** The full name of the generated class. */
  private String generatedFullClassName;

  /** The base directory where generated classes are to be stored. */
  private final File outputDir;

  /** Writes to the generated class file. */
  private OutputFileWriter writer;

  /**
   * Creates a new instance of this class.
   *
   * @param outputDir
   *            the directory where the code table FILE
   *            {@link OutputFileWriter} objects will be created
   * @param codetableFile
   *            the XML code table file
   */
  public CodeTableFileContentHandler(final File outputDir,
      final File codetableFile) {

    super();

    this.outputDir = outputDir;
    this.codetableFile = codetableFile;
  }

  /**
   * {@inheritDoc}
   *
   * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
   */
  @Override
  public void characters(final char[] ch, final int start, final int length)
      throws SAXException {

    // Text is collected only between a description start and end, where the buffer exists; all
    // other character data is dropped.
    if (characters != null)
      characters.append(ch, start, length);
  }

  /**
   * {@inheritDoc}
   *
   * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String,
   *      java.lang.String, java.lang.String)
   */
  @Override
  public void endElement(final String uri, final String localName,
      final String qName) throws SAXException {

    try {

      if ("codetables".equals(localName)) {
        // Release the package namespace
        codePackage = null;
      } else if ("codetable".equals(localName)) {
        // Closes the generated class body and file; a codetable end without a matching start would
        // fail here because writer is null.
        writer.write("}\n");
        writer.close();
        writer = null;

        codetableFullClassName = null;
        generatedFullClassName = null;
      } else if ("code".equals(localName)) {
        // The code is written only at its end tag, after all of its locales and descriptions have
        // been gathered.
        currentCode.write(writer);
        currentCode = null;
      } else if ("locale".equals(localName)) {
        currentLocale = null;
      } else if ("description".equals(localName)) {
        // A description outside a locale is not kept, but the buffer is still cleared.
        if (currentLocale != null)
          currentLocale.setDescriptionText(characters.toString());

        characters = null;
      }

    } catch (final BuildException e) {
      // Adds the source file path to build failures so the failing code table can be found.
      throw new BuildException("Error processing file "
          + codetableFile.getAbsolutePath(), e);
    } catch (final IOException e) {
      // endElement cannot throw IOException, so it is wrapped unchecked.
      throw new RuntimeException(e);
    }
  }

  /**
   * {@inheritDoc}
   *
   * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
   *      java.lang.String, java.lang.String, org.xml.sax.Attributes)
   */
  @Override
  public void startElement(final String uri, final String localName,
      final String qName, final Attributes attributes) throws SAXException {

    super.startElement(uri, localName, qName, attributes);

    try {

      if ("codetables".equals(localName)) {
        // Held for every nested codetable; a missing attribute makes the package text "null".
        codePackage = attributes.getValue("package");
      } else if ("codetable".equals(localName)) {
        writeCodeTableEntryFile(attributes);
      } else if ("code".equals(localName)) {
        final String value = attributes.getValue("value");
        final String javaIdentifier = attributes.getValue("java_identifier");
        // Only the exact text "true" marks a code as removed; a missing attribute means not
        // removed.
        final boolean removed = String.valueOf(true).equals(
            attributes.getValue("removed"));
        currentCode = new Code(codetableFullClassName, generatedFullClassName,
            value, javaIdentifier, removed);
      } else if ("locale".equals(localName) && currentCode != null) {
        final String language = attributes.getValue("language");
        final String country = attributes.getValue("country");
        currentLocale = new Locale(language, country);
        currentCode.addLocale(currentLocale);
      } else if ("description".equals(localName) && currentLocale != null) {
        // A fresh buffer for each description, so text from one description does not leak into the
        // next.
        characters = new StringBuffer();
      }
    } catch (final IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Writes the code table entry file for a given code table to the output
   * directory despecified by {@link #outputDir}.
   *
   * @param attributes
   *            code table XML element attributes
   * @throws IOException
   *             for IO exceptions
   */
  private void writeCodeTableEntryFile(final Attributes attributes)
      throws IOException {

    // Generated classes go in an impl subpackage, e.g. package a.b gives a.b.impl and directory
    // a/b/impl.
    final String outputCodePackage = codePackage + ".impl";
    final String outputCodePackageRelativeDirectory = outputCodePackage
        .replace('.', File.separatorChar);
    final File generationDirectory = new File(outputDir,
        outputCodePackageRelativeDirectory);
    // Creates any missing parent directories; the result is not checked, so a failure shows up
    // only when the file is opened.
    generationDirectory.mkdirs();

    final String codetableClassName = attributes.getValue("java_identifier");

    codetableFullClassName = codePackage + "." + codetableClassName;

    final String entrySuffix = "Entry";
    // The generated class name is the codetable identifier plus "Entry", e.g. Gender gives
    // GenderEntry.
    final String generatedClassName = codetableClassName + entrySuffix;
    generatedFullClassName = outputCodePackage + "." + generatedClassName;

    final File generationFile = new File(generationDirectory,
        generatedClassName + ".java");
    // Stays open until the codetable end tag, where the class is closed and the writer released.
    writer = new OutputFileWriter(generationFile);

    writer.writeCopyright();
    writer.write("package " + outputCodePackage + ";\n\n");
    writer.write("/**\n");
    writer.write(" * Represents an entry from the " + codetableFullClassName
        + " code\n");
    writer.write(" * table.\n");
    writer.write(" */\n");
    writer.write("public class " + generatedClassName
        + " extends norvora.util.type.CodeTableEntry {\n");
    writer.write("\n");
    writer.write("  /**\n");
    writer.write("   * Private constructor.\n");
    writer.write("   */\n");
    writer.write("  private " + generatedClassName + "(final String code) {\n");
    writer.write("    super(TABLENAME, code);\n");
    writer.write("  }\n");
    writer.write("\n");
    writer.write("  /**\n");
    writer.write("   * Gets the {@link " + generatedFullClassName
        + "} for the specified code value.\n");
    writer.write("   * <p>\n");
    writer.write("   * Note that this method may invoke a database retrieval to "
        + "confirm that the code is valid, and as such this method should "
        + "only be invoked when it is guaranteed that a database transaction "
        + "is in effect.  In particular, it is generally unsafe to invoke "
        + "this method as part of the initialization of a class member "
        + "variable.\n");
    writer.write("   *\n");
    writer.write("   * @param code\n");
    writer
        .write("   *          the String representation of the code value required.\n");
    writer.write("   * \n");
    writer
        .write("   * @return a {@link "
            + generatedFullClassName + "}"
            + " representation of the specified code value.\n");
    writer.write("   * \n");
    writer.write("   * @throws norvora.util.exception.AppRuntimeException\n");
    writer
        .write("   *           if the specified code value is not present in the\n");
    writer.write("   *           {@link " + codetableFullClassName
        + "} code table.\n");
    writer.write("   */\n");
    writer.write("  public static " + generatedFullClassName
        + " get(final String code) {\n");
    writer.write("    final String trimmedCode = "
        + "norvora.util.type.StringHelper.trimExternal(code);\n");

    writer.write("\n");
    writer.write("    final " + generatedFullClassName
        + " entry = new " + generatedFullClassName
        + "(trimmedCode);\n");
    writer.write("\n");
    writer.write("    // ensure entry is valid\n");
    writer.write("    entry.validate();\n");
    writer.write("\n");
    writer.write("    return entry;\n");
    writer.write("\n");
    writer.write("  }\n");
    writer.write("\n");
    writer.write("  /**\n");
    writer.write("   * The name of the " + codetableFullClassName
        + " table.\n");
    writer.write("   */\n");
    writer.write("  public static final String TABLENAME = "
        + codetableFullClassName + ".TABLENAME;\n");
    writer.write("\n");
    writer.write("  /**\n");
    writer.write("   * Not specified (i.e. blank).\n");
    writer.write("   */\n");
    // NOT_SPECIFIED is initialised in a static field, so like the code constants it is built with
    // the constructor instead of get(null), which validates.
    writer.write("  public static final " + generatedFullClassName
        + " NOT_SPECIFIED = new " + generatedFullClassName
        + "(norvora.util.type.StringHelper.trimExternal(null));\n");
    writer.write("\n");
    writer.write("\n");
    writer.write("  /**\n");
    writer.write("   * Retrieves the entry for this code table's default value.\n");
    writer.write("   * <p>\n");
    writer
        .write("   * An administrator may change the default value for a code table "
            + "as required.\n");
    writer.write("   * <p>\n");
    writer.write("   * If the code table has no default value, then an entry "
        + "equal to {@link #NOT_SPECIFIED} is returned.\n");
    writer.write("   *\n");
    writer.write("   * @return the entry for this code table's default value\n");
    writer.write("   */\n");
    writer.write("  public static final " + generatedFullClassName
        + " DEFAULT() {\n");
    writer.write("    return get(defaultCode(TABLENAME));\n");
    writer.write("  }\n");
    writer.write("\n");
  }

}
