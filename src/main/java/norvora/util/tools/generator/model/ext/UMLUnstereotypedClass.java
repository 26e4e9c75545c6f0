package norvora.util.tools.generator.model.ext;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.UMLClass;

/**
 * Class without a stereotype.
 */
public class UMLUnstereotypedClass extends UMLClass {

  /**
   * Construct an UMLUnstereotypedClass instance.
   *
   * @param name_ The name of this UMLUnstereotypedClass.
   * @param documentation_ The documentation for this class.
   * @param qualifiedName_ Qualified name of this class.
   * @param componentName_ The component to which this UMLUnstereotypedClass
   * belongs.
   * @param annotation_ The generator annotation text of this class.
   *
   * @throws GeneratorException Thrown by the superclass constructor.
   */
  public UMLUnstereotypedClass(final String name_,
      final String documentation_, final String qualifiedName_,
      final String componentName_, final String annotation_)
          throws GeneratorException {

    // Always passes an empty stereotype and false for the tag value flag.
    super(name_, "", documentation_, false, qualifiedName_,
        componentName_, annotation_);

  }

  /**
   * Silently drops the listed options, which are not meant for an unstereotyped class; only
   * "display_name" is matched regardless of case.
   */
  @Override
  public void setOneOption(final String optionName_, final String optionValue_)
      throws GeneratorException {

    // Ignore certain options for this class
    if ("allow_optimistic_locking".equals(optionName_) ||
        "last_updated_field".equals(optionName_) ||
        "replace_superclass".equals(optionName_) ||
        "abstract".equals(optionName_) ||
        "validation_exit_point".equals(optionName_) ||
        "audit_fields".equals(optionName_) ||
        "no_sql".equals(optionName_) ||
        "xml_schema".equals(optionName_) ||
        "validate_request".equals(optionName_) ||
        "display_name".equalsIgnoreCase(optionName_) ||
        "requesthandlers".equals(optionName_) ||
        "responsehandlers".equals(optionName_) ||
        "document_type".equals(optionName_) ||
        "xml_document".equals(optionName_) ||
        "providername".equals(optionName_)) {

      return;
    }

    // Any option not in the list is handled as for any other class.
    super.setOneOption(optionName_, optionValue_);

  }

}
