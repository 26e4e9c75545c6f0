package norvora.util.test;

import norvora.util.internal.BizTransaction;
import norvora.util.resources.Configuration;
import norvora.util.resources.Trace;
import norvora.util.transaction.TransactionInfo;

import junit.framework.TestCase;

/**
 * This test framework is designed for unit testing of model classes to be run
 * against the DB of the application manifest.<br/>
 * <br/>
 * For example imagine you have an <code>InactiveDocumentDetector</code> class
 * which finds all inactive Documents in the application database. You wish to
 * use this model class in a scheduled job so need to test what happens when it
 * runs. Subclass <code>ModelTestFrameworkUnitTest</code>
 * and for each use case create an individual test, setting up the application
 * database with specific data. Invoke the detector in each test and compare the
 * results it gives with the results that were expected in the registered data.<br/>
 * <br/>
 * By default, all tests run in a transaction which is rolled back at the end of
 * each test. To override this behaviour each test can call
 * <code>commitTx()</code> and <code>beginTx()</code> to break into individual
 * transactions.
 * <ul>
 * <li>Is there anything about what data is registered in the database which
 * would make it more likely there'll be an error orccurring when the model
 * processes it?</li>
 * <li>Consider and check the consequences of the model failing at any point,
 * e.g. what happens if a transaction aborts halfway through processing then
 * restarts from the last committed point?</li>
 * <li>Consider and check what happens if the model is run twice, either because
 * it's been incorrectly scheduled or because of failures as described
 * above.</li>
 * <li>Depending on the model, running in a individual transaction may expose
 * issues with isolation and consistency when multiple instances of the model
 * are run simultaneously. Consider whether this would happen in production,
 * design a test case and run it by calling beginTx() and commitTx() for each
 * thread.</li>
 * <li><strong>GOTCHA!</strong> Do no use beginTx() and rollback() to setup any
 * test specific data, do this only in the general setup() method.</li>
 * </ul>
 * <br/>
 * Include the following paragraph of statements in each unit test class which
 * extends <code>ModelTestFrameworkUnitTest</code> to describe whether or not
 * you consider the model may selectively process some of the data
 * subject to the task it performs on that data.
 * <ul>
 * <li>There is nothing about the model or the tasks it performs that suggests
 * anything other than that the model is likely to process the data considered
 * in its entirety.</li><br/>
 * <br/>
 * OR<br/>
 * <br/>
 * <li>I have considered whether the model might selectively process data subject to performing a
 * task on that data. I have concluded that though it is possible, I don't
 * think it is likely because there is nothing about the model or the tasks it
 * performs which suggests this would occur.</li><br/>
 * <br/>
 * OR<br/>
 * <br/>
 * <li>I have considered whether the model might selectively process data subject to performing a
 * task on that data. I have concluded that it is likely that the model may
 * selectively process some of the data according to the following criteria
 * ...</li>
 * </ul>
 *
 */
public abstract class ModelTestFrameworkUnitTest extends TestCase {

  /**
   * Allows the disabling of numeric tests without having to alter unit test
   * files.
   */
  private static final String kSuppressFloatingPointTests = "modeltests.suppress.floating.point.tests";

  /**
   * Message displayed if method tracing is enabled
   */
  private static final String kDisableMethodTracingMessage =
      "Method tracing is enabled and must be disabled before running this test.";

  /**
   * The name of the transaction that is created and used for the entire model test
   * framework
   */
  private static final String kTransactionName = "ModelTestFrameworkUnitTest";

  /**
   * Test framework constructor
   * 
   * @param testName
   *          name of the test, optional.
   */
  public ModelTestFrameworkUnitTest(String testName) {
    super(testName);
  }

  /**
   * {@inheritDoc}
   */
  protected void setUp() throws Exception {
    // Every test starts inside a fresh transaction, and tearDown rolls it back, so test data is
    // discarded unless the test commits.
    super.setUp();
    beginTx();
  }

  /**
   * {@inheritDoc}
   */
  protected void tearDown() throws Exception {
    // Does nothing if the test already committed; data committed by the test stays in the
    // database.
    rollback();
    super.tearDown();
  }

  /**
   * Causes the test to fail if method tracing is enabled.
   */
  protected void disallowMethodTracing() {
    if (Trace.tracingMethods()) {
      fail(kDisableMethodTracingMessage);
    }
  }

  /**
   * Single Transaction object used to wrap all start/commit/rollback calls
   */
  private TransactionInfo ti;
  

  /**
   * Business transaction instance used to initialise the transaction.
   */
  static final class MyBizTransaction implements BizTransaction {


    /**
     * Always transactional, so begin opens a real database transaction.
     */
    public boolean transactional() {
      return true;
    }

    public String getName() {
     return kTransactionName;
    }
  }

  /**
   * Starts a transaction
   */
  public void beginTx() {
    // Replaces the thread's transaction info, so calling beginTx twice without commit or rollback
    // leaves the first transaction open and unreferenced.
    ti = TransactionInfo.setTransactionInfo(TransactionInfo.TransactionType.kOnline, new MyBizTransaction(), null, null);
    ti.begin();
  }

  /**
   * Rollback the current transaction.
   */
  protected void rollback() {
    // ti is cleared after closing, which makes repeated rollback or commit calls harmless no-ops.
    if (ti != null) {
      ti.rollback();
      ti.closeConnection();
      ti = null;
    }
  }

  /**
   * Commit the current transaction.
   */
  public void commitTx() {
    if (ti != null) {
      ti.commit();
      ti.closeConnection();
      ti = null;
    }
  }

  /**
   * Used to determine if floating point tests (tests based on the numeric
   * 'double' type) should be run or scrubbed.
   * 
   * @return True if we are to suppress tests using IEEE-based floating point
   *         calcualtions.
   */
  protected boolean suppressTestsWithFloatingPointNumerics() {
    // A missing property counts as false, so tests run unless it is explicitly set.
    if (Configuration.getBooleanProperty(kSuppressFloatingPointTests)) {
      System.out.println("Test '" + getName() + "' has been suppressed by boolean property '"
          + kSuppressFloatingPointTests + "'.");
      return true;
    }
    else {
      return false;
    }
  }

}
