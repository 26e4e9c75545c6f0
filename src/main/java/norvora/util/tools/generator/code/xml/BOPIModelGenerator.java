/*
 * Builds an XML description of the interfaces the server modules depend on, and of every struct
 * those interfaces reach, and writes it under the root output directory. generateXML first has one
 * GenerateServerModules collector gather the interfaces of all server modules. It then emits an
 * interface element for each interface, and interfaceElement passes each return and parameter type
 * to addStruct, which records structs in a shared list. A second pass writes a struct element for
 * each listed struct, and structElement can append aggregated structs to that same list for the
 * pass to write as well.
 */
package norvora.util.tools.generator.code.xml;

import norvora.util.tools.generator.Generator;
import norvora.util.tools.generator.client.GenerateServerModules;
import norvora.util.tools.generator.code.CodeWriter;
import norvora.util.tools.generator.code.CodeWriterTools;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.UMLAssociation;
import norvora.util.tools.generator.model.UMLAssociationRole;
import norvora.util.tools.generator.model.UMLAttribute;
import norvora.util.tools.generator.model.UMLClass;
import norvora.util.tools.generator.model.UMLModule;
import norvora.util.tools.generator.model.UMLOperation;
import norvora.util.tools.generator.model.UMLParameter;
import norvora.util.tools.generator.model.ext.UMLModelExt;
import norvora.util.tools.generator.model.ext.UMLStructClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Writes bopi-model.xml: the interfaces that the server modules offer, with
 * their public operations and parameters, and the structs these use.
 */
public final class BOPIModelGenerator {

  /**
   * Appended to the root directory name with no separator in between, so the file lands inside
   * that directory only when the name ends with one.
   */
  private static final String kFileName = "bopi-model.xml";

  /** Static methods only. */
  private BOPIModelGenerator() {
  }

  /**
   * Writes bopi-model.xml in the root output directory.
   *
   * @throws GeneratorException Thrown if the report of a failure is fatal.
   */
  public static void generateXML() throws GeneratorException {

    Element root = new Element("bopimodel");
    root.setAttribute("appname", Generator.getProjectPackageName());

    // All server modules feed this one collector before its interface list is read below.
    GenerateServerModules interfaces = new GenerateServerModules(null);
    for (UMLModule module : UMLModelExt.getDefaultModel().getServerModules()) {
      interfaces.collectDependenciesForOneModule(module);
    }

    // The structs used, in the order met, each once.
    List<UMLClass> structs = new ArrayList<UMLClass>();
    for (UMLClass interfaceClass : interfaces.getInterfacesVector()) {
      root.addContent(interfaceElement(interfaceClass, structs));
    }
    // The list grows while the aggregated structs are added.
    for (int i = 0; i < structs.size(); i++) {
      // size() is read anew on each pass, so structs appended by structElement get written too,
      // and addStruct's duplicate check ends the loop: with [A], A aggregating B gives [A, B]; B
      // aggregating A adds nothing, so the loop stops after two elements.
      root.addContent(structElement(structs.get(i), structs));
    }

    String fileName = CodeWriter.getRootDirName() + kFileName;
    try {
      File xmlFile = new File(fileName);
      GenerateDatabaseXML.checkAndCreateDirectory(xmlFile);
      // The stream is closed even when output fails, and the IOException then reaches the outer
      // catch.
      try (FileOutputStream outputStream = new FileOutputStream(xmlFile)) {
        new XMLOutputter(Format.getPrettyFormat()).output(new Document(root),
          outputStream);
      }
    } catch (IOException e) {
      // 40140 lies in the error range, so report() counts it unless suppressed and returns without
      // throwing; a failed write does not end the run.
      MsgFactory.msg(40140).arg(fileName).report();
    }
  }

  private static Element interfaceElement(UMLClass interfaceClass,
    List<UMLClass> structs) {

    Element element = new Element("interface");
    element.setAttribute("name", interfaceClass.getName());
    element.setAttribute("stereotype", interfaceClass.getStereotype());
    element.setAttribute("package", getPackage(interfaceClass, "intf"));
    if (interfaceClass.isDeprecated()) {
      element.setAttribute("deprecated", "true");
    }

    // Inherited operations are listed too; non-public ones are skipped.
    for (UMLOperation operation : interfaceClass
      .getOwnAndInheritedOperationsDistinct()) {
      if (!operation.isPublic()) {
        continue;
      }
      Element operationElement = new Element("operation");
      operationElement.setAttribute("name", operation.getName());
      if (!operation.isVoid()) {
        operationElement.setAttribute("returntype", operation.getTypeName());
        addStruct(operation.getTypeClass(), structs);
      }
      if (operation.isDeprecated()) {
        operationElement.setAttribute("deprecated", "true");
      }
      for (UMLParameter parameter : operation.getParameters()) {
        Element parameterElement = new Element("parameter");
        parameterElement.setAttribute("name", parameter.getName());
        parameterElement.setAttribute("type", parameter.getParameterTypeName());
        // A parameter whose type class is unresolved (null) is marked domain because instanceof is
        // false for null, and addStruct ignores it as well.
        parameterElement.setAttribute("kind",
          parameter.getParameterTypeClass() instanceof UMLStructClass
            ? "struct" : "domain");
        addStruct(parameter.getParameterTypeClass(), structs);
        operationElement.addContent(parameterElement);
      }
      element.addContent(operationElement);
    }
    return element;
  }

  private static Element structElement(UMLClass struct, List<UMLClass> structs) {

    Element element = new Element("struct");
    element.setAttribute("name", struct.getName());
    // The cast holds because the list only receives classes that addStruct admitted as
    // UMLStructClass; the package is the qualified name up to its last dot, so a.b.Order gives
    // a.b.
    String qualifiedName = ((UMLStructClass) struct).getQualifiedNameForOutput();
    element.setAttribute("package",
      qualifiedName.substring(0, qualifiedName.lastIndexOf('.')));

    for (UMLAttribute attribute : struct.getAttributes()) {
      Element field = new Element("field");
      field.setAttribute("name", attribute.getName());
      field.setAttribute("type", attribute.getTypeName());
      element.addContent(field);
    }

    for (UMLAssociation association : struct.getAssociations()) {
      UMLAssociationRole otherRole = association.getOtherRole(struct);
      // Only associations in which this struct's own role is aggregate are output, while the name,
      // target struct and singular flag come from the opposite role.
      if (association.getCorrespondingRole(struct).isAggregate()) {
        Element aggregation = new Element("aggregation");
        aggregation.setAttribute("name", otherRole.getName());
        aggregation.setAttribute("struct", otherRole.getRoleClass().getName());
        aggregation.setAttribute("singular",
          String.valueOf(otherRole.isSingularCardinality()));
        addStruct(otherRole.getRoleClass(), structs);
        element.addContent(aggregation);
      }
    }
    return element;
  }

  private static void addStruct(UMLClass typeClass, List<UMLClass> structs) {

    // Non-struct and null types are ignored, and contains() keeps each struct once, in the order
    // first met.
    if (typeClass instanceof UMLStructClass && !structs.contains(typeClass)) {
      structs.add(typeClass);
    }
  }

  private static String getPackage(UMLClass umlClass, String subPackage) {

    return Generator.getProjectPackageName()
      + CodeWriterTools.getSubpackageName(umlClass, ".", true) + "." + subPackage;
  }
}
