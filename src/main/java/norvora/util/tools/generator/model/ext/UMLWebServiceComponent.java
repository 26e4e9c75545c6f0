package norvora.util.tools.generator.model.ext;

import norvora.util.tools.generator.Phase4ModelGen;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;

/**
 * Server component representing a Web Service component.
 */
public class UMLWebServiceComponent extends UMLServerComponent {

  /**
   * ctor
   *
   * @param name_
   * @param stereotype_
   * @param documentation_
   * @param annotation_
   */
  public UMLWebServiceComponent(String name_, String stereotype_,
      String documentation_, String annotation_) {

    super(name_, stereotype_, documentation_, annotation_);

  }

  @Override
  public void setOneOption(String optionName_, String optionValue_)
  throws GeneratorException {

    // The "invocation_scope" option is not passed on to the superclass, so it never takes effect
    // here.
    if (optionName_.equals("invocation_scope")) {
      // only run strict validations if the flag was switched on
      // during generation
      if (Phase4ModelGen.getEnableStrictValidations()) {
        // The message is only reported when strict validations are enabled; otherwise the option
        // is dropped without notice.
        MsgFactory.msg(20100)
        .arg(optionName_).arg(optionValue_).arg(getName()).report();
      }
    } else {
      super.setOneOption(optionName_, optionValue_);
    }
  }

}
