/*
 * Sets a static flag, shared by every instance, when the TestResult holds any error or failure
 * after a test runs, including errors left by earlier tests in the same result; only resetFailed
 * clears it.
 */
package norvora.util.test;

import junit.framework.TestCase;
import junit.framework.TestResult;

public class InEJBUnitTest extends TestCase {
  private static boolean stFailed;

  public InEJBUnitTest(String arg0) {
    super(arg0);
  }

  public static boolean hasFailed() {
    return stFailed;
  }

  public static void resetFailed() {
    stFailed = false;
  }

  public final void run(TestResult result) {
    super.run(result);

    if (result.errorCount() != 0 || result.failureCount() != 0) {
      stFailed = true;
    }
  }

}
