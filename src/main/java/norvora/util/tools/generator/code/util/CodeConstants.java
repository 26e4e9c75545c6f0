package norvora.util.tools.generator.code.util;

/**
 * Fully-qualified names of the classes we generate code for.
 */
public interface CodeConstants {

  /** Name of DataAccess base class */
  final static String kDataAccessClass = "norvora.util.dataaccess.DataAccess";

  /** Name of the prepared statement logger class */
  public final static String kDatabaseCallPreparedStatementDetailsClass =
    "norvora.util.dataaccess.PreparedStatementStatementLogger";

  /** Name of DatabaseCall class */
  public final static String kDatabaseCallClass =
    "norvora.util.dataaccess.DatabaseCall";

  /** Name of DataAccessFactory base class */
  final static String kDataAccessFactoryClass =
    "norvora.util.dataaccess.DataAccessFactory";

  /** Name of DatabaseMetaData base class */
  final static String kDatabaseMetaDataClass =
    "norvora.util.dataaccess.DatabaseMetaData";

  /** Resource manager class */
  final static String kResourcesClass = "norvora.util.transaction.Resources";

  /** Environment constants class */
  final static String kEnvironmentConstants =
    "norvora.util.resources.EnvironmentConstants";

  /** Date class name */
  final static String kDateClass = "norvora.util.type.Date";

  /** Money class name */
  final static String kMoneyClass = "norvora.util.type.Money";

  /** DateTime class name */
  final static String kDateTimeClass = "norvora.util.type.DateTime";

  /** Name of the BizMethod class */
  final static String kBizMethodClass = "norvora.util.internal.BizMethod";

  /** Name of the ServerApplication class */
  final static String kServerApplicationClass =
    "norvora.util.internal.ServerApplication";

  /** Trace class name */
  final static String kTraceClass = "norvora.util.resources.Trace";

  /** Batch operation class name */
  final static String kBatchOperationClass =
    "norvora.util.dataaccess.BatchOperation";

  /** Run-time exception class name. */
  final static String kAppRuntimeExceptionClass =
    "norvora.util.exception.AppRuntimeException";

  /** Application exception class name. */
  final static String kAppExceptionClass =
    "norvora.util.exception.AppException";

  /** Informational exception class name. */
  final static String kInformationalExceptionClass =
    "norvora.util.exception.InformationalException";

  /** DatabaseException class name. */
  final static String kDatabaseExceptionClass =
    "norvora.util.exception.DatabaseException";

  /** Configuration class name */
  final static String kConfigurationClass =
    "norvora.util.resources.Configuration";

  /** Infrastructure messages class */
  final static String kINFRASTRUCTUREClass =
    "norvora.util.message.INFRASTRUCTURE";

  /** Metadata for field */
  final static String kMQFieldMetadataClass =
    "norvora.util.connectors.mqseries.MQFieldMetadata";

  /** MQSeries queue manager which allows sending messages */
  final static String kMQQueueManagerClass =
    "norvora.util.connectors.mqseries.MQQueueManager";

  /** Converts between Java and MQSeries message structures. */
  final static String kMQStructMapperClass =
    "norvora.util.connectors.mqseries.MQStructMapper";

  /** Wrapper for all core service methods */
  final static String kNorvoraFacadeClass =
    "norvora.util.internal.NorvoraFacade";

  /** Remote implementation of an unknown type */
  final static String kSvrRemoteExceptionClass =
    "norvora.util.exception.SvrRemoteException";

  /** Information about one method */
  final static String kMethodInfoClass =
    "norvora.util.internal.MethodInfo";

  /** unimplemented RuntimeException class name */
  final static String kUnimplementedExceptionClass =
    "norvora.util.exception.UnimplementedException";

  /** Provides common type converters for web service operations. */
  final static String kWebServicesConverterClass =
    "norvora.util.resources.WebServicesConverter";

  /** Interface implemented by all classes that can provide deep clones */
  final static String kDeepCloneableClass =
    "norvora.util.type.DeepCloneable";

  /** Root of struct class hierarchy */
  final static String kStructClass = "norvora.util.type.struct.Struct";

  /** assignable struct class name */
  final static String kAssignableClass =
    "norvora.util.type.struct.Assignable";

  /**
   * Interface which represents associations between domain objects.
   */
  final static String kAssociationClass =
    "norvora.util.type.struct.Association";

  /** Key class base class */
  final static String kKeyClass = "norvora.util.type.struct.Key";

  /** value list class name */
  final static String kValueListClass = "norvora.util.type.ValueList";

  /** Name of the ReadmultiOperation class */
  final static String kReadmultiOperationClass =
    "norvora.util.dataaccess.ReadmultiOperation";

  /** Name of StandardReadmultiOperation class */
  final static String kStandardReadmultiOperationClass =
    "norvora.util.dataaccess.StandardReadmultiOperation";

  /** The Rules Context */
  final static String kLoaderClass = "norvora.util.rules.Loader";

  /** The Rules Parameters */
  final static String kRulesParametersClass =
    "norvora.util.rules.RulesParameters";

  /** Base class for all Rules data structures. */
  final static String kItemBaseClass = "norvora.util.rules.ItemBase";

  /** Base class of all fully populated rules readmulti groups. */
  final static String kItemGroupClass = "norvora.util.rules.ItemGroup";

  /** Base class of all rules readmulti groups that contain lists. */
  final static String kItemListGroupClass =
    "norvora.util.rules.ItemListGroup";

  /** SL Details class containing the list of ItemListGroup objects. */
  final static String kItemListGroupDtlsClass =
    "norvora.util.rules.ItemListGroupDtls";

  // ___________________________________________________________________________
  // Axis runtime classes ___________________________________________________________________________

  /** Axis org.apache.axis.handlers.http.URLMapper class */
  final static String kURLMapperClass =
    "org.apache.axis.handlers.http.URLMapper";

  /** Axis org.apache.axis.transport.local.LocalResponder class */
  final static String kLocalResponderClass =
    "org.apache.axis.transport.local.LocalResponder";

  /** Axis org.apache.axis.handlers.SimpleAuthenticationHandler class */
  final static String kSimpleAuthenticationHandlerClass =
    "org.apache.axis.handlers.SimpleAuthenticationHandler";

  /** Axis org.apache.axis.handlers.http.HTTPAuthHandler class */
  final static String kHTTPAuthHandlerClass =
    "org.apache.axis.handlers.http.HTTPAuthHandler";

  /** Axis org.apache.axis.deployment.wsdd.Provider class */
  final static String kProviderClass =
    "org.apache.axis.deployment.wsdd.Provider";

  /** Axis norvora.util.connectors.webservice.NorvoraEJBMethodProviderFactory class */
  final static String kNorvoraEJBMethodProviderFactoryClass =
    "norvora.util.connectors.webservice.NorvoraEJBMethodProviderFactory";

  /** Axis norvora.util.connectors.webservice.
        NorvoraMsgStyleEJBMethodProviderFactory class */
  final static String kNorvoraMsgStyleEJBMethodProviderFactoryClass =
    "norvora.util.connectors.webservice.NorvoraMsgStyleEJBMethodProviderFactory";

  /** Axis norvora.util.connectors.webservice.NorvoraWorkflowMsgProviderFactory class */
  final static String kNorvoraWorkflowMsgProviderFactoryClass =
    "norvora.util.connectors.webservice.NorvoraWorkflowMsgProviderFactory";

  /** Axis org.apache.axis.EngineConfiguration class */
  final static String kEngineConfigurationClass =
    "org.apache.axis.EngineConfiguration";

  /** Axis org.apache.axis.Handler class */
  final static String kHandlerClass = "org.apache.axis.Handler";

  /** Axis org.apache.axis.deployment.wsdd.WSDDService class */
  final static String kWSDDServiceClass =
    "org.apache.axis.deployment.wsdd.WSDDService";

  /** Axis org.apache.axis.deployment.wsdd.providers.WSDDJavaEJBProvider class */
  final static String kWSDDJavaEJBProviderClass =
    "org.apache.axis.deployment.wsdd.providers.WSDDJavaEJBProvider";
}
