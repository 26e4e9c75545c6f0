package norvora.util.invoke;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Home bound in the name service that creates {@link Method} remotes over RMI.
 */
public interface RMIMethodHome extends Remote {

  /**
   * @return a method remote
   * @throws RemoteException rmi problem
   */
  Method create() throws RemoteException;
}
