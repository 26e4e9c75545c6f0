package norvora.util.tools.generator.code.server;

import norvora.util.tools.generator.Generator;
import norvora.util.tools.generator.code.CodeGenerator;
import norvora.util.tools.generator.code.CodeWriter;
import norvora.util.tools.generator.code.CodeWriterTools;
import norvora.util.tools.generator.code.Token;
import norvora.util.tools.generator.code.TokenTable;
import norvora.util.tools.generator.code.util.CodeConstants;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.UMLAssociation;
import norvora.util.tools.generator.model.UMLAssociationRole;
import norvora.util.tools.generator.model.UMLAttribute;
import norvora.util.tools.generator.model.UMLClass;
import norvora.util.tools.generator.model.UMLOperation;
import norvora.util.tools.generator.model.UMLParameter;
import norvora.util.tools.generator.model.ext.UMLDomainClass;
import norvora.util.tools.generator.model.ext.UMLInterfaceClass;
import norvora.util.tools.generator.model.ext.UMLModelConstants;
import norvora.util.tools.generator.model.ext.UMLModelExt;
import norvora.util.tools.generator.model.ext.UMLStructClass;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Generates the struct classes (mode 18): a class per struct in the package of
 * its qualified output name, with a public field per attribute (the Java
 * mapping of its domain), a field per aggregated struct (a list for a
 * multiple aggregation), a deep clone, and an assign method for each struct it
 * is assignable from (its conversion pairs). Mode 23 writes the web service
 * bean version of each struct that a web service uses: private fields with
 * getters and setters, aggregations as arrays, under the web services
 * directory.
 */
public final class GenerateStruct extends CodeGenerator {

  /** This template takes tokens DOTTEDNAME (the package) and COPYRIGHT. */
  private static final String kTemplateFileHeader =
    "package \u00a3DOTTEDNAME\u00a3;\n\n\u00a3COPYRIGHT\u00a3\n";

  /** Takes CPPCLASSCOMMENTS, DEPRECATED, ANNOTATION, CLASSNAME and IMPLEMENTS. */
  private static final String kTemplateBeginClass =
    "\u00a3CPPCLASSCOMMENTS\u00a3\u00a3DEPRECATED\u00a3\u00a3ANNOTATION\u00a3"
      + "@SuppressWarnings(\"all\")\n" + "public final class \u00a3CLASSNAME\u00a3 extends "
      + CodeConstants.kStructClass + "\n  implements "
      + CodeConstants.kDeepCloneableClass + "\u00a3IMPLEMENTS\u00a3 {\n";

  /** Begin of the bean class; takes CLASSNAME. */
  private static final String kTemplateBeginBean = "/**\n"
    + " * Web service bean of the struct \u00a3CLASSNAME\u00a3.\n" + " */\n"
    + "@SuppressWarnings(\"all\")\n"
    + "public class \u00a3CLASSNAME\u00a3 implements java.io.Serializable {\n";

  /** A field; takes CPPATTRIBUTECOMMENTS, FIELDTYPE, FIELDNAME and INITVALUE. */
  private static final String kTemplateField = "\n\u00a3CPPATTRIBUTECOMMENTS\u00a3"
    + "  public \u00a3FIELDTYPE\u00a3 \u00a3FIELDNAME\u00a3 = \u00a3INITVALUE\u00a3;";

  /** A multiple aggregation; takes FIELDTYPE and FIELDNAME. */
  private static final String kTemplateListField =
    "\n  public final java.util.List<\u00a3FIELDTYPE\u00a3> \u00a3FIELDNAME\u00a3 =\n"
      + "    new java.util.ArrayList<\u00a3FIELDTYPE\u00a3>();";

  /** The deep clone; takes CLASSNAME and ATTRIBUTES (the copy statements). */
  private static final String kTemplateDeepClone = "\n  /**\n"
    + "   * @return A copy of this struct and of the structs it aggregates.\n"
    + "   */\n" + "  public Object deepClone() {\n"
    + "    final \u00a3CLASSNAME\u00a3 result = new \u00a3CLASSNAME\u00a3();\n\n"
    + "\u00a3ATTRIBUTES\u00a3" + "    return result;\n" + "  }";

  /** Copy of an aggregated struct in the deep clone; takes FIELDTYPE and FIELDNAME. */
  private static final String kTemplateCloneStruct =
    "    result.\u00a3FIELDNAME\u00a3 = (\u00a3FIELDTYPE\u00a3) \u00a3FIELDNAME\u00a3.deepClone();\n";

  /** Copy of a multiple aggregation in the deep clone. */
  private static final String kTemplateCloneList =
    "    for (\u00a3FIELDTYPE\u00a3 element : \u00a3FIELDNAME\u00a3) {\n"
      + "      result.\u00a3FIELDNAME\u00a3.add((\u00a3FIELDTYPE\u00a3) element.deepClone());\n"
      + "    }\n";

  /** The assign method; takes SOURCESTRUCT and ATTRIBUTES. */
  private static final String kTemplateAssign = "\n  /**\n"
    + "   * Assigns the fields of the same name from a {@link \u00a3SOURCESTRUCT\u00a3}.\n"
    + "   *\n" + "   * @param source The struct to assign from.\n" + "   */\n"
    + "  public void assign(final \u00a3SOURCESTRUCT\u00a3 source) {\n"
    + "\u00a3ATTRIBUTES\u00a3" + "  }";

  /** A bean property; takes FIELDTYPE, FIELDNAME, INITVALUE, GETTERPREFIX and TYPENAME. */
  private static final String kTemplateBeanProperty = "\n"
    + "  private \u00a3FIELDTYPE\u00a3 \u00a3FIELDNAME\u00a3 = \u00a3INITVALUE\u00a3;\n\n"
    + "  public \u00a3FIELDTYPE\u00a3 \u00a3GETTERPREFIX\u00a3\u00a3TYPENAME\u00a3() {\n"
    + "    return \u00a3FIELDNAME\u00a3;\n" + "  }\n\n"
    + "  public void set\u00a3TYPENAME\u00a3(final \u00a3FIELDTYPE\u00a3 value) {\n"
    + "    \u00a3FIELDNAME\u00a3 = value;\n" + "  }";

  /** Token table for storing generator tokens. */
  private static final TokenTable kTokens = TokenTable.getInstance();

  /**
   * Constructor.
   *
   * @param output
   *          Output code writer.
   */
  private GenerateStruct(final CodeWriter output) {

    super(output);
  }

  /**
   * Generates the class of every struct.
   *
   * @throws GeneratorException
   *           Thrown if generator fails.
   */
  public static void generateAllFiles() throws GeneratorException {

    List<UMLStructClass> structs = new ArrayList<UMLStructClass>();

    for (Object candidate : UMLModelExt.getDefaultModel().getAllClassesArrayList()) {
      if (candidate instanceof UMLStructClass) {
        structs.add((UMLStructClass) candidate);
      }
    }
    // The structs are sorted, so the files and the conversion pairs are processed in a fixed
    // order.
    Collections.sort(structs);
    // Each end of an assignable association is assignable from the other end.
    for (UMLStructClass struct : structs) {
      // A pair is added with the other end as source and this struct as target. Because both ends
      // are visited, each end becomes assignable from the other.
      for (UMLAssociation association : struct.getAssociations()) {
        UMLClass other = association.getOtherRole(struct).getRoleClass();

        // The stereotype must not be null, or equals throws. Associations to non-struct classes
        // make no pair.
        if (association.getStereotype().equals(UMLModelConstants.kAssignableStereotype)
          && other instanceof UMLStructClass) {
          struct.addConversionPair(new ConversionPair((UMLStructClass) other, struct));
        }
      }
    }
    // All pairs are added before the first file is written, so no struct's assign methods depend
    // on the order of this loop.
    for (UMLStructClass struct : structs) {
      // For example, with project package app, the struct app.model.Address is written to
      // "/model/Address.java".
      CodeWriter output = CodeWriter.newCodeWriter(File.separator
        + getRelativeName(struct).replace('.', File.separatorChar) + ".java",
        struct.getComponent());

      new GenerateStruct(output).generate(struct, false);
      output.doClose();
    }
  }

  /**
   * Generates the web service bean of every struct that an operation of a web
   * service takes or returns, and of the structs these aggregate.
   *
   * @throws GeneratorException
   *           Thrown if generator fails.
   */
  public static void generateAllStructBeanFiles() throws GeneratorException {

    // The web services are known once the business objects are collected.
    GenerateRemoteClass.collectUserDrivenBusinessObjects();
    // A list keeps the order in which structs are first found. addStruct does its own check for
    // duplicates.
    List<UMLStructClass> structs = new ArrayList<UMLStructClass>();

    for (UMLClass webService : GenerateRemoteClass.getWebserviceObjects()) {
      for (UMLOperation operation : ((UMLInterfaceClass) webService)
        .getOwnAndInheritedOperationsDistinct()) {
        // The return type and every parameter type are offered. addStruct ignores null and any
        // type that is not a struct.
        addStruct(structs, operation.getTypeClass());
        for (UMLParameter parameter : operation.getParameters()) {
          addStruct(structs, parameter.getParameterTypeClass());
        }
      }
    }
    for (UMLStructClass struct : structs) {
      // Beans go through the web services writer, so they land under the web services directory
      // rather than a component.
      CodeWriter output = WebServicesCodeGenerator.getCodeWriter(
        getRelativeName(struct).replace('.', File.separatorChar) + ".java");

      new GenerateStruct(output).generate(struct, true);
      output.doClose();
    }
  }

  /**
   * Adds a struct and the structs it aggregates to the list, once each.
   *
   * @param structs
   *          The list.
   * @param candidate
   *          A type class, which is added if it is a struct.
   */
  private static void addStruct(final List<UMLStructClass> structs,
    final UMLClass candidate) {

    // The contains check also ends the recursion on cyclic aggregations, because a struct already
    // listed is not visited again.
    if (candidate instanceof UMLStructClass && !structs.contains(candidate)) {
      structs.add((UMLStructClass) candidate);
      for (UMLAssociation association : candidate.getAggregateAssociations()) {
        addStruct(structs, association.getOtherRole(candidate).getRoleClass());
      }
    }
  }

  /**
   * @param struct
   *          A struct.
   *
   * @return The qualified output name without the project package.
   */
  private static String getRelativeName(final UMLStructClass struct) {

    // This strips the project package and its dot, e.g. project package app and app.model.Address
    // give model.Address. The name must start with the project package, or substring may throw.
    return struct.getQualifiedNameForOutput().substring(
      Generator.getProjectPackageName().length() + 1);
  }

  /**
   * Writes the class or bean of one struct.
   *
   * @param struct
   *          The struct.
   * @param bean
   *          true for the web service bean.
   *
   * @throws GeneratorException
   *           Thrown if generator fails.
   */
  private void generate(final UMLStructClass struct, final boolean bean)
    throws GeneratorException {

    try {
      String qualifiedName = struct.getQualifiedNameForOutput();

      // The package is the qualified name up to its last dot, e.g. app.model for
      // app.model.Address.
      kTokens.putToken(Token.kDottedName,
        CodeWriterTools.truncateAtLastString(qualifiedName, "."));
      getOutput().print(kTemplateFileHeader);
      GenerateBizInterface.setClassTokens(struct);

      List<UMLStructClass> sources = getAssignSources(struct);

      // Only a struct with assign sources implements the assignable interface. The bean template
      // has no IMPLEMENTS token.
      kTokens.putToken(Token.kImplements, sources.isEmpty() ? ""
        : ",\n    " + CodeConstants.kAssignableClass);
      getOutput().print(bean ? kTemplateBeginBean : kTemplateBeginClass);

      StringBuffer cloneStatements = new StringBuffer();

      for (UMLAttribute attribute : struct.getAttributes()) {
        UMLDomainClass domain = attribute.getTypeClass();

        kTokens.putToken(Token.kCPPAttributeComments,
          CodeWriterTools.formatComments(2, attribute.getDocumentation()));
        kTokens.putToken(Token.kInitValue, domain.getJavaInitialValue());
        // A boolean bean getter uses the is prefix, following JavaBeans. A plain struct field has
        // no getter, so there the prefix goes unused.
        printField(domain.getJavaMapping(), attribute.getName(), bean,
          bean && domain.getJavaMapping().equals("boolean") ? "is" : "get");
        // This must follow printField, which sets FIELDNAME. Attributes are copied directly; only
        // aggregated structs are deep cloned.
        cloneStatements.append(kTokens.replaceToken(
          "    result.\u00a3FIELDNAME\u00a3 = \u00a3FIELDNAME\u00a3;\n"));
      }

      for (UMLAssociation association : struct.getAggregateAssociations()) {
        UMLAssociationRole part = association.getOtherRole(struct);
        // The cast requires every aggregated part to be a struct; any other class throws
        // ClassCastException.
        String partType = ((UMLStructClass) part.getRoleClass())
          .getQualifiedNameForOutput();

        // This is cleared so the last attribute's comment does not carry over to a part field.
        kTokens.putToken(Token.kCPPAttributeComments, "");
        if (part.isSingularCardinality()) {
          kTokens.putToken(Token.kInitValue, "new " + partType + "()");
          printField(partType, part.getName(), bean, "get");
          cloneStatements.append(kTokens.replaceToken(kTemplateCloneStruct));
        } else if (bean) {
          kTokens.putToken(Token.kInitValue, "new " + partType + "[0]");
          printField(partType + "[]", part.getName(), bean, "get");
        } else {
          // The list field is final and starts empty. The clone adds a deep copy of each element
          // to the new list.
          kTokens.putToken(Token.kFieldType, partType);
          kTokens.putToken(Token.kFieldName, part.getName());
          getOutput().println(kTemplateListField);
          cloneStatements.append(kTokens.replaceToken(kTemplateCloneList));
        }
      }

      // Beans get neither a deep clone nor assign methods.
      if (!bean) {
        kTokens.putToken(Token.kAttributes, cloneStatements.toString());
        getOutput().println(kTemplateDeepClone);
        for (UMLStructClass source : sources) {
          generateAssign(struct, source);
        }
      }
      getOutput().println("}");

    } catch (Exception e) {
      e.printStackTrace();
      MsgFactory.msg(40260).arg(struct).report();
    }
  }

  /**
   * Prints a field, or a bean property.
   *
   * @param type
   *          The Java type.
   * @param name
   *          The field name.
   * @param bean
   *          true for a bean property.
   * @param getterPrefix
   *          The prefix of the getter of a bean property.
   */
  private void printField(final String type, final String name,
    final boolean bean, final String getterPrefix) {

    kTokens.putToken(Token.kFieldType, type);
    kTokens.putToken(Token.kFieldName, name);
    kTokens.putToken(Token.kGetterPrefix, getterPrefix);
    // The first letter is upper-cased for the accessors, e.g. name gives getName and setName. An
    // empty name makes charAt throw.
    kTokens.putToken(Token.kTypeName,
      Character.toUpperCase(name.charAt(0)) + name.substring(1));
    getOutput().println(bean ? kTemplateBeanProperty : kTemplateField);
  }

  /**
   * @param struct
   *          A struct.
   *
   * @return The structs that the struct's conversion pairs make it
   *         assignable from (the sources of the pairs it is the target of).
   */
  private static List<UMLStructClass> getAssignSources(final UMLStructClass struct) {

    List<UMLStructClass> result = new ArrayList<UMLStructClass>();

    // Only pairs that target this struct count, and each source is listed once.
    for (ConversionPair pair : struct.getConversionPairsMap().values()) {
      if (pair.getTarget() == struct && pair.getSource() instanceof UMLStructClass
        && !result.contains(pair.getSource())) {
        result.add((UMLStructClass) pair.getSource());
      }
    }
    // Sorting makes the assign methods appear in a fixed order.
    Collections.sort(result);
    return result;
  }

  /**
   * Writes the method that assigns the attributes of the same name and type
   * from another struct.
   *
   * @param struct
   *          The struct.
   * @param source
   *          The struct to assign from.
   */
  private void generateAssign(final UMLStructClass struct,
    final UMLStructClass source) {

    StringBuffer statements = new StringBuffer();

    for (UMLAttribute attribute : struct.getAttributes()) {
      UMLAttribute sourceAttribute = source.getAttributeByName(attribute.getName());

      // Only attributes with the same name and the same Java type are copied; the others keep
      // their values. A source with no match still gets an empty assign method.
      if (sourceAttribute != null && sourceAttribute.getTypeClass()
        .getJavaMapping().equals(attribute.getTypeClass().getJavaMapping())) {
        statements.append("    " + attribute.getName() + " = source."
          + attribute.getName() + ";\n");
      }
    }
    kTokens.putToken(Token.kSourceStruct, source.getQualifiedNameForOutput());
    kTokens.putToken(Token.kAttributes, statements.toString());
    getOutput().println(kTemplateAssign);
  }
}
