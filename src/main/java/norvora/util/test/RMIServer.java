package norvora.util.test;

import norvora.util.invoke.RMIMethodHomeImpl;
import norvora.util.resources.Configuration;
import norvora.util.resources.StringUtil;
import norvora.util.resources.Trace;
import norvora.util.security.RMIAuthentication;
import norvora.util.type.Date;
import norvora.util.type.DateTime;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Starts up the RMI server and binds it to the naming service.
 */
public final class RMIServer {

  /** The name of the Authentication instance. */
  public static final String kAuthenticationName = "NorvoraRMIAuthentication";

  /** The objects that main exported, unexported by ServerStartup.stopNameService. */
  static final List<Remote> stExported = new ArrayList<Remote>();

  /**
   * Private constructor as class is not for instantiation
   */
  private RMIServer() {}

  /**
   * @param arguments
   *          not used
   * @throws NamingException
   *           name service not set up properly
   * @throws RemoteException
   *           rmi problem
   */
  public static void main(String[] arguments) throws NamingException, RemoteException {
    Trace.kTopLevelLogger.info("Server started.");

    // Overridden dates only produce debug warnings, so the server still starts.
    if (Date.hasBeenOverridden()) {
      Trace.kTopLevelLogger.debug("WARNING! Date overridden to "
          + Date.getCurrentDate());
    }
    if (DateTime.hasBeenOverridden()) {
      Trace.kTopLevelLogger.debug("WARNING! DateTime overridden to "
          + DateTime.getCurrentDateTime());
    }

    Properties props = new Properties();
    props.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.cosnaming.CNCtxFactory");
    String tnameservPort = Configuration.getProperty("norvora.environment.tnameserv.port");
    if (StringUtil.isNullOrEmpty(tnameservPort)) {
      tnameservPort = "900";
    }
    props.put(Context.PROVIDER_URL, "iiop://localhost:"+tnameservPort);
    Context initialNamingContext = new InitialContext(props);

    // bind this instance of the server to the naming service
    RMIMethodHomeImpl home = new RMIMethodHomeImpl();
    stExported.add(home);
    
    // rebind rather than bind, so a restart replaces any earlier binding instead of failing on a
    // name already in use.
    initialNamingContext.rebind("NorvoraServerRMIHome", home);

    RMIAuthentication serverAuthentication = new RMIAuthentication();
    stExported.add(serverAuthentication);
    // bind authentication to the naming service
    initialNamingContext.rebind(kAuthenticationName, serverAuthentication);
    // Closing the naming context does not unbind the objects; they stay registered with tnameserv.
    initialNamingContext.close();

  }
}
