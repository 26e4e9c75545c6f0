package norvora.util.tools.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs a command in a child process and keeps what it wrote to its standard
 * output and standard error.
 */
public final class Exec {

  /** The standard output of the last command */
  private String stdOut = "";

  /** The standard error of the last command */
  private String stdErr = "";

  /**
   * Runs the command in the directory and waits for it to end. Both streams
   * are read at the same time so that a full pipe cannot block the child.
   *
   * @param command the program and its arguments
   * @param directory the working directory of the child
   * @throws Exception if the command cannot be started or is interrupted
   */
  public void exec(final String[] command, final File directory)
      throws Exception {
    // Reset first, so a command that fails to start leaves empty strings rather than the previous
    // command's output.
    stdOut = "";
    stdErr = "";
    final Process process = Runtime.getRuntime().exec(command, null, directory);
    // The child gets no input; closing its stdin makes a program that reads it see end of file
    // instead of waiting.
    process.getOutputStream().close();

    final ByteArrayOutputStream errBuffer = new ByteArrayOutputStream();
    // Standard error is drained on its own thread while this thread drains standard output.
    final Thread errReader = new Thread() {
      @Override
      public void run() {
        copy(process.getErrorStream(), errBuffer);
      }
    };
    errReader.start();
    final ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
    copy(process.getInputStream(), outBuffer);
    // Both readers have finished before waitFor, so the buffers are complete when they are
    // converted.
    errReader.join();
    process.waitFor();
    // Decoded with the platform's default charset.
    stdOut = outBuffer.toString();
    stdErr = errBuffer.toString();
  }

  private static void copy(final InputStream in, final ByteArrayOutputStream out) {
    try {
      in.transferTo(out);
      in.close();
    } catch (final IOException e) {
      // the stream ends with the child
    }
  }

  /**
   * @return the standard output of the last command, never null
   */
  public String getStdOutString() {
    return stdOut;
  }

  /**
   * @return the standard error of the last command, never null
   */
  public String getStdErrString() {
    return stdErr;
  }
}
