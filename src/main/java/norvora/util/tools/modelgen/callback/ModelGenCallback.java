package norvora.util.tools.modelgen.callback;

import java.io.File;

import org.jdom.Document;

/**
 * Interface providing a capability of invoking a call-back to notify
 * the caller that particular processing has occurred during execution
 * of the model generation. This allows any post processing to be
 * performed. For example, a post compilation tool could be invoked.
 */
public interface ModelGenCallback {

  /**
   * Notify that a particular file has been written to disc during the
   * generation of the model generation.
   *
   * @param file
   *          A java.io.File identifying the file that has been written.
   */
  public void fileWrite(File file);

  /**
   * Notify that a particular file has been deleted to disc during the
   * generation of the model generation.
   *
   * @param file
   *          A java.io.File identifying the file that has been deleted.
   */
  public void fileDelete(File file);

  /**
   * Provides access to the in memory model
   * @return Returns the in memory model.
   */
  public Document getInputModel();
}
