package norvora.util.tools;

import norvora.util.common.ClientDefaultProperties;
import norvora.util.resources.StringUtil;
import norvora.util.tools.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Copy;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.selectors.FilenameSelector;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Writes the deployment.properties file and copies client files into component
 * directories.
 */
public class AntClientCopy extends Task {

  private static final String kComponents = "components";

  private File outdir;

  private File deploymentconfig;

  private File clientdir;

  private String locales;

  private StringBuffer testOutputBuffer;

  /**
   * Public constructor.
   */
  public AntClientCopy() {
  }

  /**
   * @param outputBuffer Buffer which receives the output instead of the
   * files being copied and written.
   */
  public AntClientCopy(final StringBuffer outputBuffer) {
    this.testOutputBuffer = outputBuffer;
  }

  /**
   * Writes the deployment.properties file and copies client files into
   * component directories.
   *
   * @throws BuildException If an error occurs.
   */
  public void execute() throws BuildException {
    if (outdir == null) {
      throw new BuildException("outdir attribute required");
    } else if (deploymentconfig == null) {
      throw new BuildException("deploymentconfig attribute required");
    } else if (clientdir == null) {
      throw new BuildException("clientdir attribute required");
    } else if (locales == null) {
      throw new BuildException("locales attribute required");
    } else {
      try {
        final Project project = getProject();
        final SAXBuilder builder = new SAXBuilder();
        final Document earConfigXml = builder.build(deploymentconfig);
        final Element root = earConfigXml.getRootElement();
        final List<Element> earList = root.getChildren();

        final File componentsDir = new File(clientdir, kComponents);
        // Check to see if there is any more than one EAR that require a
        // server.
        int requireServerCount = 0;
        // This first pass counts the EARs that require a server, so every EAR's properties can say
        // whether more than one does.
        final Iterator<Element> eit = earList.iterator();
        while (eit.hasNext()) {
          final Element ear = eit.next();
          final String requireServer = ear.getAttributeValue("requireServer");
          // A missing attribute or any value other than "true" (case ignored) counts as not
          // required.
          if ((requireServer != null) && Boolean.valueOf(requireServer)) {
            requireServerCount++;
          }
        }
        final boolean isMultipleServerEntries = requireServerCount > 1;

        // Iterate through each EAR in the deployment-config.xml
        for (final Element ear : earList) {

          final StringBuffer componentOrder = new StringBuffer();

          // Every EAR element must have a components child and a name attribute. Otherwise a
          // NullPointerException is thrown or a "null" path is used.
          final String componentsList = ear.getChild(kComponents).getText();
          final String moduleName = ear.getAttributeValue("name");
          // We need core files
          if (!componentsList.contains("core")) {
            callCopyCDEJProps(new File(outdir, moduleName + File.separator
              + kComponents), componentsDir, "core", project);
            callCopyJavaScriptProps(new File(outdir, moduleName
              + File.separator + kComponents), componentsDir, "core", project);
          }
          // Components are comma separated and trimmed, so "core, custom" yields "core" and
          // "custom". Empty entries are dropped by the tokenizer.
          final StringTokenizer st = new StringTokenizer(componentsList, ",");
          while (st.hasMoreTokens()) {
            final String token = st.nextToken().trim();

            // Copy all non locale related File
            callCopyDir(new File(outdir, moduleName + File.separator
              + kComponents), componentsDir, token + "/**", project);

            // Now copy all the locale specific files
            // Here we are looking for component_locale eg. core_en_US

            final StringTokenizer stLocales = new StringTokenizer(locales, ",");
            while (stLocales.hasMoreTokens()) {
              final String locale = stLocales.nextToken().trim();

              String directoryName = token + "_" + locale;
              // A locale directory is copied only if it exists under the client components
              // directory. With locale en_US and component core, the directory looked for is
              // core_en_US.
              if (new File(componentsDir, directoryName).exists()) {
                callCopyDir(new File(outdir, moduleName + File.separator
                  + kComponents), componentsDir, directoryName + "/**", project);
              }
              // For en_US the separator index is 2, so the language fallback directory is core_en.
              // An index of 0 or -1 means there is no country part and no fallback is tried.
              final int countrySepIndex = locale.indexOf("_");
              if (countrySepIndex > 0) {
                // Here we are looking for component_language eg. core_en

                directoryName = token + "_"
                  + locale.substring(0, countrySepIndex);
                if (new File(componentsDir, directoryName).exists()) {
                  callCopyDir(new File(outdir, moduleName + File.separator
                    + kComponents), componentsDir, directoryName + "/**",
                    project);
                }
              }
            }
            // We don't add the core component because that is a given
            if (!"core".equals(token)) {
              componentOrder.append(token);
              componentOrder.append(",");
            }
          }
          // Copy the JavaSource files needed for the client building
          callCopyDir(new File(outdir, moduleName), clientdir, "JavaSource/**",
            project);

          final StringBuffer outputFileContents = new StringBuffer();
          outputFileContents.append("ear.name=" + moduleName + "\n");
          // A context-root child is required. If it is absent, getText throws a
          // NullPointerException.
          outputFileContents.append("ear.context.root="
            + ear.getChild("context-root").getText() + "\n");
          final Element customWebXMLElement = ear.getChild("custom-web-xml");
          if (customWebXMLElement != null) {
            // Backslashes are changed to forward slashes, so C:\a\web.xml is written as
            // C:/a/web.xml. Properties files would otherwise treat the backslash as an escape.
            outputFileContents.append("ear.custom.web.xml="
              + StringUtil.replace(customWebXMLElement.getText(), "\\", "/")
              + "\n");
          }
          final String requireServer = ear.getAttributeValue("requireServer");
          if ((requireServer != null) && Boolean.valueOf(requireServer)) {
            outputFileContents.append("ear.requireServer=true\n");
          }
          // This flag goes into every EAR's file when two or more EARs require a server, not just
          // into those that require one.
          if (isMultipleServerEntries) {
            outputFileContents.append("ear.multi.requireServer=true\n");
          }
          final String requireHelp = ear.getAttributeValue("requireHelp");
          if ((requireHelp != null) && Boolean.valueOf(requireHelp)) {
            outputFileContents.append(
              "ear.requireHelp=true\n");
          }

          final String requireSearchServer = ear.getAttributeValue("requireSearchServer");
          if ((requireSearchServer != null) && Boolean.valueOf(requireSearchServer)) {
            outputFileContents.append(
              "ear.requireSearchServer=true\n");
          }

          if (!StringUtil.isNullOrEmpty(componentOrder.toString())) {
            outputFileContents.append(
              "ear.component.order=" + componentOrder.substring(
                0, componentOrder.length() - 1) + "\n");
          }
          // When a test buffer is set, the properties text is appended to it and nothing is
          // written to disk.
          if (testOutputBuffer != null) {
            testOutputBuffer.append(outputFileContents);
            testOutputBuffer.append("\n");
          } else {
            FileUtils.writeFile(outputFileContents.toString(), new File(outdir,
              moduleName + File.separator + "deployment.properties"));
          }
        }
      } catch (final JDOMException e) {
        // Only the message of the parse or read error is kept, not its cause.
        throw new BuildException(e.getMessage());
      } catch (final IOException e) {
        throw new BuildException(e.getMessage());
      }

    }
  }

  /**
   * Iterate through each CDEJ file and make copy in the components location
   * with each locale.
   *
   * @param outputFile The directory to copy into.
   * @param inputFile The directory which is being copied from.
   * @param component The component being copied.
   * @param project The project being processed.
   *
   * @throws BuildException If an error occurs.
   */
  private void callCopyCDEJProps(final File outputFile, final File inputFile,
    final String component, final Project project) throws BuildException {

    for (int i = 0; i < ClientDefaultProperties.getFileList().length; i++) {
      final String fileName = ClientDefaultProperties.getFileList()[i];
      // Copy non-locale properties first
      String pattern = "core" + "/**/" + fileName + "Default*.properties";
      callCopyDir(outputFile, inputFile, pattern, project);

      // Now copy all the locale specific files
      // Here we are looking for component_locale eg. core_en_US

      final StringTokenizer stLocales = new StringTokenizer(locales, ",");
      while (stLocales.hasMoreTokens()) {
        final String locale = stLocales.nextToken().trim();

        String directoryName = "core" + "_" + locale;
        if (new File(inputFile, directoryName).exists()) {
          pattern = directoryName + "/**/" + fileName + "Default*.properties";
          callCopyDir(outputFile, inputFile, pattern, project);
        }
        final int countrySepIndex = locale.indexOf("_");
        if (countrySepIndex > 0) {
          // Here we are looking for component_language eg. core_en
          directoryName = "core" + "_" + locale.substring(0, countrySepIndex);
          if (new File(inputFile, directoryName).exists()) {
            pattern = directoryName + "/**/" + fileName + "Default*.properties";
            callCopyDir(outputFile, inputFile, pattern, project);
          }
        }
      }

    }

  }

  /**
   * Copies the locale specific JavaScript properties files of a component
   * into the components location.
   *
   * @param outputFile The directory to copy into.
   * @param inputFile The directory which is being copied from.
   * @param component The component being copied.
   * @param project The project being processed.
   *
   * @throws BuildException If an error occurs.
   */
  private void callCopyJavaScriptProps(final File outputFile,
    final File inputFile, final String component, final Project project)
      throws BuildException {

    // Copy all the locale specific properties files
    final StringTokenizer stLocales = new StringTokenizer(locales, ",");
    while (stLocales.hasMoreTokens()) {
      final String locale = stLocales.nextToken().trim();

      // Only full locale directories are searched, for example core_en_US. Unlike the CDEJ copy,
      // there is no language-only fallback.
      final String directoryName = component + "_" + locale;
      if (new File(inputFile, directoryName).exists()) {
        final String pattern = directoryName + "/**/" + "*.js_*.properties";
        callCopyDir(outputFile, inputFile, pattern, project);
      }
    }

  }

  /**
   * Uses the Ant copy task to copy files.
   *
   * @param outputFile The directory to copy into.
   * @param inputFile The directory which is being copied from.
   * @param pattern The pattern that is being searched for to copy.
   * @param project The Ant project.
   *
   * @throws BuildException If an error occurs.
   */
  private void callCopyDir(final File outputFile, final File inputFile,
    final String pattern, final Project project) throws BuildException {

    // In test mode each copy is recorded as the target directory's name and the pattern, one per
    // line.
    if (testOutputBuffer != null) {
      testOutputBuffer.append(outputFile.getName());
      testOutputBuffer.append(",");
      testOutputBuffer.append(pattern);
      testOutputBuffer.append("\n");

    } else {
      final Copy copy = new Copy();
      copy.setProject(project);
      copy.setTaskName("copy");
      copy.setTodir(outputFile);

      final FilenameSelector filenameSelector = new FilenameSelector();
      filenameSelector.setName(pattern);

      final FileSet fsFrom = new FileSet();
      fsFrom.add(filenameSelector);
      fsFrom.setDir(inputFile);
      copy.addFileset(fsFrom);
      // perform runs the copy at once, in the same way Ant runs a task. The copy task's usual
      // overwrite rules apply.
      copy.perform();
    }
  }

  /**
   * Sets the output directory.
   *
   * @param outDir The output directory.
   */
  public void setOutdir(final File outDir) {
    outdir = outDir;
  }

  /**
   * Sets the location and name of the deployment config file.
   *
   * @param deploymentConfig The deployment config file.
   */
  public void setDeploymentconfig(final File deploymentConfig) {
    deploymentconfig = deploymentConfig;
  }

  /**
   * Sets the base location of the client files.
   *
   * @param clientDir The client's directory.
   */
  public void setClientdir(final File clientDir) {
    clientdir = clientDir;
  }

  /**
   * Sets the list of locales that are to be used for web-client.
   *
   * @param locales The list of locales.
   */
  public void setLocales(final String locales) {
    this.locales = locales;
  }
}
