package norvora.util.tools.generator.model.ext;

import norvora.util.tools.generator.message.GeneratorException;

/**
 * Web service connector class, holding the "connector_service" and
 * "port_name" options.
 */
public class UMLWebServiceConnectorClass extends UMLInterfaceClass {

  /** "connector_service" option. */
  private String optionConnectorService = "";

  /** port name option */
  private String optionWebServicePortName = "";

  /*-------------------------------------------------------------------------*/

  /**
   * Construct a UMLWebServiceConnectorClass instance.
   *
   * @param name_
   * @param stereotype_
   * @param documentation_
   * @param doFullDocumentation_
   * @param qualifiedName_
   * @param componentName_
   * @param annotation_
   * @throws GeneratorException
   */
  public UMLWebServiceConnectorClass(String name_, String stereotype_,
      String documentation_, boolean doFullDocumentation_,
      String qualifiedName_, String componentName_, String annotation_)
          throws GeneratorException {

    super(name_, stereotype_, documentation_, doFullDocumentation_,
        qualifiedName_, componentName_, annotation_);
  }

  /**
   * @see norvora.util.tools.generator.model.UMLClass#setOneOption
   */
  @Override
  public void setOneOption(String optionName_, String optionValue_)
      throws GeneratorException {

    if (optionName_.equals("connector_service")) {
      // The value is trimmed before it is stored; a null value would throw here.
      setOptionConnectorService(optionValue_.trim());
    } else if (optionName_.equals("port_name")) {
      setOptionWebServicePortName(optionValue_.trim());
    } else {
      // Any other option is handled as for an interface class.
      super.setOneOption(optionName_, optionValue_);
    }
  }

  /**
   * @return The connector service to be used by this Web Service Connector class
   */
  public String getOptionConnectorService() {
    return optionConnectorService;
  }

  /**
   * @param connectorService_
   *          The connector service to be used by this Web Service Connector
   *          class
   */
  public void setOptionConnectorService(String connectorService_) {
    this.optionConnectorService = connectorService_;
  }

  /**
   * Getter method for "port_name" option.
   *
   * @return optionWebServicePortName
   */
  public String getOptionWebServicePortName() {
    return optionWebServicePortName;
  }

  /**
   * Setter method for "port_name" option.
   *
   * @param newValue_
   *          - new value for optionWebServicePortName.
   */
  public void setOptionWebServicePortName(String newValue_) {
    this.optionWebServicePortName = newValue_;
  }

}
