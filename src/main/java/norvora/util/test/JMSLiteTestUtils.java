package norvora.util.test;

/**
 * 
 * Test Utilities for working with JMS Lite
 *
 */
public final class JMSLiteTestUtils {

  /**
   * Private constructor as class is not for instantiation 
   */
  private JMSLiteTestUtils() {
    
  }
 
  /** Tests that have completed so far */
  private static int stTestsCompleted;
  
  /** Total tests that have been started */
  private static int stTotalTests;
  
  
  /**
   *  Starts the servers if they haven't been started and counts one more
   *  started test.
   * 
   *  Tests must close the JMSLite server with {@link #closeJMSLite}.
   *  
   *  This will ensure that only the last test that calls {@link #closeJMSLite}
   *  will actually shut down the name service.
   */
  public static synchronized void startJMSLite() {
    // Each start must be matched by one closeJMSLite; the name service stops only once completions
    // catch up with starts.
    stTotalTests++;
    ServerStartup.startAll();
  }
  
  /**
   *  Counts one more completed test. Once all started tests have completed,
   *  the name service is stopped.
   */
  public static synchronized void closeJMSLite() {
    stTestsCompleted++;
    // If tests start and close strictly one after another, the counts are equal after each close
    // and the name service stops; the next start brings the servers up again.
    if (stTestsCompleted >= stTotalTests) {
      ServerStartup.stopNameService();
    }
  }

}
