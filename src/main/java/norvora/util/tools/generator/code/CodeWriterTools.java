package norvora.util.tools.generator.code;

import norvora.util.tools.generator.Generator;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.UMLAttribute;
import norvora.util.tools.generator.model.UMLClass;
import norvora.util.tools.generator.model.UMLParameter;
import norvora.util.tools.generator.model.ext.UMLDomainClass;
import norvora.util.tools.generator.model.operation.EntityBaseOperation;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class has tools which may be used whilst writing code.
 */
public final class CodeWriterTools {

  /**
   * Private so the class is only used through its static helpers.
   */
  private CodeWriterTools() {

  }

  private static final String kNewLine = "\n"; //$NON-NLS-1$

  private static final int kMaxCommentsWidth = 80;

  private static final String kJavadocNewLine = "<P>\n"; //$NON-NLS-1$

  private static final String kJavadocCommentsDelim1 = "/**";//$NON-NLS-1$

  private static final String kJavadocCommentsDelim2 = " */";//$NON-NLS-1$

  private static final String kJavadocCommentsDelim = " * ";//$NON-NLS-1$

  private static final String kForwardSlash = "/"; //$NON-NLS-1$

  /**
   * Filled by generateHashNumberVector; each call appends another 256 entries, so a second call
   * leaves 512 entries with the table repeated.
   */
  private static Vector<Long> stHashNumberVector = new Vector();

  private static final String kTwoDots = ".."; //$NON-NLS-1$

  /**
   * Is the specified <code>String</code> <code>null</code> or zero length.
   *
   * @param theString
   *          The <code>String</code> to test. This argument may be
   *          <code>null</code>.
   * @return <code>true</code> if the specified <code>String</code> is
   *         <code>null</code> or is zero length, <code>false</code>
   *         otherwise.
   */
  public static boolean isNullOrEmpty(String theString) {

    // The null test comes first so length() is never called on a null reference.
    return (((null == theString) || (0 == theString.length())));
  }

  /**
   * 0 length strings are reported as invalid.
   *
   * @param packageName
   *          The package to validate.
   * @return <code>true</code> if the specified string is a valid java package
   *         name.
   */
  public static boolean isValidCodePackage(String packageName) {

    // 0 length string are not valid java package names
    if ((null == packageName) || (0 == packageName.length())) { return false; }

    // A lone "." is accepted here, and getSubpackageName treats it as meaning no subpackage.
    if (packageName.equals(".")) {//$NON-NLS-1$
      return true;
    }

    // no path separators in the specified string
    if (-1 == packageName.indexOf(".")) {//$NON-NLS-1$
      // A name with no dots is a single package level, so it only needs to be one identifier.
      return isValidJavaIdentifier(packageName);
    }

    // can't have don't allow a leading or trailing '.'
    if (packageName.endsWith(".") || packageName.startsWith(".")) { return false; } //$NON-NLS-1$ //$NON-NLS-2$

    // can't have a double '.' anywhere
    if (-1 != packageName.indexOf(kTwoDots)) { return false; }

    // The leading, trailing and double dot checks above must run first, because StringTokenizer
    // skips empty tokens and would otherwise accept names such as "a..b".
    StringTokenizer st = new StringTokenizer(packageName, "."); //$NON-NLS-1$

    while (st.hasMoreTokens()) {
      String currentPackageLevel = st.nextToken();

      if (!isValidJavaIdentifier(currentPackageLevel)) { return false; }
    } // end of while

    return true;
  }

  /**
   * A valid java identifier is one which starts with a valid Java identifier
   * start character and contains all valid Java identifier part characters. A
   * <code>String</code> of length 0 is not a valid Java identifier.
   *
   * @param identifierName
   *          The <code>String</code> to test.
   * @return true if the specified name is a valid java identifier.
   */
  public static boolean isValidJavaIdentifier(String identifierName) {

    if ((null == identifierName) || (0 == identifierName.length())) {
      return false; // zero length strings are not valid identifiers
    }
    if (!Character.isJavaIdentifierStart(identifierName.charAt(0))) {
      return false;
    }

    for (int i = 0; i < identifierName.length(); i++) {
      if (!Character.isJavaIdentifierPart(identifierName.charAt(i))) {
        return false;
      }
    }
    return true;

  }

  /**
   * Takes a qualified name and reverses it.
   *
   * @param qualifiedName
   *          The qualified name to modify.
   * @return The qualified name following reversal.
   */
  public static String reverseQualifiedName(String qualifiedName) {

    // Reverses characters, not dot separated segments; for example "ab.cd" becomes "dc.ba".
    StringBuffer reverseQualifiedName = new StringBuffer(qualifiedName);

    // Reverse the StringBuffer
    reverseQualifiedName.reverse();

    // With a StringBuffer you can use the toString() method to get your
    // String.
    String lookupKey = reverseQualifiedName.toString();
    return lookupKey;

  }

  /**
   * Format the specified comments into the maximum space available.
   *
   * @param indent
   *          The number of spaces to indent the text.
   * @param comments
   *          The text to format.
   */
  public static String formatComments(int indent, String comments) {

    return formatComments(indent, comments, true);
  }

  /**
   * Format the specified comments into the maximum space available.
   *
   * @param indent
   *          The number of spaces to indent the text.
   * @param comments
   *          The text to format.
   * @param includeBeginingAndEnd
   *          Add '/**' and '*' to the comments
   */
  public static String formatComments(int indent, String comments,
    boolean includeBeginingAndEnd) {

    StringBuffer strIndent = new StringBuffer();

    if (comments == null || comments.length() == 0) { return ""; //$NON-NLS-1$
    }

    // indent the text
    for (int i = 1; i <= indent; i++) {
      strIndent.append(" "); //$NON-NLS-1$
    }
    StringBuffer formattedComments = new StringBuffer();
    String end = ""; //$NON-NLS-1$

    // Text width left after the indent and the " * " prefix; with indent 4 this is 80 - 4 - 3 = 73
    // characters per line.
    int maxWidth = kMaxCommentsWidth - indent - kJavadocCommentsDelim.length();

    // construct lines
    if (includeBeginingAndEnd) {
      formattedComments.append(strIndent.toString()).append(
        kJavadocCommentsDelim1).append("\n"); //$NON-NLS-1$
    }
    // The closing delimiter is built before " * " is added to strIndent, so it only carries the
    // plain indent.
    end = strIndent.toString() + kJavadocCommentsDelim2;
    strIndent.append(kJavadocCommentsDelim);
    String tempComments = comments; // tempComments keeps track of
    // what was left of the original comments
    // string.
    int newLinePos = tempComments.indexOf(kNewLine);
    if (newLinePos != -1) {
      // CRLF pairs become "<P>\n" only when the text holds a newline; the "\n" is kept so the loop
      // below still breaks the line there.
      tempComments = replaceWithString(tempComments, "\r\n", kJavadocNewLine); //$NON-NLS-1$
    }
    while (tempComments.length() != 0) { // Loop until the tempComments string
      // doesn't have any characters in it.
      String commentLine;
      // A newline left at the front by the previous split is dropped so the next line does not
      // start empty.
      if (tempComments.startsWith(kNewLine)) {
        tempComments = tempComments.substring(1);
      }

      if (tempComments.length() > maxWidth) {
        int spacePos = maxWidth; // Set a counter to the maximum width of
        // the javadoc line.
        commentLine = tempComments.substring(0, spacePos); // The new line of
                                                           // javadocs.
        if (commentLine.indexOf(kNewLine) != -1) { // When there is newline
                                                   // character in the current
                                                   // line, set up the part of
                                                   // comment line to the
                                                   // newline character
          commentLine = commentLine.substring(0, commentLine
            .indexOf(kNewLine));
        } else {

          // Scan back from the width limit for the last space, splitting after it so the space
          // ends the current line.
          while ((spacePos > 0) && // Look for spaces to split the line on from
                                   // the end of the current maximum line
                                   // towards the beginning of the line.
            !Character.isSpaceChar(tempComments.charAt(spacePos - 1))) {
            spacePos--;
          }
          if (spacePos > 0) { // If a space is found...
            commentLine = commentLine.substring(0, spacePos); // ... split the
                                                              // line at the
                                                              // space...
          } else { // If no spaces are found to split the line on...
            // No space fits within the width, so the line is allowed to run past maxWidth up to
            // the next space or newline.
            int newLineLoc = tempComments.substring(maxWidth - 1).indexOf(
              kNewLine);

            if (newLineLoc != -1) {
              // The search started at maxWidth - 1, so adding maxWidth gives the position just
              // past the newline and the newline stays in this line.
              newLineLoc = newLineLoc + maxWidth;
            }

            spacePos = maxWidth; // ... look for a space from the end of the
                                 // line forwards to get a split.

            while ((spacePos < tempComments.length())
              && (!Character.isSpaceChar(tempComments.charAt(spacePos - 1)))) {
              spacePos++;
            }

            if (((newLineLoc != -1)) // ...but make sure that a new line is not
                                     // found before the space if there is one
                                     // in this case.
              || (spacePos <= tempComments.length())) {

              if (newLineLoc > 0 && newLineLoc < spacePos) {
                commentLine = tempComments.substring(0, newLineLoc);
              } else if (spacePos <= tempComments.length()
                && ((spacePos < newLineLoc) || (newLineLoc == -1))) {
                commentLine = tempComments.substring(0, spacePos);
              } else {
                commentLine = tempComments;
              }

            }
          }
        }
      } else { // If the line length is less than the maximum...
        commentLine = tempComments; // apply the line as is.
      }
      // Exactly the characters placed in commentLine are removed from what is left to format.
      tempComments = commentLine.length() < tempComments.length() ? tempComments
        .substring(commentLine.length())
        : ""; // Remove the new line from the tempComments in preparation for
              // the next line.
      int i = 0;

      // Each embedded newline gets the indent and " * " prefix inserted after it so continuation
      // lines stay inside the comment block.
      while (commentLine.indexOf(kNewLine, i) != -1
        && commentLine.indexOf(kNewLine, i) < maxWidth) {
        i = commentLine.indexOf(kNewLine, i);
        String tempLine = commentLine.substring(0, i + kNewLine.length())
          + strIndent.toString() + commentLine.substring(i + kNewLine.length());
        commentLine = tempLine;
        // Moves the search start past the newline just handled so the same newline is not found
        // again.
        i += 2;
      }
      // A single trailing newline is removed because a newline is appended to every line below.
      if (commentLine.lastIndexOf(kNewLine) != -1
        && commentLine.length() > 1
        && commentLine.lastIndexOf(kNewLine) == commentLine.length() - 1) {
        commentLine = commentLine.substring(0, commentLine.length() - 1);
      }
      formattedComments.append(strIndent.toString()).append(commentLine)
        .append(kNewLine);
    }

    if (includeBeginingAndEnd) {
      return formattedComments.append(end).append(kNewLine).toString();
    } else {
      return formattedComments.toString();
    }
  }

  /**
   * Generate Hast number Vector
   */
  public static void generateHashNumberVector() {

    // The reflected CRC-32 polynomial; entry i of the table becomes the CRC remainder for the byte
    // value i.
    long lngPoly = 0xEDB88320; // if left shift bits, it must be 0x04C11DB7

    for (int i = 0; i < 256; i++) {
      long lngCrc = i;

      // Eight rounds, one for each bit of the byte.
      for (int j = 8; j > 0; j--) {
        if ((lngCrc & 1) != 0) {
          lngCrc = rightShift(lngCrc, 1) ^ lngPoly;
        } else {
          lngCrc = rightShift(lngCrc, 1);
        }
      }

      stHashNumberVector.add(Long.valueOf(lngCrc));
    }
  }

  /**
   * Shifts a number right by dividing it by the matching power of two.
   *
   * @param w
   *          The number to shift.
   * @param c
   *          The number of bits to shift by.
   * @return The shifted number.
   */
  private static long rightShift(long w, int c) {

    long shiftLongNumber = 0;

    // Shifting right by c bits is done as division by 2 to the power c.
    shiftLongNumber = w / (long) Math.pow(2, c);
    return shiftLongNumber;
  }

  /**
   * Returns code package part.
   *
   * @param umlClass
   *          The class for which the code package is calculated
   * @param separator
   *          The separator (dot or slash) to be added
   * @param putBefore
   *          If the separator is to be put before the code package.
   * @return The subpackage name if one is defined, or a zero length string
   *         otherwise.
   */
  public static String getSubpackageName(UMLClass umlClass, String separator,
    boolean putBefore) {

    // a subpackage only applies for class hierarchy 3
    if (umlClass.getOptionCodePackage().length() == 0
      || Generator.getClassHierarchy() != 3) {
      return ""; //$NON-NLS-1$
    }

    String codePackage = umlClass.getOptionCodePackage();
    // "." stands for the root code package, so there is no subpackage to add.
    if (codePackage.length() == 1 && codePackage.equals(".")) {//$NON-NLS-1$
      return "";//$NON-NLS-1$
    }

    char[] charSymbol = separator.toCharArray();

    // Only a single character separator replaces the dots; a longer separator leaves the dots
    // unchanged.
    if (charSymbol.length == 1) {
      codePackage = codePackage.replace('.', charSymbol[0]);
    }
    // For example, code package "a.b" with separator "/" and putBefore false gives "a/b/".
    String subpackageName = (putBefore) ? separator + codePackage
      : codePackage + separator;

    return subpackageName;
  }

  /**
   * This function performs the same functionality as
   * {@link String#replace(char, char) String.replace} but operates on a
   * string.
   *
   * @param sourceString
   *          The string in which "string to be replaced" should be replaced by
   *          ,"replace with new string".
   * @param substringToBeReplaced
   *          The substring which should be replaced.
   * @param replaceWithNewString
   *          The substring to replace the "string to be replaced".
   * @return The string after replacing the "string to be replaced" with ,
   *         "replace with new string".
   */
  public static String replaceWithString(String sourceString,
    String substringToBeReplaced, String replaceWithNewString) {

    int substringLength = substringToBeReplaced.length();

    // An empty pattern must return early, because indexOf("") is always 0 and the loop below would
    // never end.
    if (substringLength == 0) { return sourceString; // if nothing to replace
      // then return original
      // string
    }

    String resultString = sourceString;
    int indexOfSubstring = 0;

    while (true) {
      // Each pass searches from just past the previous replacement.
      indexOfSubstring = resultString.indexOf(substringToBeReplaced,
        indexOfSubstring);

      if (indexOfSubstring == -1) { return resultString; } // substring not
                                                           // found

      // we found the substring, perform the replace
      resultString = resultString.substring(0, indexOfSubstring)
        + replaceWithNewString
        + resultString.substring(indexOfSubstring + substringLength);
      indexOfSubstring += replaceWithNewString.length();
    }

  }

  /**
   * This returns the leading part of a string up to the last occurrence of a
   * sub string.
   *
   * @param stringToBeProcessed
   *          The string being processed
   * @param truncateAtString
   *          The sub string at whose last occurrence the string is truncated.
   * @return The part of the string before the last occurrence of
   *         truncateAtString, or the unchanged string if it does not occur.
   */
  public static String truncateAtLastString(String stringToBeProcessed,
    String truncateAtString) {

    if (stringToBeProcessed == null) { return null; }

    int lastIndex = stringToBeProcessed.lastIndexOf(truncateAtString);

    if (lastIndex == -1) {
      // could not find the search string
      return stringToBeProcessed;
    }

    String result = stringToBeProcessed.substring(0, lastIndex);

    return result;

  }

  /**
   * Add casts where nulls are possible.
   *
   * @param inputSql
   *          The sql to parse.
   * @param currentOperation
   *          The associated operation.
   * @param databaseFlavour
   *          The database type.
   * @return The inputSql with CASTs added.
   * @throws GeneratorException
   *           If the ddl type cannot be retrieved for an attribute.
   *
   */
  public static String addCastsToHandcraftedSql(String inputSql,
    EntityBaseOperation currentOperation, String databaseFlavour)
    throws GeneratorException {

    // Quick exit: with no "null" text there is nothing to cast, and the SQL is returned unchanged.
    if (inputSql.toLowerCase().indexOf("null") < 0) {//$NON-NLS-1$
      return inputSql;
    }

    StringTokenizer stSpace = new StringTokenizer(inputSql);

    StringBuffer statement = new StringBuffer();

    if (stSpace.hasMoreTokens()) {
      while (stSpace.hasMoreTokens()) {
        String firstToken = stSpace.nextToken();

        // Tokens are split on whitespace only, so a host variable must be glued to its prefix, as
        // in "col=:name"; any text before ':' is kept in front of the CAST.
        if (firstToken.indexOf(':') != -1 && stSpace.hasMoreTokens()) {
          String preHostVariable = firstToken.substring(0, firstToken
            .indexOf(':'));
          String secondToken = stSpace.nextToken();

          if (secondToken.equalsIgnoreCase("IS")) {//$NON-NLS-1$
            String thirdToken = stSpace.nextToken();

            // startsWith is used so a trailing piece such as ")" in "NULL)" is kept and appended
            // below.
            if (thirdToken.toLowerCase().startsWith("null")) {//$NON-NLS-1$
              statement.append(preHostVariable).append(" ");//$NON-NLS-1$
              boolean castAdded = false;
              // The host variable name is matched against the attributes of each required
              // parameter's type; the CAST gives the database the column's DDL type for the null
              // comparison.
              for (int i = 0; i < currentOperation.getNumAllRequiredParams(); i++) {

                UMLParameter umlParm = currentOperation.getParameter(i);
                for (int j = 0; j < umlParm.getParameterTypeClass()
                  .getAttributes().size(); j++) {

                  String hostVariable = umlParm.getParameterTypeClass()
                    .getAttribute(j).getName();

                  if (hostVariable.equals(firstToken.substring(firstToken
                    .indexOf(':') + 1))) {

                    UMLAttribute attr = umlParm.getParameterTypeClass()
                      .getAttributeByName(hostVariable);

                    UMLDomainClass currentDomain = attr.getTypeClass();

                    String ddlType = currentDomain
                      .getDDLMapping(databaseFlavour);

                    statement.append("CAST(:" + hostVariable + " AS "
                      + ddlType + ") IS NULL ");
                    castAdded = true;
                  }
                }
              }

              if (!castAdded) {
                statement.append(firstToken.substring(firstToken.indexOf(':')))
                  .append(" ").append(secondToken).append(" ")
                  .append(thirdToken.substring(0, "null".length())).append(" ");
              }

              statement.append(thirdToken.substring("null".length())).append(
                " ");

              continue;
            } else {
              statement.append(firstToken).append(" ");
              statement.append(secondToken).append(" ");
              statement.append(thirdToken).append(" ");
              continue;
            }
          } else {
            // The second token has already been consumed, so it is written out here rather than
            // examined again as a possible host variable.
            statement.append(firstToken).append(" ");
            statement.append(secondToken).append(" ");

            continue;
          }
        } else {
          statement.append(firstToken).append(" ");
        }
      }
    }

    // Output tokens are joined by single spaces with a trailing space; the original whitespace is
    // not kept.
    return statement.toString();
  }

  /**
   * Is the supplied character a delimiter.
   *
   * @param c
   *          The character to test.
   * @return <code>true</code> if the character is not an alphanumeric or one
   *         of the additional characters defined in
   *         <code>otherNonDelimiters</code>.
   */
  public static boolean isDelimiterCharacter(char c) {

    // These characters are treated as part of a name rather than as delimiters.
    String otherNonDelimiters = ".$#_";//$NON-NLS-1$

    if (c >= 'a' && c <= 'z') { return false; }

    if (c >= 'A' && c <= 'Z') { return false; }

    if (c >= '0' && c <= '9') { return false; }

    if (otherNonDelimiters.indexOf(c) > -1) { return false; }

    return true;
  }

  /**
   * Add the code package to the tokens, once with the "." separator and once
   * with the "/" separator.
   *
   * @param umlClass
   *          The UML class which is being processed.
   * @param putBefore
   *          If <code>true</code> the "." separator is put before the code
   *          package, otherwise after it. The "/" separator is always put
   *          after it.
   */
  public static void setCodePackageTokens(UMLClass umlClass, boolean putBefore) {

    String subPackageDot = CodeWriterTools.getSubpackageName(umlClass,
      ".", putBefore); //$NON-NLS-1$

    // The dot form follows putBefore, while the slash form below always puts the separator after
    // the package.
    TokenTable.getInstance().putToken(Token.kSubPackage, subPackageDot);

    String subPackageSlash = CodeWriterTools.getSubpackageName(umlClass,
      kForwardSlash, false);

    TokenTable.getInstance().putToken(Token.kSubPackageSlash, subPackageSlash);
  }

  /**
   * Reverses the order of words separated by the specified separator. A
   * string that contains no separator gives a zero length string.
   *
   * @param string
   *          The string containing words separated by the specified separator.
   * @param separator
   *          The word separator, e.g. space or dot.
   * @return The words in reversed order.
   */
  public static String reverseOrderOfSeparatedWords(String string,
    String separator) {

    StringBuffer reversedString = new StringBuffer(string.length());
    String currentString = string;

    // For example, "a.b.c" with "." gives "c.b.a"; a string with no separator gives "".
    int lastIndexOfSeparator = currentString.lastIndexOf(separator);

    while (lastIndexOfSeparator != -1) {
      if (currentString.length() > lastIndexOfSeparator) {
        reversedString.append(currentString.substring(lastIndexOfSeparator + 1)
          + separator);
      }
      currentString = currentString.substring(0, lastIndexOfSeparator);
      lastIndexOfSeparator = currentString.lastIndexOf(separator);

      // Simply add this to the end of reversed string if there are no more
      // separators left
      if (lastIndexOfSeparator == -1) {
        reversedString.append(currentString);
      }
    }
    return reversedString.toString();
  }
}
