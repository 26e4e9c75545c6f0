/*
 * Gathers one model struct's attributes from SAX events and writes them out as Java source
 * fragments. Each instance registers itself in a shared static map keyed by its model code package
 * qualified name, which find reads. startElement adds an attribute for each CLASS.ATTRIBUTE
 * element, and the end of CLASS calls ModelSecondParseContentHandler.clearHandler. The write
 * methods emit the attributes in the order they were read.
 */
package norvora.util.tools.persistence.generator.adapters;

import norvora.util.tools.persistence.generator.common.OutputFileWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class Struct extends DefaultHandler {


  /**
   * Shared across all instances; addMissingStruct adds names here, and a repeated name is stored
   * once.
   */
  public static final Set<String>     kMissingStructs = new HashSet<String>();
  private static Map<String, Struct>  stStructs = new HashMap<String, Struct>();

  private final List<ModelAttribute> attributes = new ArrayList<ModelAttribute>();
  private final String modelCodePacakgeQualifiedName;
  private final String modelQualifiedName;
  private final String name;

  public Struct(final String name,
      final String modelCodePackageQualifiedName,
      final String modelQualifiedName) {
    this.name = name;
    modelCodePacakgeQualifiedName = modelCodePackageQualifiedName;
    this.modelQualifiedName = modelQualifiedName;
    // A second Struct built with the same key replaces the first in the registry.
    stStructs.put(modelCodePackageQualifiedName, this);
  }


  public static void addMissingStruct(final String structName) {

    kMissingStructs.add(structName);
  }


  public static Struct find(final String modelCodePackageQualifiedType) {

    // Returns null when no Struct has been registered under that key.
    return stStructs.get(modelCodePackageQualifiedType);
  }


  public void addAttribute(final ModelAttribute modelAttribute) {
    attributes.add(modelAttribute);
  }


  @Override
  public void endElement(final String uri, final String localName,
      final String qName) throws SAXException {

    if ("CLASS".equals(localName))
      ModelSecondParseContentHandler.clearHandler();
  }


  public String getJavaQualifiedName() {

    // No separator is added after the project package: with project package P, code package C and
    // name S, the result is P + C + ".struct.S".
    return AdapterGenerator.getProjectPackage()
        + ModelPackage.getPackageForQualifiedName(modelQualifiedName)
            .getCodePackage() + ".struct." + name;
  }


  public String getModelCodePacakgeQualifiedName() {
    return modelCodePacakgeQualifiedName;
  }


  @Override
  public void startElement(final String uri, final String localName,
      final String qName, final Attributes attributes) throws SAXException {

    // Only CLASS.ATTRIBUTE elements add an attribute, read from their NAME and TYPE values; the
    // parameter named attributes here is the SAX attribute list, not the field.
    if (!"CLASS".equals(localName) && "CLASS.ATTRIBUTE".equals(localName))
      addAttribute(new ModelAttribute(attributes.getValue("NAME"), attributes
          .getValue("TYPE")));
  }


  public void writeArguments(final OutputFileWriter writer) throws IOException {

    boolean first = true;

    for (final ModelAttribute attribute : attributes) {

      // Puts ", " before every attribute but the first: attributes a of int and b of String give
      // "final int a, final String b", and no attributes write nothing.
      if (first)
        first = false;
      else
        writer.write(", ");

      writer.write("final "
          + attribute.getType().getUnwoundType().getName() + " "
          + attribute.getName());
    }

  }


  public void writeKeyMappings(final OutputFileWriter writer) throws IOException {

    for (final ModelAttribute attribute : attributes)
      writer.write("    key." + attribute.getName() + " = "
          + attribute.getName() + ";\n");
  }


  public void writeParamJavadoc(final OutputFileWriter writer) throws IOException {

    for (final ModelAttribute attribute : attributes)
      writer.write("   * @param " + attribute.getName()
          + " query parameter\n");
  }

}
