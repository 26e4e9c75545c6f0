package norvora.util.test;

import norvora.util.invoke.Method;
import norvora.util.invoke.RMIMethodHome;
import norvora.util.resources.Configuration;
import norvora.util.resources.StringUtil;
import norvora.util.resources.Trace;
import norvora.util.security.Authentication;

import java.io.File;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import junit.framework.TestResult;

public abstract class EJBUnitTest extends UnitTest {

  private String serverName;

  private final String serverPort;
  
  private final String vendor = Configuration.getProperty("norvora.sdejtest.vendor");

  private InitialContext initialContext;

  /**
   * Host and port come from the AppServer section of the configuration; an empty host falls back
   * to localhost, but the port is kept as read.
   */
  public EJBUnitTest(String arguments) throws RuntimeException{
    super(arguments);
    this.serverPort = Configuration.getProperty(
      "norvora.server.port", "AppServer");
    this.serverName = Configuration.getProperty(
      "norvora.server.host", "AppServer");
    if(StringUtil.isNullOrEmpty(serverName)){
      this.serverName = "localhost";
    }
  }

  /**
   * Without a vendor the parent's file mapping is used. With a vendor, every test shares one setup
   * file, while the expected file is chosen per test name.
   */
  protected void mapFiles() {
    if (StringUtil.isNullOrEmpty(vendor)) {
      super.mapFiles();
      return;
    }

    setInputFileName(getDBUnitDataSetsDirectory() + "EJBUnitTest" + File.separator + "run" + "_setup.xml");

    setExpectedFileName(getDBUnitDataSetsDirectory() + "EJBUnitTest" + File.separator + this.getName() + "_expected.xml");
  }
  
  /**
   * {@inheritDoc}
   */
  protected void setUp() throws Exception{
    // Vendor selects the JNDI set-up: BEA for WebLogic, IBM for WebSphere, anything else
    // (including unset) for the CORBA name service.
    if ("BEA".equalsIgnoreCase(this.vendor)) {
      setUpWLSInitialContext();
    } else if ("IBM".equalsIgnoreCase(this.vendor)) {
      setUpWASInitialContext();
    } else {
      setUpInitialContext();
    }
  }

  /**
   * {@inheritDoc}
   */
  public void run(TestResult result)throws RuntimeException{
    // startTest runs before the JUnit lifecycle, so it comes ahead of setUp.
    startTest();
    super.run(result);
  }

  /**
   * {@inheritDoc}
   */
  protected void tearDown() throws Exception{
    // Compares database contents with the expected data set; no rollback or clean-up happens here.
    checkExpectedData();
  }

  /**
   * When running on WebSphere, need to use a special factory class
   * when creating the initialContext.
   */
  private void setUpWASInitialContext(){
    Hashtable<String, String> environment = new Hashtable<String, String>();
    environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.ibm.websphere.naming.WsnInitialContextFactory");
    environment.put(Context.PROVIDER_URL, "iiop://"+serverName+":"+serverPort);
    try {
      // A failure is only logged, leaving initialContext null, so later lookups throw
      // NullPointerException.
      initialContext = new InitialContext(environment);
    } catch (Exception e) {
      Trace.kTopLevelLogger.error(e.getMessage());
      e.printStackTrace(System.out);
    } 

  }
  
  /**
   * When running the tests from a different machine, we need to 
   * use the tnameserv othwerwise the application defaults to the local machine
   */
  private void setUpInitialContext(){
    Hashtable<String, String> environment = new Hashtable<String, String>();
    environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.cosnaming.CNCtxFactory");
    // An empty or missing port defaults to 900, matching the port ServerStartup uses for
    // tnameserv.
    String port = Configuration.getProperty("norvora.environment.tnameserv.port");
    if (StringUtil.isNullOrEmpty(port)) {
      port = "900";
    }
    String provider = "iiop://"+serverName+":"+port;
    environment.put(Context.PROVIDER_URL, provider);
    try {
      initialContext = new InitialContext(environment);
    } catch (Exception e) {
      Trace.kTopLevelLogger.error(e.getMessage());
      e.printStackTrace(System.out);
    }   
  }
  
  /**
   * Sets up the initial context for WebLogic on the local machine.
   */
  private void setUpWLSInitialContext(){
    Hashtable<String, String> environment = new Hashtable<String, String>();
    environment.put(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
    // Always connects to localhost, ignoring the configured host name.
    environment.put(Context.PROVIDER_URL, "t3://localhost:"+serverPort);
    environment.put(Context.SECURITY_PRINCIPAL, "beantester");
    environment.put(Context.SECURITY_CREDENTIALS, "PASSWORD_PLACEHOLDER");
    try {
      initialContext = new InitialContext(environment);
    } catch (Exception e) {
      Trace.kTopLevelLogger.error(e.getMessage());
      e.printStackTrace(System.out);
    }   
  }
 
  /**
   * Looks up the EJB method remote under "curamejb/EJBMethodHome".
   * @return the method remote
   * @throws Exception if the lookup fails
   */
  protected final Method getEJBMethodRemote() throws Exception
  {
    return (Method) initialContext.lookup("curamejb/EJBMethodHome");
  }
  
  /**
   * For WebLogic and WebSphere EJB - "curamejb/EJBMethodHome"
   * For RMI - "NorvoraServerRMIHome"
   * @return the method remote
   * @throws Exception if the lookup fails
   */
  protected final Method getMethodRemote() throws Exception
  {
    //if using WLS or WAS, get EJBMethodHome, otherwise assume its an RMIMethodHome.
    if ("BEA".equalsIgnoreCase(this.vendor) || "IBM".equalsIgnoreCase(this.vendor)) {
      return getEJBMethodRemote();
    } else {
      // RMI lookups return CORBA references that must be narrowed before casting; each call
      // creates a new remote from the home.
      RMIMethodHome aRMIMethodHome = (RMIMethodHome) PortableRemoteObject.narrow(initialContext.lookup("NorvoraServerRMIHome"), RMIMethodHome.class);
      Method methodRemote  = aRMIMethodHome.create();
      return methodRemote;
    }
  }
  

  
  /**
   * Looks up the login remote under "curamejb/LoginHome".
   * @return the authentication remote
   * @throws Exception if the lookup fails
   */
  protected final Authentication getLoginRemote() throws Exception
  {
    return (Authentication) initialContext.lookup("curamejb/LoginHome");
  }

  /**
   * Sleeps 10 seconds after the reload, so every call adds that delay to the test.
   */
  protected final void reloadSecurityCache()throws Exception{
    Method ejbMethod = getMethodRemote();
    ejbMethod.invoke("norvora.util.administration.intf.CacheAdmin.reloadSecurityCache"
        , new Object[0]);
    // Allow the server time to register the reloaded security cache.
    Thread.sleep(10000);
  }

  public InitialContext getInitialContext() {
    return this.initialContext;
  }
}
