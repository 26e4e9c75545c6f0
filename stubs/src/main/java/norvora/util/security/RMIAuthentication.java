/*
 * Stand-in for the application server's RMI authentication (not part of this project). It accepts
 * the user and password of the settings norvora.test.username and norvora.test.password (the
 * password as encrypted by EncryptionAdmin) and any non-empty type, and refuses all others.
 */
package norvora.util.security;

import norvora.util.resources.Configuration;
import norvora.util.resources.StringUtil;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.security.Principal;

import javax.security.auth.login.LoginException;

import com.sun.security.auth.UserPrincipal;

public class RMIAuthentication extends UnicastRemoteObject implements Authentication {

  private static final long serialVersionUID = 1L;

  public RMIAuthentication() throws RemoteException {
    super();
  }

  public Principal login(String username, String password, String type) throws LoginException {
    if (StringUtil.isNullOrEmpty(type)) {
      throw new LoginException("No user type supplied");
    }
    return login(username, password);
  }

  public Principal login(String username, String password) throws LoginException {
    if (StringUtil.isNullOrEmpty(username) || StringUtil.isNullOrEmpty(password)) {
      throw new LoginException("No user name or password supplied");
    }
    try {
      if (username.equals(Configuration.getProperty("norvora.test.username"))
        && password.equals(EncryptionAdmin.encryptPassword(
          Configuration.getProperty("norvora.test.password")))) {
        return new UserPrincipal(username);
      }
    } catch (Exception e) {
      throw new LoginException(e.toString());
    }
    throw new LoginException("Invalid user name or password for " + username);
  }
}
