package norvora.util.tools.datamanager;

import norvora.util.common.util.Unicode2ASCIIInputStream;
import norvora.util.tools.util.ComponentOrderPrecedence;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Merges the batch process properties (display names and descriptions of a
 * batch process and of its parameters) of the server components into the
 * batch directory of the output directory.
 */
class ProcessBatchProperties {

  /** Names of the batch process properties files, e.g. BatchProcess_fr.properties. */
  private static final Pattern kBatchPropertiesFile =
    Pattern.compile("BatchProcess(_\\w+)?\\.properties");

  /** Errors collected during the merge. */
  private final List<String> errors = new ArrayList<String>();

  /**
   * Merges the properties of a batch process and its parameters from the
   * batch directories of the components, in component order, into
   * &lt;outdir&gt;/batch. A component of higher precedence overrides a lower one.
   *
   * @param processName the batch process name, the key prefix of its properties
   * @param modelName the model name the batch process belongs to (may be empty)
   * @param paramNames the names of the batch process parameters
   * @return true if properties were found for the batch process
   */
  boolean mergeBatchProcessProperties(final String processName,
    final String modelName, final List<String> paramNames) {

    // The component order lists the highest precedence first. Only the batch directories of the
    // server components are searched.
    final List<File> batchDirs = ComponentOrderPrecedence.getBatchComponentOrder(
      ComponentOrderPrecedence.getComponentOrder(
        DataManager.getServerDir().getAbsolutePath(),
        DataManager.getServerComponentOrder(), DataManager.getServerLocaleList()));

    // lowest precedence first, so that higher precedence entries override
    Collections.reverse(batchDirs);

    // Only these keys are copied from a source file; any other entry in it is never merged. For
    // process P with parameter a the keys are P.name, P.desc, P.a.name and P.a.desc.
    final List<String> keys = new ArrayList<String>();
    keys.add(processName + ".name");
    keys.add(processName + ".desc");
    for (final String param : paramNames) {
      keys.add(processName + "." + param + ".name");
      keys.add(processName + "." + param + ".desc");
    }

    final File outDir = new File(DataManager.getStOutdir(), TagBatch.kBatchDirName);
    boolean found = false;

    for (final File batchDir : batchDirs) {
      final File[] files = batchDir.listFiles();
      for (final File file : files) {
        if (!file.isFile()
          || !kBatchPropertiesFile.matcher(file.getName()).matches()) {
          continue;
        }
        try {
          final Properties source = loadProperty(file);
          final Properties merged = new Properties();
          boolean processFound = false;
          for (final String key : keys) {
            if (source.containsKey(key)) {
              merged.setProperty(key, source.getProperty(key));
              processFound = true;
            }
          }
          // A file with none of the keys is skipped and its target is not written, so targets
          // exist only for files that mention the process.
          if (!processFound) {
            continue;
          }
          found = true;
          outDir.mkdirs();
          // The target keeps the source file name, so each locale file merges only into the output
          // file of the same locale.
          final File target = new File(outDir, file.getName());
          // The existing target is read first, so entries merged for other processes are kept.
          // putAll then lets this higher precedence directory override values from earlier ones.
          final Properties targetProperties =
            target.exists() ? loadProperty(target) : new Properties();
          targetProperties.putAll(merged);
          final OutputStream out = new FileOutputStream(target);
          try {
            // Properties.store(OutputStream) writes ISO 8859-1 and escapes other characters, and
            // loadProperty reads that form back.
            targetProperties.store(out, null);
          } finally {
            out.close();
          }
        } catch (final IOException e) {
          // A failing file is recorded and the merge goes on with the other files; reportErrors
          // logs the collected errors. An empty model name leaves out the "of model" part.
          errors.add("Batch process " + processName
            + (modelName.length() == 0 ? "" : " of model " + modelName)
            + ": the properties file " + file.getPath()
            + " could not be merged - " + e.getMessage());
        }
      }
    }
    return found;
  }

  /**
   * Logs the errors collected by the merge as data manager errors.
   */
  void reportErrors() {
    for (final String error : errors) {
      DataManager.logWarningOrError(error, true);
    }
  }

  /**
   * Loads a UTF-8 properties file.
   *
   * @param file the properties file
   * @return the properties read
   * @throws IOException if the file cannot be read
   */
  Properties loadProperty(final File file) throws IOException {
    final Properties properties = new Properties();
    // Properties.load(InputStream) reads ISO 8859-1, so the file is decoded as UTF-8 first and
    // passed through Unicode2ASCIIInputStream.
    final InputStream in = new Unicode2ASCIIInputStream(
      new InputStreamReader(new FileInputStream(file), "UTF-8"));
    try {
      properties.load(in);
    } finally {
      in.close();
    }
    return properties;
  }
}
