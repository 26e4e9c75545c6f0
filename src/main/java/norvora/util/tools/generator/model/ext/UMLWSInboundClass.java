package norvora.util.tools.generator.model.ext;

import norvora.util.tools.generator.message.GeneratorException;

/**
 * Class representing web service inbound classes. Only the options listed in
 * setOneOption are handled; all others are ignored.
 */
public final class UMLWSInboundClass extends UMLProcessClass {
 
  /** WebService binding style */
  private String  optionWSBindingStyle;
  
  /** Flag which indicates whether we should generate a facade bean */
  private boolean optionGenerateFacadeBean = true;
  
  /*-------------------------------------------------------------------------*/

  /**
   * Construct an UMLWSInboundClass instance
   *
   * @param stereotype_
   *            The stereotype of this instance
   *
   * @throws GeneratorException
   *             Thrown by the superclass constructor.
   */
  public UMLWSInboundClass(String name_, String stereotype_,
    String documentation_, boolean setTagValues_, String qualifiedName_,
    String componentName_, String annotation_)
    throws GeneratorException {

    super(name_, stereotype_, documentation_, setTagValues_, qualifiedName_,
        componentName_, annotation_);
  }

  /*-------------------------------------------------------------------------*/

  @Override
  public void setOneOption(String optionName_, String optionValue_)
      throws GeneratorException {

    // These two flags are parsed locally, so only "yes" or "true" in any case, trimmed, count as
    // true.
    if (optionName_.equals("xml_document")) {
      setOptionXMLDocument(getBooleanFromOption(optionValue_));
    } else if (optionName_.equals("ws_binding_style")) {
      this.optionWSBindingStyle = optionValue_;
    } else if (optionName_.equals("replace_superclass")) {
      // These two use the shared superclass conversion instead.
      setOptionReplaceSuperclass(
          optionToBoolean(null, this, optionName_, optionValue_));
    } else if (optionName_.equals("abstract")) {
      setOptionAbstract(
          optionToBoolean(null, this, optionName_, optionValue_));
    } else if (optionName_.equals("generate_facade_bean")) {
      // Any unrecognised option falls through every branch and is ignored without reaching the
      // superclass.
      this.optionGenerateFacadeBean = getBooleanFromOption(optionValue_);
    }
  }  

  private boolean getBooleanFromOption(String value_) {
    // A null value yields false rather than throwing.
    if (value_ == null) {
      return false;
    } else {
      return (value_.trim().equalsIgnoreCase("yes"))
          || (value_.trim().equalsIgnoreCase("true"));
    }
  }
  
  /*-------------------------------------------------------------------------*/
    
  /**
   * Accessor method for this instance's "Generate Facade Bean" property.
   * Defaults to yes.
   * 
   * @return this.optionGenerateFacadeBean
   */
  @Override
  public boolean getOptionGenerateFacadeBean() {
    // True unless a "generate_facade_bean" option turns it off.
    return this.optionGenerateFacadeBean;
  }  
  
  /*-------------------------------------------------------------------------*/
  
  /**
   * @return this.optionWSBindingStyle
   */
  public String getOptionWSBindingStyle() {
    // Null until a "ws_binding_style" option is set.
    return optionWSBindingStyle;
  }

}
