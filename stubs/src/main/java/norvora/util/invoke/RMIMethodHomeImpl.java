/*
 * Stand-in for the application server's RMI method home (not part of this project). It is its own
 * Method remote: invoke calls the named public method of a class on the server's classpath, on a
 * new instance made with the no-argument constructor unless the method is static.
 */
package norvora.util.invoke;

import java.lang.reflect.Modifier;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class RMIMethodHomeImpl extends UnicastRemoteObject implements RMIMethodHome, Method {

  private static final long serialVersionUID = 1L;

  public RMIMethodHomeImpl() throws RemoteException {
    super();
  }

  public Method create() {
    return this;
  }

  public Object invoke(String qualifiedMethod, Object[] args) throws Exception {
    int dot = qualifiedMethod.lastIndexOf('.');
    Class<?> target = Class.forName(qualifiedMethod.substring(0, dot));
    String name = qualifiedMethod.substring(dot + 1);
    for (java.lang.reflect.Method method : target.getMethods()) {
      if (method.getName().equals(name) && method.getParameterCount() == args.length) {
        Object instance = Modifier.isStatic(method.getModifiers()) ? null
          : target.getDeclaredConstructor().newInstance();
        return method.invoke(instance, args);
      }
    }
    throw new NoSuchMethodException(qualifiedMethod);
  }
}
