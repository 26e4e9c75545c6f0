/*
 * Builds serveraccessbeans.xml with JDOM: one module element per server module of the default
 * model, holding one bean element per class assigned to that module. Each bean carries the class's
 * interface and remote class names, built from the project package and the class's subpackage. The
 * tree is written pretty-printed to the root output directory, and an IOException is passed to the
 * message factory as message 40140.
 */
package norvora.util.tools.generator.client;

import norvora.util.tools.generator.Generator;
import norvora.util.tools.generator.code.CodeWriter;
import norvora.util.tools.generator.code.CodeWriterTools;
import norvora.util.tools.generator.code.xml.GenerateDatabaseXML;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.UMLClass;
import norvora.util.tools.generator.model.UMLModule;
import norvora.util.tools.generator.model.ext.UMLModelExt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Generates serveraccessbeans.xml: each server module with the classes it
 * gives access to, named by their business and remote interfaces.
 */
public final class GenerateServerAccessBeansXML {

  /** The name of the generated file, in the root output directory. */
  private static final String kFileName = "serveraccessbeans.xml";

  /** Static methods only. */
  private GenerateServerAccessBeansXML() {
  }

  /**
   * Writes serveraccessbeans.xml.
   *
   * @throws GeneratorException Thrown if a failure to write is fatal.
   */
  public static void generateSAB() throws GeneratorException {

    Element root = new Element("serveraccessbeans");
    root.setAttribute("appname", Generator.getProjectPackageName());

    for (UMLModule module : UMLModelExt.getDefaultModel().getServerModules()) {
      Element moduleElement = new Element("module");
      moduleElement.setAttribute("name", module.getName());
      moduleElement.setAttribute("type", module.getStereotype());

      // A fresh collector for each module keeps each module's bean list to its own assigned
      // classes; a shared one would carry earlier modules' classes into later modules. Duplicates
      // within one module are dropped by the collector.
      GenerateServerModules modules = new GenerateServerModules(null);
      modules.collectDependenciesForOneModule(module);
      for (UMLClass oneClass : modules.getInterfacesVector()) {
        // The interface and remote names share this prefix and differ only in the intf or remote
        // segment placed before the class name.
        String classPackage = Generator.getProjectPackageName()
          + CodeWriterTools.getSubpackageName(oneClass, ".", true);
        Element bean = new Element("bean");
        bean.setAttribute("name", oneClass.getName());
        bean.setAttribute("interface",
          classPackage + ".intf." + oneClass.getName());
        bean.setAttribute("remote",
          classPackage + ".remote." + oneClass.getName());
        moduleElement.addContent(bean);
      }
      root.addContent(moduleElement);
    }

    // The root directory name always ends with a separator, so plain concatenation yields a path
    // inside it.
    String fileName = CodeWriter.getRootDirName() + kFileName;
    File xmlFile = new File(fileName);
    GenerateDatabaseXML.checkAndCreateDirectory(xmlFile);
    // The try-with-resources closes the stream even when output fails partway.
    try (FileOutputStream out = new FileOutputStream(xmlFile)) {
      new XMLOutputter(Format.getPrettyFormat()).output(new Document(root), out);
    } catch (IOException e) {
      MsgFactory.msg(40140).arg(fileName).report();
    }
  }
}
