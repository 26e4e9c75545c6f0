package norvora.util.tools;

import org.apache.tools.ant.taskdefs.ExecuteOn;

/**
 * Extended ExecuteOn Ant class which only sets the result property when the
 * result is non-zero.
 */
public class AntApply extends ExecuteOn {

  /**
   * A zero result never reaches the superclass, so the result property stays unset on success and
   * can still be checked for being set.
   */
  @Override
  protected void maybeSetResultPropertyValue(final int result) {
    // Only a non-zero result is passed on to the superclass.
    if (result != 0) {
      super.maybeSetResultPropertyValue(result);
    }
  }
}
