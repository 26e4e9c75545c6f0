package norvora.util.test;

import norvora.util.jms.jmslite.JMSLiteEngine;
import norvora.util.resources.Configuration;
import norvora.util.resources.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import javax.jms.JMSException;
import javax.naming.NamingException;

/**
 * Starts up all servers required for RMI interface unit tests.
 */
public final class ServerStartup {

  /** Location of the TNameServ executable  */
  private static final String kTnameServLocation = "/bin/tnameserv";

  /** Flag to set orb port */
  private static final String kTnameServArguments = " -ORBInitialPort ";

  /**
   * Command used to kill previous instances of tnameserv on Windows.
   */
  private static final String kTnameServKillCommand =
    "taskkill /IM tnameserv.exe /F";

  /** Thread used to start the tnameserv executable. */
  private static Thread stNamingServiceThread;

  /** Thread used to start the RMI server. */
  private static Thread stRMIServerThread;

  /** Thread used to run the JMS Lite engine. */
  private static Thread stJMSLiteEngineThread;
  
  /** Process for the new instance of tnameserv */
  private static Process stTnameProcess;
  
  /**
   * Private constructor as class is not for instantiation
   */
  private ServerStartup() {}

  /**
   * Starts all the servers required for RMI tests.
   */
  public static void startAll() {
    // Order matters: the RMI server binds into the name service, so tnameserv must already be up.
    // startThread's 10 second sleep is the only wait.
    startNameService();
    startRMIServer();
    startJMSLite();
  }

  /**
   * Starts the RMI server in a thread if it is not already running.
   */
  public static void startRMIServer() {
    stRMIServerThread = startThread(new RMIServerThread(),
      stRMIServerThread);
  }

  /**
   * Starts the Naming Service if it isn't already running. Performs a
   * Thread.sleep to ensure the name service is up and running before
   * returning.
   */
  public static void startNameService() {
    stNamingServiceThread = startThread(new NamingServiceThread(),
      stNamingServiceThread);
  }

  /**
   * Stops the name service that's been used for RMI tests.
   * Also unexports the objects of the RMI server, which would keep the JVM alive.
   */
  public static synchronized void stopNameService() {

    // The cached threads are cleared, so a later start relaunches the name service and rebinds
    // the RMI server into it.
    if (stTnameProcess != null) {
      stTnameProcess.destroy();
      stTnameProcess.onExit().join();
    }
    for (Remote exported : RMIServer.stExported) {
      try {
        UnicastRemoteObject.unexportObject(exported, true);
      } catch (NoSuchObjectException nsoe) {
        throw new RuntimeException(nsoe);
      }
    }
    RMIServer.stExported.clear();
    stNamingServiceThread = null;
    stRMIServerThread = null;
  }
  
  /**
   * Starts the JMS Lite Engine in a thread if it is not already running.
   */
  public static void startJMSLite() {
    stJMSLiteEngineThread = startThread(new JMSLiteEngineThread(),
      stJMSLiteEngineThread);
  }

  /**
   * Thread class for starting the tnameserv when the startNameService method
   * is invoked.
   */
  static final class NamingServiceThread implements Runnable {

    /**
     * {@inheritDoc}
     */
    public void run() {

      final Runtime rt = Runtime.getRuntime();
      try {
        String port = Configuration.getProperty(
          "norvora.environment.tnameserv.port");
        if (StringUtil.isNullOrEmpty(port)) {
          port = "900";
        }
        // The tnameserv binary is taken from the running JVM's java.home.
        final String execCommand = Configuration.getProperty("java.home")
          + kTnameServLocation + kTnameServArguments + port;
        // If running on Windows, kill all old instances of tnameserv first
        if (System.getProperty("os.name").startsWith("Windows")) {
          // Kills every tnameserv on the machine, including ones from other runs, so only one
          // holds the port.
          Process killCommand = rt.exec(kTnameServKillCommand);
          try {
            killCommand.waitFor();
          } catch (InterruptedException e) {
            throw new RuntimeException(e);
          }
        }
        setTnameProcess(rt.exec(execCommand));
 
        BufferedReader bufferedreader = null;
        try {
          try {
            InputStream inputstream = getTnameProcess().getInputStream();
            InputStreamReader inputstreamreader = 
              new InputStreamReader(inputstream, "UTF-8");
            bufferedreader = new BufferedReader(inputstreamreader);
            String outputLine;
            // Drains the process output until tnameserv exits; this keeps the thread alive for the
            // server's lifetime and stops the output pipe from filling.
            while ((outputLine = bufferedreader.readLine()) != null) {
              System.out.println(outputLine);
            }
          } catch (IOException ie) {
            throw new RuntimeException(ie);
          }
        } finally {
          try {
            if (bufferedreader != null) {
              bufferedreader.close();
            }  
          } catch(IOException ie) {
            throw new RuntimeException(ie);
          }
        }
      } catch (IOException ie) {
        throw new RuntimeException(ie);
      }
    }
  }

  /**
   * Thread class for starting the RMI object server when the startRMIServer 
   * method is invoked.
   */
  static final class RMIServerThread implements Runnable {

    /**
     * {@inheritDoc}
     */
    public void run() {

      try {
        // Runs the server's main on this thread; it returns once objects are bound, ending the
        // thread.
        RMIServer.main(null);
      } catch (NamingException ne) {
        throw new RuntimeException(ne);
      } catch (RemoteException re) {
        throw new RuntimeException(re);
      }
    }
  }
  
  /**
   * Thread class for starting the JMS Lite Engine when the startJMSLite 
   * method is invoked.
   */
  static final class JMSLiteEngineThread implements Runnable {

    /**
     * {@inheritDoc}
     */
    public void run() {

      try {
        JMSLiteEngine.main(null);
      } catch (JMSException jmse) {
        throw new RuntimeException(jmse);
      }
    }
  }
  
  /**
   * Starts a thread if the cached thread passed is null
   * 
   * @param threadClass runnable thread class
   * @param cachedThread class cached from earlier calls
   * 
   * @return new thread if {@code cachedThread} is null, otherwise 
   *         return {@code cachedThread}
   */
  private static synchronized Thread startThread(Runnable threadClass,
    Thread cachedThread) {
 
    // If the thread exists reuse the instance
    if (cachedThread != null) {
      return cachedThread;
    }

    // Instantiate a thread and start the class
    Thread newCachedThread = new Thread(threadClass);
    newCachedThread.start();

    // Allow the new thread time to start
    try {
      // Fixed 10 second wait for the server to come up; there is no readiness check, so a slow
      // start can still race.
      Thread.sleep(10000);
    } catch (InterruptedException ie) {
      // purposefully ignore ie
    }

    return newCachedThread;

  }

  /**
   * Get tnameProcess 
   * @return stTnameProcess
   * the tnameProcess to get
   */
  static Process getTnameProcess() {
    return stTnameProcess;
  }

  /**
   * Set tnameProcess
   * @param nameProcess
   * the tnameProcess to set
   */
  static void setTnameProcess(Process nameProcess) {
    stTnameProcess = nameProcess;
  }
}
