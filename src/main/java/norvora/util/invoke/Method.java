package norvora.util.invoke;

import java.rmi.Remote;

/**
 * Remote interface through which a client invokes a server method by its qualified name.
 */
public interface Method extends Remote {

  /**
   * Invokes the named method.
   *
   * @param qualifiedMethod class name and method name, separated by a dot
   * @param args the method arguments
   * @return the method's result
   * @throws Exception when the invocation fails
   */
  Object invoke(String qualifiedMethod, Object[] args) throws Exception;
}
