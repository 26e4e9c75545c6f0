/*
 * Turns the SAX problems reported for one file into text of the form path:line:column: message.
 * After parsing, the caller reads getError and getWarning, where null means that no such problem
 * was met.
 */
package norvora.util.tools.util;

import java.io.File;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Keeps the first error and the first warning met while a file is validated.
 */
class ParseErrorHandler implements ErrorHandler {

  private final File file;

  private String error;

  private String warning;

  ParseErrorHandler(final File file) {
    this.file = file;
  }

  private String describe(final SAXParseException e) {
    return file.getPath() + ":" + e.getLineNumber() + ":" + e.getColumnNumber()
      + ": " + e.getMessage();
  }

  public void warning(final SAXParseException e) {
    if (warning == null) {
      warning = describe(e);
    }
  }

  public void error(final SAXParseException e) {
    if (error == null) {
      error = describe(e);
    }
  }

  /**
   * A fatal error is stored like an ordinary error, so it is dropped if an error came first.
   */
  public void fatalError(final SAXParseException e) {
    error(e);
  }

  String getError() {
    return error;
  }

  String getWarning() {
    return warning;
  }
}
