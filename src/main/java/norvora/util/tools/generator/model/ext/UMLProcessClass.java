/*
 * Represents process classes and holds the option parsing shared by interface classes.
 * setOneOption first offers each option to the static setInterfaceOption, which knows nine names,
 * writes the parsed value onto the given UMLInterfaceClass through its setters and reports whether
 * it matched. Names it does not match go to the superclass handler. The helper is package-visible,
 * so other interface classes in the package, such as UMLEntityClass, can route their options
 * through it before their own fallback.
 */
package norvora.util.tools.generator.model.ext;

import norvora.util.tools.generator.message.GeneratorException;

/**
 * Class stereotyped &lt;&lt;process&gt;&gt;: a business process whose public
 * operations are offered to clients.
 */
public class UMLProcessClass extends UMLInterfaceClass {

  public UMLProcessClass(String name, String stereotype, String documentation,
      boolean isGenerated, String qualifiedName, String component,
      String annotation) throws GeneratorException {
    super(name, stereotype, documentation, isGenerated, qualifiedName,
      component, annotation);
  }

  /**
   * Deprecation is allowed on a process class, so no warning is emitted.
   */
  @Override
  protected void warnInvalidDeprecation(String documentation)
      throws GeneratorException {
  }

  @Override
  public void setOneOption(String optionName, String optionValue)
      throws GeneratorException {
    // Interface options take precedence: a name matched by setInterfaceOption never reaches
    // UMLInterfaceClass.setOneOption.
    if (!setInterfaceOption(this, optionName, optionValue)) {
      super.setOneOption(optionName, optionValue);
    }
  }

  /**
   * Sets one of the options common to the interface classes.
   *
   * @return false if the option is not one of them
   */
  static boolean setInterfaceOption(UMLInterfaceClass target,
      String optionName, String optionValue) throws GeneratorException {
    // Boolean options are parsed by optionToBoolean with a null first argument, while the string
    // options (provider name, handlers, schema) are stored with surrounding whitespace trimmed, so
    // " handlerA " becomes "handlerA".
    if (optionName.equals("abstract")) {
      target.setOptionAbstract(optionToBoolean(null, target, optionName, optionValue));
    } else if (optionName.equals("replace_superclass")) {
      target.setOptionReplaceSuperclass(optionToBoolean(null, target,
        optionName, optionValue));
    } else if (optionName.equals("providername")) {
      target.setOptionWebServiceProvider(optionValue.trim());
    } else if (optionName.equals("requesthandlers")) {
      target.setOptionWebServiceRequestHandlers(optionValue.trim());
    } else if (optionName.equals("responsehandlers")) {
      target.setOptionWebServiceResponseHandlers(optionValue.trim());
    } else if (optionName.equals("document_type")) {
      target.setOptionDocumentType(optionToBoolean(null, target, optionName,
        optionValue));
    } else if (optionName.equals("xml_document")) {
      target.setOptionXMLDocument(optionToBoolean(null, target, optionName,
        optionValue));
    } else if (optionName.equals("xml_schema")) {
      target.setOptionXMLSchema(optionValue.trim());
    } else if (optionName.equals("validate_request")) {
      target.setOptionValidateRequest(optionToBoolean(null, target,
        optionName, optionValue));
    } else {
      // On an unknown name, target is left unchanged, so the caller can apply its own fallback.
      return false;
    }
    return true;
  }
}
