/*
 * Stand-in for the JMS Lite engine of the server runtime (not part of this project; nothing in
 * this repository sends JMS messages). main logs the start and returns, which ends the engine.
 */
package norvora.util.jms.jmslite;

import norvora.util.resources.Trace;

import javax.jms.JMSException;

public final class JMSLiteEngine {

  private JMSLiteEngine() {}

  public static void main(String[] args) throws JMSException {
    Trace.kTopLevelLogger.info("JMSLite engine started");
  }
}
