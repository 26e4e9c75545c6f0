package norvora.util.test;

import norvora.util.resources.Configuration;
import norvora.util.resources.StringUtil;
import norvora.util.security.Authentication;
import norvora.util.security.EncryptionAdmin;

import java.security.Principal;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * Logs in to the server over RMI.
 */
public class RMILoginUtil {

  /**
   * Cached after the first lookup, so later logins reuse the same remote reference and a stale one
   * is never refreshed.
   */
  private Authentication authentication;

  /**
   * Login over RMI.
   * 
   * <br>
   * <br>
   * <b>Note:</b> A LoginException will be thrown if:
   * <ul>
   * <li>a user was already authenticated</li>
   * <li>invalid user name, password or type</li>
   * <li>no user name, password or type were supplied</li>
   * </ul>
   * <br>
   * 
   * @param username
   *          Name of user.
   * @param password
   *          Password of user.
   * @param type
   *          Type code of user.
   * @return Principal Contains details of logged in user
   * @throws Exception
   *           When the login fails.
   */
  public Principal login(String username, String password, String type) throws Exception {

    // Encrypted supplied password for authentication
    String encryptedPassword = EncryptionAdmin.encryptPassword(password);

    return getAuthentication().login(username, encryptedPassword, type);
  }

  /**
   * Login over RMI with default user type.
   * 
   * Uses {@link Authentication#login(String, String)}
   * <br>
   * <br>
   * <b>Note:</b> A LoginException will be thrown if:
   * <ul>
   * <li>a user was already authenticated</li>
   * <li>invalid user name, password or type</li>
   * <li>no user name, password or type were supplied</li>
   * </ul>
   * <br>
   * 
   * @param username
   *          Name of user.
   * @param password
   *          Password of user.
   * @return Principal Contains details of logged in user
   * @throws Exception
   *           When the login fails.
   */
  public Principal login(String username, String password) throws Exception {

    // Encrypted supplied password for authentication
    String encryptedPassword = EncryptionAdmin.encryptPassword(password);

    return getAuthentication().login(username, encryptedPassword);
  }

  /**
   * Authentication convenience method.
   * 
   * Gets and returns the Authentication reference. This method abstracts the
   * hassle of performing a JNDI lookup of this reference to perform the
   * authentication.
   * 
   * @return Authentication reference for interacting with login and logout.
   * @throws Exception
   *           When any exception is encountered.
   */
  private Authentication getAuthentication() throws Exception {

    // Get authentication reference
    if (authentication == null) {

      // Get tname service port if set in config
      // Otherwise use default
      String tnameservPort =
          Configuration.getProperty("norvora.environment.tnameserv.port");
      // Missing or empty port falls back to 900, the same default ServerStartup uses to start
      // tnameserv.
      if (StringUtil.isNullOrEmpty(tnameservPort)) {
        tnameservPort = "900";
      }

      // Connect to the tnameserv running on localhost.
      String provider = "iiop://localhost:" + tnameservPort;

      Properties properties = new Properties();
      properties.put(Context.PROVIDER_URL, provider);
      properties.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.cosnaming.CNCtxFactory");

      Context context = new InitialContext(properties);

      // This name must match RMIServer.kAuthenticationName, which binds the object.
      Object authenicationObj = context.lookup("NorvoraRMIAuthentication");

      // Convert the CORBA object to a Remote Object
      authentication = (Authentication) PortableRemoteObject.narrow(authenicationObj,
        Authentication.class);
    }

    return authentication;

  }

}
