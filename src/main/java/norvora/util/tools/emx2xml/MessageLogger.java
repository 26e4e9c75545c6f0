/*
 * Collects error messages in memory, each stored as an "ERROR: " line ending in a newline, and
 * counts them; toString returns the collected text, which is empty until the first error.
 */
package norvora.util.tools.emx2xml;

public class MessageLogger {

  private final StringBuilder messageLog = new StringBuilder();
  private int numMessagesLogged;

  public void logError(String message) {
    this.numMessagesLogged++;
    messageLog.append("ERROR: ");
    messageLog.append(message);
    messageLog.append("\n");
  }

  public int getNumMessages() {
    return this.numMessagesLogged;
  }

  public String getMessages() {
    return messageLog.toString();
  }

  @Override
  public String toString() {
    return getMessages();
  }
}
