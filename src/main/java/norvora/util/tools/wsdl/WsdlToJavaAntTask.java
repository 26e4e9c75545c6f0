package norvora.util.tools.wsdl;

import java.io.File;
import java.io.IOException;
import java.net.Authenticator;

import org.apache.axis.utils.DefaultAuthenticator;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class WsdlToJavaAntTask extends Task {
  private static final String kNoURLSpecified = "No url specified";

  private static final String kNegativeTimeoutSupplied = "negative timeout supplied"; //$NON-NLS-1$

  private static final String kOutputDirectoryError = "output directory does not exist or is not a directory"; //$NON-NLS-1$

  private boolean verbose = false;
  private String defaultPackage = null;
  private String output = "."; //$NON-NLS-1$
  private String url = ""; //$NON-NLS-1$
  private long timeout = 60000;
  // these are used for server authentication
  private String username = null;
  private String password = null;
  private final boolean wrapArrays = true;

  /**
   * Validate parameters
   */
  private void validate() throws BuildException {
    if (url == null || url.length() == 0) {
      throw new BuildException(kNoURLSpecified);
    }
    // -1 passes validation, so only values below -1 are rejected; the value goes to the emitter
    // unchanged.
    if (timeout < -1) {
      throw new BuildException(kNegativeTimeoutSupplied);
    }
    final File outdir = new File(output);
    // Fails when the directory is missing or is a file; it is not created on demand.
    if (!outdir.isDirectory() || !outdir.exists()) {
      throw new BuildException(kOutputDirectoryError);
    }
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void execute() throws BuildException {
    validate();
    final Emitter e = new Emitter();
    // A null package leaves the emitter's own package naming in effect.
    if (defaultPackage != null) {
      e.setPackageName(defaultPackage);
    }
    e.setOutputDir(output);
    e.setVerbose(verbose);
    e.setTimeout(timeout);
    e.setWrapArrays(wrapArrays);
    // Sets the JVM-wide default authenticator, so every later HTTP authentication challenge in
    // this JVM (not only this task's WSDL fetch) gets these credentials, which may be null.
    Authenticator.setDefault(new DefaultAuthenticator(username, password));
    try {
      e.run(url);
    } catch (final Exception ex) {
      // Any emitter failure, checked or unchecked, is wrapped so Ant reports it as a build
      // failure.
      throw new BuildException(ex);
    }
  }

  /**
   * @param verbose The verbose to set.
   */
  public void setVerbose(boolean verbose) {
    this.verbose = verbose;
  }

  /**
   * @param defaultPackage The default package to set.
   */
  public void setPackage(String defaultPackage) {
    this.defaultPackage = defaultPackage;
  }

  /**
   * @param output The output to set.
   * @throws BuildException
   */
  public void setOutput(File output) throws BuildException {
    try {
      // Resolving to a canonical path here makes relative paths fixed against the working
      // directory at configuration time; an IOException fails the build.
      this.output = output.getCanonicalPath();
    } catch (final IOException e) {
      throw new BuildException(e);
    }
  }

  /**
   * @param url The url to set.
   */
  public void setURL(String url) {
    this.url = url;
  }

  /**
   * @param timeout The timeout to set.
   */
  public void setTimeout(long timeout) {
    this.timeout = timeout;
  }

  /**
   * @param user The username to set.
   */
  public void setUsername(String user) {
    username = user;
  }

  /**
   * @param pass The password to set.
   */
  public void setPassword(String pass) {
    password = pass;
  }
}
