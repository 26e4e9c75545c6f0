/*
 * Stand-in for the JDK's CosNaming JNDI factory (removed in Java 11), kept under the name the code
 * uses. It hands naming on to the JDK's RMI registry provider: iiop://host:port becomes
 * rmi://host:port, served by the registry that the tnameserv stand-in (stubs/jdk/bin) starts.
 */
package com.sun.jndi.cosnaming;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class CNCtxFactory implements InitialContextFactory {

  public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
    Hashtable<Object, Object> env = new Hashtable<Object, Object>(environment);
    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.rmi.registry.RegistryContextFactory");
    env.put(Context.PROVIDER_URL, String.valueOf(env.get(Context.PROVIDER_URL)).replaceFirst("^iiop:", "rmi:"));
    return new InitialContext(env);
  }
}
