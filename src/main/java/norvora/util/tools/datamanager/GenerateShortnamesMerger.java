package norvora.util.tools.datamanager;

import norvora.util.tools.util.ComponentOrderPrecedence;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Generates an ant script that will merge the ShortNames.properties
 * file for all components in the correct order.
 */
public final class GenerateShortnamesMerger {

  /**
   * Ant script that joins every component's ShortNames.properties into a single file; later
   * entries in the list come later in the output.
   */
  private static final String kDefaultEncoding = "UTF-8";

  private static final String kFileBeginning = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
    + "<project name=\"CombineShortNamesProperties\" default=\"mergeFiles\">\n\n"
    + "  <target name=\"mergeFiles\" description=\"Combines shortnames property files in the correct order\">\n"
    + "    <concat force=\"true\" fixlastline=\"yes\" destfile=\"${shortnames.file}\" encoding=\"${java.file.encoding}\" outputencoding=\"${java.file.encoding}\">\n";

  private static final String kFileEnd = "    </concat>\n" + "  </target>\n"
    + "\n" + "</project>\n" + "\n";

  private static final String kBeginLine = "      <fileset dir=\"${dir.base.components}/";

  private static final String kEndLine = "\"> <include name=\"properties/ShortNames.properties\"/> </fileset>\n";

  /**
   * Default private constructor - class does not need to be
   * instantiated.
   */
  private GenerateShortnamesMerger() {
  }

  public static void main(String args[]) throws IOException {

    // Takes four arguments: server directory, component order, locale list and output file.
    if (args.length != 4) {
      throw new RuntimeException(
        "Usage: GenerateShortnamesMerger server-dir component-order locale-list output-file");
    }

    String serverDir = args[0];
    String serverComponentOrder = args[1];
    String serverLocaleList = args[2];
    String outputFileName = args[3];

    // The order of this list sets the concat order, and with it which component's entry wins when
    // the same key appears more than once.
    List<File> directoryList = ComponentOrderPrecedence.getComponentOrderForShortNames(
      serverDir, serverComponentOrder, serverLocaleList);

    generateAntFile(outputFileName, directoryList);
  }

  /**
   * Write ant file using the given input directory list.
   * The concat order will be the order of the given directory list.
   *
   * @param outputFileName file name to write to
   * @param directoryList  the list of all directories, in order.
   */
  private static void generateAntFile(String outputFileName,
    List<File> directoryList) throws UnsupportedEncodingException,
      FileNotFoundException, IOException {

    // Writes UTF-8, matching the encoding given in the XML declaration of kFileBeginning.
    BufferedWriter output = new BufferedWriter(new OutputStreamWriter(
      new FileOutputStream(outputFileName), kDefaultEncoding));

    output.write(kFileBeginning);

    for (int i = 0; i < directoryList.size(); i++) {
      output.write(kBeginLine);
      // Only the directory's last name element is written, so every directory must sit directly
      // under dir.base.components.
      output.write(directoryList.get(i).getName());
      output.write(kEndLine);
    }

    output.write(kFileEnd);

    // The writer is not closed if a write throws.
    output.close();

  }

}
