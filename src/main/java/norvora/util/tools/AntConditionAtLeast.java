package norvora.util.tools;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.condition.Condition;

/**
 * A class which encapsulates a <code>norvora_atLeast</code> condition.
 */
public class AntConditionAtLeast implements Condition {

  /**
   * The first argument to this comparison.
   */
  private double firstArgument;

  /**
   * The second argument to this comparison.
   */
  private double secondArgument;

  /**
   * Mandatory setter which takes the first argument of the comparison.
   *
   * @param arg1 Value to set.
   */
  public void setArg1(final double arg1) {
    this.firstArgument = arg1;
  }

  /**
   * Mandatory setter which takes the second argument of the comparison.
   *
   * @param arg2 Value to set.
   */
  public void setArg2(final double arg2) {
    this.secondArgument = arg2;
  }

  /**
   * Method declared in the <code>Condition</code> interface. Performs the
   * comparison of the two arguments.
   *
   * @return <code>true</code> if the first argument is at least as big as the
   * second argument.
   *
   * @throws BuildException If an error occurs.
   */
  public boolean eval() throws BuildException {
    // The arguments default to 0.0 when unset, so an unset condition evaluates to true.
    return firstArgument >= secondArgument;
  }

}
