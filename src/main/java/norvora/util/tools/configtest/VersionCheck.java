package norvora.util.tools.configtest;

import norvora.util.exception.AppException;
import norvora.util.exception.LocalisableString;
import norvora.util.resources.Configuration;
import norvora.util.resources.StringUtil;
import norvora.util.resources.Trace;
import norvora.util.tools.TOOLS;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

/**
 * This class covers the test cases for:
 *
 * <ul>
 * <li>Version - Application Server
 * <li>Version - Java
 * <li>Version - Database
 * <li>Vendor Checking - Java
 * </ul>
 */
final class VersionCheck {

  static private String stProduct;

  // private constructor to prevent instantiation
  private VersionCheck() {

  }

  /**
   * Checks whether supplied actual product version is supported based on
   * the configured supported version string. This is also used to check the
   * Java version by passing the appropriate property version list.
   *
   * @param kActualVersion
   * Installed version of the product which is being tested
   * @param kSupportedVersion
   * List of the supported versions for the product, as configured
   * @param numberOfTokens
   * Number of version tokens to compare
   * @return <code>true</code> if the versions match
   */
  static private boolean versionSupported(final String kActualVersion,
      final String kSupportedVersion, int numberOfTokens) {

    // Index i holds the numeric value of token i, and versionToks holds text for positions that
    // are not numeric. A position uses one array or the other.
    int[] versionTokens = new int[numberOfTokens];
    String[] versionToks = new String[numberOfTokens];
    StringTokenizer stUnderScore = null;
    String stTok = null;

    // Check version of installed product.
    // Tokenize actual version i.e A.B.C or A(a).B(b).C(c) or A(a).B(b)
    StringTokenizer st = new StringTokenizer(kActualVersion, ".");
    String tok = null;
    int tokenCount = 0;
    boolean incrementTokenCount = true;

    // At most numberOfTokens tokens are read. Extra trailing tokens in the actual version are
    // ignored.
    while (st.hasMoreTokens() && tokenCount <= (numberOfTokens - 1)) {
      incrementTokenCount = true;
      tok = st.nextToken();
      try {
        versionTokens[tokenCount] = Integer.parseInt(tok);
      } catch (NumberFormatException e) {
        // Anything from a hyphen onward is dropped. For example, "20-b02" is reduced to "20".
        if (tok.indexOf("-") >= 0) {
          // Need the Java Version checking because of this
          tok = tok.substring(0, tok.indexOf("-"));
        }

        // A token such as "0_20" is split on underscores into consecutive positions. "1.6.0_20"
        // therefore fills positions 0 to 3 as 1, 6, 0, 20.
        if (tok.indexOf("_") >= 0) {
          // Java Version checking
          stUnderScore = new StringTokenizer(tok, "_");
          // Need to tokenize once more to compare the version correctly.
          while ((tokenCount <= (numberOfTokens - 1))
              && stUnderScore.hasMoreTokens()) {
            stTok = stUnderScore.nextToken();
            try {
              versionTokens[tokenCount] = Integer.parseInt(stTok);
              // Don't increment tokenCount because we need to keep the
              // version number in the same index
              incrementTokenCount = false;
            } catch (NumberFormatException ex) {
              // Text is accepted only in the first two positions. Text in any later position
              // rejects the version immediately with a warning.
              if (tokenCount >= 2) {
                logTokenWarning();
                return false;
              } else {
                versionToks[tokenCount] = stTok;
              }

            }
            tokenCount++;
          }
        } else {
          if (tokenCount >= 2) {
            logTokenWarning();
            return false;
          } else {
            versionToks[tokenCount] = tok;
          }
        }

      }
      if (incrementTokenCount) {
        tokenCount++;
      }
    }

    // The parsed actual version is matched against each comma-separated entry in the supported
    // list.
    return isVersionSupported(kSupportedVersion, versionTokens, versionToks,
        numberOfTokens);

  }

  /**
   * This returns true if any comma-separated entry matches. An empty supported string has no
   * entries and yields false.
   */
  private static boolean isVersionSupported(final String kSupportedVersion,
      final int[] intToks, final String[] stringToks, int numberOfTokens) {

    StringTokenizer stUnderScore = null;
    String stTok = null;
    StringTokenizer st = null;
    String tok = null;
    int tokenCount = 0;
    boolean incrementTokenCount = true;
    StringTokenizer stVersions = new StringTokenizer(kSupportedVersion, ",");
    incrementTokenCount = true;

    boolean match = false;

    boolean checkMainTokenVal = true;
    int comparison = 0;
    String version = "";
    int tokenVal = 0;
    boolean textToken = false;

    // Each entry starts optimistic, and its first mismatching token moves the loop on to the next
    // entry.
    while (stVersions.hasMoreTokens() && !match) {
      version = stVersions.nextToken();
      st = new StringTokenizer(version, ".");
      tokenCount = 0;
      match = true;
      tokenVal = 0;

      // If the supported entry has fewer tokens than the actual version, the unchecked positions
      // are treated as matching.
      while (st.hasMoreTokens() && tokenCount <= (numberOfTokens - 1)
          && match) {

        comparison = 0;
        checkMainTokenVal = true;
        incrementTokenCount = true;

        tok = st.nextToken();
        textToken = false;
        try {
          tokenVal = Integer.parseInt(tok);

          // A numeric supported token never matches a position where the actual version had text.
          if (stringToks[tokenCount] != null) {
            match = false;
            break;
          }

        } catch (NumberFormatException e) {
          // Test to see if version string has an underscore, for Java version
          // checking
          textToken = true;
          if (tok.indexOf("_") >= 0) {
            // Java version checking
            stUnderScore = new StringTokenizer(tok, "_");
            // Need to tokenize once more to compare the version correctly.
            while (match && stUnderScore.hasMoreTokens()
                && tokenCount <= (numberOfTokens - 1)) {
              stTok = stUnderScore.nextToken(); // note: this extracts the token
              // representing the micro/revision,
              // values, i.e "B02"

              // Assume there is no Text in the token
              textToken = false;
              try {
                tokenVal = Integer.parseInt(stTok);

                if (stringToks[tokenCount] != null) {
                  match = false;
                  break;
                }

                // Don't increment tokenCount because we need to keep the
                // version number in the same index
                incrementTokenCount = false;
              } catch (NumberFormatException ex) {
                // Java version checking
                textToken = true;
                // Text in the supported version is allowed only in the first two positions. It
                // must equal the actual text at that position exactly.
                if (tokenCount >= 2) {
                  logTokenWarning();
                  match = false;
                  break;
                } else {
                  if ((stringToks[tokenCount] != null)
                      && stringToks[tokenCount].equals(stTok)) {
                    // String matches do nothing
                  } else {
                    match = false;
                    break;
                  }
                }
              }

              // Don't check the value of the token if it is a String value
              checkMainTokenVal = false;

              // A numeric underscore part is compared at once, so a higher micro value accepts the
              // whole entry without looking at later tokens.
              if (!textToken) {
                comparison = compareVersionTokens(intToks, tokenCount, tokenVal);

                if (comparison == 1) {
                  return true;
                } else if (comparison == -1) {
                  match = false;
                  break;
                }
              }

              tokenCount++;
            }

          } else {
            // We should ignore token String values for 1st and 2nd token
            // (ie. main version no and the non beta/service-pack link version
            // no)
            if ((tokenCount < 2)
                && ((stringToks[tokenCount] == null) || !stringToks[tokenCount]
                    .equals(tok))) {
              match = false;
              break;
            }
          }
        }

        if (!match) {
          break;
        }

        // Compare the tokenVal with the value of the token
        // if it hasn't been
        // checked yet i.e. tokens with String values in them
        if (checkMainTokenVal) {

          if (!textToken) {

            comparison = compareVersionTokens(intToks, tokenCount, tokenVal);

            if (comparison == 1) {
              return true;
            } else if (comparison == -1) {
              match = false;
              break;
            }
          }
        }

        if (incrementTokenCount) {
          tokenCount++;
        }
      }
    }
    return match;
  }

  /**
   * This returns -1 for a mismatch, 0 for equal and 1 for an actual value above the supported one.
   * The first two positions allow only equality. Later positions accept a higher actual value, so
   * actual 7.0.5 against supported 7.0.3 returns 1 at the third token.
   */
  private static int compareVersionTokens(final int[] versionTokens,
      int tokenCount, int tokenVal) {
    int comparison = 0;
    // The first two tokens must match exactly
    if (((tokenCount + 1) <= 2)) {
      // Major and minor version numbers must match exactly, so 8.1 never satisfies a supported
      // 8.0.
      if (tokenVal != versionTokens[tokenCount]) {
        comparison = -1;
      }

    } else if (versionTokens[tokenCount] < tokenVal) {
      comparison = -1;
    } else if (versionTokens[tokenCount] > tokenVal) {
      comparison = 1;
    }

    return comparison;
  }

  /**
   * Checks the version of the installed Application Server against the
   * supported version.
   */
  static void checkAppServerVersion(String file) {
    String actualVersion = null;

    String product = getJavaProduct();

    // The product string is cached by getJavaProduct, so this compares against the "DEV" literal
    // assigned there. A DEV setup skips the application server check entirely.
    if (product == "DEV") {
      return;
    }

    // The property name is derived from the product. For example, "Weblogic" gives
    // "version-weblogic".
    String versionProp = "version-" + product.toLowerCase();
    String supportedVersion = Configuration.getProperty(versionProp,
        "third_party_tools_version");

    try {
      SAXBuilder builder = new SAXBuilder();
      // External DTDs are not fetched, so parsing the registry file does not depend on a DTD being
      // reachable.
      builder.setFeature(
          "http://apache.org/xml/features/nonvalidating/load-external-dtd",
          false); // Turning off loading of external DTDs
      Document doc = builder.build(file);
      Element root = doc.getRootElement();
      String xpathExpression = "";
      if (product.equalsIgnoreCase("WebSphere")) {
        if (root == null) {
          logVersionNotFound(supportedVersion);
          return;
        }
        // In case of WebSphere, the actual version is found as a child element
        // called version available from root node
        actualVersion = root.getChildText("version");
      } else {
        // For Weblogic also supported may be in the format 10.1.0 or 10.1.<xx>
        // first loop all the supportedVersions and check if we find weblogic
        // version listed in the serverRegistry.
        StringTokenizer st = new StringTokenizer(supportedVersion, ",");
        Element resultElement = null;
        while(st.hasMoreTokens()) {
          String currentSupportedVersion = st.nextToken();
          // Each supported entry must contain a dot. The level drops the last segment, so "10.3.6"
          // is looked up as level "10.3".
          String beaLevel = currentSupportedVersion.substring(0, currentSupportedVersion.lastIndexOf('.'));
          xpathExpression = "//release[@level='"+beaLevel+"']";
          XPath xpath = XPath.newInstance(xpathExpression);
          // Get the correct element using xpath and get the version info as
          // an attribute of the element
          resultElement = (Element) xpath.selectSingleNode(root);
          if(resultElement != null) {
            // The actual version is rebuilt from the level plus the registry's service pack. With
            // level "10.3" and ServicePackLevel "6", it becomes "10.3.6".
            actualVersion = beaLevel + "."
                + resultElement.getAttributeValue("ServicePackLevel");
            break;
          }
        }
        // This is null only when no supported level appears in the registry. In that case the
        // missing-version warning is logged instead of a version comparison.
        if(resultElement == null) {
          logVersionNotFound(supportedVersion);
          return;
        }
      }
    } catch (JDOMException e) {
      throw new RuntimeException(e);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }

    ConfigTestUtilities.logConfigInformation(versionProp, actualVersion);

    // Three tokens are compared: major and minor must be equal, and the third may be equal or
    // higher.
    if (!(versionSupported(actualVersion, supportedVersion, 3))) {
      logUnsupportedVersionWarning(supportedVersion);
    }
  }

	/**
	 * Checks the version of the installed ANT against the
	 * supported version.
	 */
	static void checkAntVersion(String version) {
	    String supportedVersion = null;

	    String prop = "version-ant";
	    supportedVersion = Configuration.getProperty("version-ant", "third_party_tools_version");
	    ConfigTestUtilities.logConfigInformation("ant", version);

	    // Ant passes if its version text contains the configured value as a substring. There is no
	    // token comparison here.
	    if (!(version.contains(supportedVersion))) {
	      logUnsupportedVersionWarning(supportedVersion);
	    }
	  }
  /**
   * Checks the version of the installed JDK-Java home env. variable against
   * the registry file.
   */
  static void checkWLSJavaHomeAgainstRegistryFile(String file,String checkJavaHomeVariable) {
    String versionProp = null;
    String product = getJavaProduct();

    // This check runs only for non-WebSphere, non-DEV products and never on HP-UX.
    if (!product.equalsIgnoreCase("WebSphere") && !product.equalsIgnoreCase("DEV") &&
        !System.getProperty("os.name").trim().contains("HP-UX")) {
      try {
        String javaHome = checkJavaHomeVariable;
        if (javaHome.indexOf("\\") != -1) {
          javaHome = StringUtil.replace(javaHome,"\\","/");
        }
        // The last path segment is dropped. For example, "C:/bea/jdk160_05/bin" becomes
        // "C:/bea/jdk160_05".
        javaHome = javaHome.substring(0,javaHome.lastIndexOf("/"));
        versionProp = "version-" + product.toLowerCase();
        versionProp = StringUtil.replace(versionProp,"\\","/");
        SAXBuilder builder = new SAXBuilder();
        builder.setFeature(
            "http://apache.org/xml/features/nonvalidating/load-external-dtd",
            false); // Turning off loading of external DTDs
        Document doc = builder.build(file);
        Element root = doc.getRootElement();
        Element element = root.getChild("host");

        // The JDK name is the final segment of the trimmed path, "jdk160_05" in the example above.
        // It is matched against the Name attribute.
        String jdkVersion = javaHome.substring(javaHome.lastIndexOf("/")+1);
        String xpathExpression = "//java-installation[@Name='"+jdkVersion+"']";

        // If the registry file has a 'release' tag as the parent of the
        // 'java-installation' tags, they are not direct children of the
        // 'host' element, so reset the xpath expression below to a
        // 'release' xpath.
        if (element.getChildren("java-installation").size() == 0){
          String supportedVersion = Configuration.getProperty(versionProp,
            "third_party_tools_version");
          String beaLevel = supportedVersion.substring(0, supportedVersion.lastIndexOf('.'));
          xpathExpression = "//release[@level='"+beaLevel+"']";
        }

        // Check if jdk is found in the registry file
        XPath xpath = XPath.newInstance(xpathExpression);
        // Get the correct element using xpath and get the version info as
        // an attribute of the element
        Element resultElement = (Element) xpath.selectSingleNode(root);

           if (resultElement == null) {
             logJavaHomeError(javaHome);
            return;
           }

         String weblogicJavaHome = resultElement.getAttributeValue("JavaHome");
         weblogicJavaHome = StringUtil.replace(weblogicJavaHome,"\\","/");
         ConfigTestUtilities.logConfigInformation(versionProp, weblogicJavaHome);
         String webLogicDrive = weblogicJavaHome.substring(0,1);
         String javaHomeDrive = javaHome.substring(0,1);
         // If the drive letters differ only in case, the registry's letter is adopted. This keeps
         // "c:/..." and "C:/..." from being reported as a mismatch.
         if (!webLogicDrive.equals(javaHomeDrive) && webLogicDrive.equalsIgnoreCase(javaHomeDrive)) {
               javaHome = webLogicDrive + javaHome.substring(1);
         }

         // Any remaining difference in the path, including case elsewhere, is reported as a
         // warning.
         if (!javaHome.equals(weblogicJavaHome)) {
           logUnsupportedVersionWarning(javaHome);
         }
         return;
      } catch (JDOMException e) {
        throw new RuntimeException(e);
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * Checks that the Java version is supported
   */
  static void checkJavaVersion() {
    String javaRuntimeVersion = System.getProperty("java.runtime.version");
    // Uses java.runtime.version to log in info file
    ConfigTestUtilities.logConfigInformation("java.runtime.version", javaRuntimeVersion);

    String product = getJavaProduct();
    if (product == "DEV") {
      return;
    }
    // Uses java.version to verify
    String javaVersion = System.getProperty("java.version");

    ConfigTestUtilities.logConfigInformation("java.version", javaVersion);

    String prop = "version-" + product.toLowerCase() + "-"
        + "java.version";
    String supportedVersion = Configuration.getProperty(prop,
        "third_party_tools_version");

    // On HP-UX the Java version doesn't follow the standard version scheme,
    // so fewer sub versions are checked.
    // noOfCheckTokens indicates the number of sub versions in the java version.
    int noOfCheckTokens = 4;

    // On HP-UX only the first two tokens of the Java version are compared. Everywhere else four
    // are compared, for example 1.6.0_20.
    if (System.getProperty("os.name").trim().contains("HP-UX")) {
      noOfCheckTokens = 2;
      if (!(versionSupported(javaVersion, supportedVersion, noOfCheckTokens))) {
        logUnsupportedVersionWarning(supportedVersion);
      }
    } else {
      if (!(versionSupported(javaVersion, supportedVersion, noOfCheckTokens))) {
        logUnsupportedVersionWarning(supportedVersion);
      }
    }
  }

  /**
   * Checks the version of the installed database against the supported
   * version.
   *
   * @param connection
   * Connection object to connect to the database
   * @throws AppException Database access error
   */
  static void checkDatabaseVersion(Connection connection) throws AppException {

    String dbType = Configuration.getDBType();
    int majorVersion, minorVersion;

    try {
      majorVersion = connection.getMetaData().getDatabaseMajorVersion();
      minorVersion = connection.getMetaData().getDatabaseMinorVersion();
    } catch (SQLException e) {
      AppException ae = new AppException(TOOLS.RUN_ID_DATABASE_ACCESS_ERROR,
          e);

      throw ae;
    }

    String prop = "";
    String supportedVersion = "";

    if (dbType.equalsIgnoreCase("DB2")) {
      prop = "version-DB2";
    } else if (dbType.equalsIgnoreCase("ORA")) {
      // Oracle and z/OS look up a separate supported list for each major version, such as
      // "version-ORA-11".
      prop = "version-ORA-"
          + Integer.toString(majorVersion);
    } else if (dbType.equalsIgnoreCase("ZOS")) {
      prop = "version-ZOS-"
          + Integer.toString(majorVersion);
    } else if (dbType.equalsIgnoreCase("H2")) {
       prop = "version-H2";
    }

    supportedVersion = Configuration.getProperty(prop,
        "third_party_tools_version");

    // The database version is only major.minor. Four tokens are requested, but only two exist, so
    // only they are compared.
    String dbVersion = String.valueOf(majorVersion) + "."
        + String.valueOf(minorVersion);
    ConfigTestUtilities.logConfigInformation(prop, dbVersion);

    if (!(versionSupported(dbVersion, supportedVersion, 4))) {
      logUnsupportedVersionWarning(supportedVersion);
    }
  }

  /**
   * Checks that the java vendor supports the given JVM vendor.
   *
   * @throws AppException If the vendor is unsupported
   */
  static void checkJavaVendor() throws AppException {
    String javaVendor = System.getProperty("java.vendor");
    ConfigTestUtilities.logConfigInformation("java.vendor", javaVendor);

    // The vendor must equal one of these strings exactly, including case and punctuation.
    if (!javaVendor.equals("IBM Corporation")
        && !javaVendor.equals("Sun Microsystems Inc.")
        && !javaVendor.equals("BEA Systems, Inc.")
        && !javaVendor.equals("Hewlett-Packard Co.")
        && !javaVendor.equals("Oracle Corporation")) {
      /*
       * If java.vendor is not one of those listed, log the supported vendors
       * to indicate the problem
       */
      LocalisableString localisedMessage = new LocalisableString(
          TOOLS.LOG_ID_INF_SUPPORTED_VENDOR);
      localisedMessage.arg("IBM Corporation");
      localisedMessage.arg("Sun Microsystems Inc.");
      localisedMessage.arg("BEA Systems, Inc.");
      localisedMessage.arg("Hewlett-Packard Co.");
      localisedMessage.arg("Oracle Corporation");
      Trace.kToolsLogger.info(localisedMessage.getMessage());

      AppException ae = new AppException(
          TOOLS.LOG_ID_ERR_UNSUPPORTED_VENDOR);

      throw ae;
    }

  }

  /**
   * Returns the java product - WebSphere or Weblogic by checking setting of as.vendor
   * property
   *
   * @return The product (WebSphere or Weblogic), or DEV if the as.vendor
   * property is not set
   */
  static String getJavaProduct() {
    // The product is resolved once and cached for the rest of the run.
    if (stProduct == null) {
      String asVendor = Configuration.getProperty("as.vendor",
          "AppServer");
      if (asVendor == null) {
        stProduct = "DEV";
      } else if ("IBM Corporation".toLowerCase().indexOf(
          asVendor.toLowerCase()) >= 0) {
        stProduct = "WebSphere";
      } else if ("BEA Systems, Inc.".toLowerCase().indexOf(
          asVendor.toLowerCase()) >= 0) {
        stProduct = "Weblogic";
      }
    }
    return stProduct;
  }

  /**
   * Logs the standard unsupported version warning message to the info file.
   *
   * @param supportedVersion
   * String containing the supported versions
   */
  static private void logUnsupportedVersionWarning(String supportedVersion) {
    LocalisableString localisedMessage = new LocalisableString(
        TOOLS.LOG_ID_WARN_UNSUPPORTED_VERSION);

    Trace.kToolsLogger.warn(localisedMessage.getMessage());

    localisedMessage = new LocalisableString(TOOLS.LOG_ID_INF_SUPPORTED_VERSION);
    localisedMessage.arg(supportedVersion);

    Trace.kToolsLogger.info(localisedMessage.getMessage());
    // Every warning path sets the global warnings flag so the overall run reports that warnings
    // were found.
    ConfigTest.setStWarningsFound(true);
  }

  static private void logVersionNotFound(String supportedVersion) {
    LocalisableString localisedMessage = new LocalisableString(
        TOOLS.LOG_ID_WARN_MISSING_VERSION);
    Trace.kToolsLogger.warn(localisedMessage.getMessage());
    localisedMessage = new LocalisableString(TOOLS.LOG_ID_INF_SUPPORTED_VERSION);
    localisedMessage.arg(supportedVersion);
    Trace.kToolsLogger.info(localisedMessage.getMessage());
    ConfigTest.setStWarningsFound(true);
  }

  /**
   * Logs the  error message to the info file.
   *
   * @param webLogicJava
   * String containing WebLogic Java Home
   */
  static private void logJavaHomeError(String webLogicJava) {
    LocalisableString localisedMessage = new LocalisableString(
        TOOLS.LOG_ID_WARN_JAVAHOME_ERROR);

    Trace.kToolsLogger.warn(localisedMessage.getMessage());

    localisedMessage = new LocalisableString(TOOLS.LOG_ID_INF_SUPPORTED_VERSION);
    localisedMessage.arg(webLogicJava);

    Trace.kToolsLogger.info(localisedMessage.getMessage());
    ConfigTest.setStWarningsFound(true);
  }

  static private void logTokenWarning() {
    LocalisableString localisedMessage = new LocalisableString(
        TOOLS.LOG_ID_WARN_NON_DIGITS_IN_VERSION);
    // This warning goes to the rules logger, not the tools logger used by the other messages.
    Trace.kRulesLogger.warn(localisedMessage.getMessage());
    ConfigTest.setStWarningsFound(true);
  }

}
