package norvora.util.tools.generator.code.server;

import norvora.util.tools.generator.code.CodeWriter;
import norvora.util.tools.generator.code.Token;
import norvora.util.tools.generator.code.TokenTable;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.UMLOperation;
import norvora.util.tools.generator.model.ext.UMLWebServiceConnectorClass;

/**
 * Generates the base classes (package <code>base</code>) of class hierarchy
 * 3. They are those of {@link GenerateProtectInterface}, except that the base
 * class of an entity holds its data access code itself. The factories of
 * entities without handcrafted operations and of web service connectors
 * extend the base class directly, so the base class of a web service
 * connector calls the web service for each public operation.
 */
public final class GenerateProtectClass {

  /**
   * The call of one web service operation through the Axis client; takes
   * CPPATTRIBUTECOMMENTS, DEPRECATED, RETURNTYPE, OPNAME, ARGLIST, WSSERVICENAME,
   * WSPORTNAME, RETN and ARGNAMELIST.
   */
  private static final String kTemplateConnectorMethod =
    "\n\u00a3CPPATTRIBUTECOMMENTS\u00a3\u00a3DEPRECATED\u00a3"
      + "  public \u00a3RETURNTYPE\u00a3 \u00a3OPNAME\u00a3(\u00a3ARGLIST\u00a3)"
      + GenerateBizInterface.kThrows + " {\n\n"
      + "    try {\n"
      + "      final org.apache.axis.client.Call call = (org.apache.axis.client.Call)\n"
      + "        new org.apache.axis.client.Service().createCall();\n\n"
      + "      call.setTargetEndpointAddress(\"\u00a3WSSERVICENAME\u00a3\");\n"
      + "      call.setPortName(new javax.xml.namespace.QName(\"\u00a3WSPORTNAME\u00a3\"));\n"
      + "      call.setOperationName(\"\u00a3OPNAME\u00a3\");\n"
      + "      \u00a3RETN\u00a3call.invoke(new Object[] {\u00a3ARGNAMELIST\u00a3});\n"
      + "    } catch (javax.xml.rpc.ServiceException e) {\n"
      + "      throw new norvora.util.exception.AppRuntimeException(e);\n"
      + "    } catch (java.rmi.RemoteException e) {\n"
      + "      throw new norvora.util.exception.AppRuntimeException(e);\n"
      + "    }\n" + "  }";

  /**
   * Private constructor: the class has static members only.
   */
  private GenerateProtectClass() {
  }

  /**
   * Generates the hierarchy-3 base classes of all processes, entities and web
   * service connectors.
   *
   * @throws GeneratorException
   *           Thrown if generator fails.
   */
  public static void generateAllFiles() throws GeneratorException {

    // Passing true writes each entity's data access code into its base class instead of extending
    // the data access class.
    GenerateProtectInterface.generateBaseClasses(true);
  }

  /**
   * Writes a method for each public operation of a web service connector that
   * calls the operation of the web service at the connector service address
   * (option connector_service) and port (option port_name).
   *
   * @param output
   *          The code writer.
   * @param connector
   *          The web service connector class.
   */
  static void generateConnectorMethods(final CodeWriter output,
    final UMLWebServiceConnectorClass connector) {

    TokenTable tokens = TokenTable.getInstance();

    // The address and port are set once per connector, before the loop, because every operation of
    // the connector calls the same endpoint.
    tokens.putToken(Token.kWsServiceName, connector.getOptionConnectorService());
    tokens.putToken(Token.kWsPortName, connector.getOptionWebServicePortName());

    for (UMLOperation operation : connector.getDeclaredOperations()) {
      // Only public operations become web service calls. Other operations get no method here.
      if (operation.isPublic()) {
        // This must run before the println below, which fills the template from the current token
        // table.
        GenerateBizInterface.setOperationTokens(operation);
        // invoke returns Object, so a non-void operation casts the result to its return type, e.g.
        // return type T gives "return (T) ". A void operation discards the result.
        tokens.putToken(Token.kReturn, operation.isVoid() ? ""
          : "return (" + GenerateBizInterface.getReturnType(operation) + ") ");
        output.println(kTemplateConnectorMethod);
      }
    }
  }
}
