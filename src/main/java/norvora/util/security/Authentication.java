package norvora.util.security;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.security.Principal;

import javax.security.auth.login.LoginException;

/**
 * Remote login to the server.
 */
public interface Authentication extends Remote {

  /**
   * @param username name of user
   * @param password encrypted password of user
   * @param type type code of user
   * @return the logged in user
   * @throws LoginException invalid or missing user name, password or type
   * @throws RemoteException rmi problem
   */
  Principal login(String username, String password, String type) throws RemoteException, LoginException;

  /**
   * Login with the default user type.
   *
   * @param username name of user
   * @param password encrypted password of user
   * @return the logged in user
   * @throws LoginException invalid or missing user name or password
   * @throws RemoteException rmi problem
   */
  Principal login(String username, String password) throws RemoteException, LoginException;
}
