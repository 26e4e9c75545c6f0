/*
 * Runs four portability checks for the SQL check tool and reports every finding through
 * SQLCheck.setErrorFound. Two of them read model XML files from the DDL directory, named from
 * SQLCheck.getStModelName(): they flag index names that collide after shortening, and foreign key
 * names longer than the limit. The other two scan one SQL statement and look up its host variables
 * in the sqlj entry's parameter types, for SVR_INT64 variables tested with IS NULL and for
 * SVR_BOOLEAN variables compared with = or <>. Those statement errors are raised only when
 * SQLCheck.isBuildPortability() is true. checkSQLPortability also returns a rewritten statement
 * whether or not that flag is set.
 */
package norvora.util.tools.sqlcheck;

import norvora.util.exception.LocalisableString;
import norvora.util.message.INFRASTRUCTURE;
import norvora.util.resources.DatabaseShortname;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * This class performs portability checks. The checks include checking for
 * boolean errors, cast errors, Foreign Key, and Index name violations.
 */
final class DatabasePortability {

  /**
   * All members are static, so the class is never instantiated.
   */
  private DatabasePortability() {
  }

  /**
   * Maximum Length of the Foreign key index name
   */
  private static final int kMaxFKNameLength = 30;

  /**
   * Check for any invalid index names.
   *
   * @param ddlLocation
   *          the ddls location
   */
  static void checkIndexNames(final File ddlLocation) {
    SQLCheck.printInfoError(SQLCheckMessage.get("INF_CHECK_INDEX_NAMES"));

    final SAXBuilder builder = new SAXBuilder();

    // Determine if 2 indices have the same short name.
    final HashMap<String, String> indexAndTableNamesMap = new HashMap<String, String>();

    try {
      // The path is ddlLocation, the separator, the model name and "_Indices.xml". Both catch
      // blocks rebuild the same string, so any change here must be made there too.
      final Document doc = builder.build(ddlLocation + File.separator
          + SQLCheck.getStModelName() + "_Indices.xml");
      final Element root = doc.getRootElement();

      final Element tag = root.getChild("indices");
      final Element indices = tag;
      // The expected layout is indices > index > indexdetails, where each indexdetails carries the
      // tablename and indexname attributes.
      final List<Element> indexes = indices.getChildren("index");

      final Iterator<Element> indexIterator = indexes.iterator();

      while (indexIterator.hasNext()) {
        final Element index = indexIterator.next();
        final List<Element> indexAssociation = index
            .getChildren("indexdetails");

        final Iterator<Element> associationIterator = indexAssociation
            .iterator();

        while (associationIterator.hasNext()) {
          final Element association = associationIterator.next();

          final String currentTableName = association
              .getAttributeValue("tablename");
          // Names are compared only after DatabaseShortname.shorten. Two different full index
          // names therefore collide whenever their shortened forms are equal.
          final String shortIndexName = DatabaseShortname
              .shorten(association.getAttributeValue("indexname"));

          // The map keeps the first table seen for each short name and is never updated on a
          // conflict. For example, if indexes on T1, T2 and T3 all shorten to X, two errors are
          // reported, (X, T2, T1) and (X, T3, T1).
          final String conflictingTableName = indexAndTableNamesMap
              .get(shortIndexName);
          if (null != conflictingTableName) {

            final LocalisableString duplicateIndexError = new LocalisableString(
                INFRASTRUCTURE.LOG_ID_ERR_DUPLICATE_INDEX);
            duplicateIndexError.arg(shortIndexName);
            duplicateIndexError.arg(currentTableName);
            duplicateIndexError.arg(conflictingTableName);
            SQLCheck.setErrorFound(duplicateIndexError.getMessage());

          } else {
            indexAndTableNamesMap.put(shortIndexName, currentTableName);
          }
        }
      }

    } catch (final JDOMException e) {
      // A parse failure and an I/O failure, including a missing file, produce the same
      // not-well-formed message.
      SQLCheck.handleError(SQLCheckMessage.get("ERR_TAG") + ddlLocation
          + File.separator + SQLCheck.getStModelName() + "_Indices.xml"
          + SQLCheckMessage.get("ERR_NOT_WELL_FORMED"));
    } catch (final IOException e) {
      SQLCheck.handleError(SQLCheckMessage.get("ERR_TAG") + ddlLocation
          + File.separator + SQLCheck.getStModelName() + "_Indices.xml"
          + SQLCheckMessage.get("ERR_NOT_WELL_FORMED"));
    }
  }

  /**
   * Rewrites "host variable IS NULL" comparisons in the statement as "1 = 1"
   * and reports an error if such a host variable is of type SVR_INT64.
   *
   * @param operation the operation name
   * @param sqljEntry the sqlj entry holding the parameters
   * @param sqlStatement the sql statement
   * @return the rewritten statement
   */
  static String checkSQLPortability(final String operation,
    final Element sqljEntry, final String sqlStatement) {
    // This list holds the name attribute of every child element, under any parameter element,
    // whose ddltype is SVR_INT64 in any letter case.
    final List<String> problematicParams = new ArrayList<String>();

    final List<Element> paramStructure = sqljEntry.getChildren("parameter");

    final Iterator<Element> paramIterator = paramStructure.iterator();

    while (paramIterator.hasNext()) {
      final Element struct = paramIterator.next();
      final List<Element> attributes = struct.getChildren();

      final Iterator<Element> attributesIterator = attributes.iterator();

      while (attributesIterator.hasNext()) {
        final Element attribute = attributesIterator.next();

        if (attribute.getAttributeValue("ddltype")
            .equalsIgnoreCase("SVR_INT64")) {
          problematicParams.add(attribute.getAttributeValue("name"));
        }
      }
    }
    // The statement is split on whitespace and rebuilt with one space after each copied token. The
    // original line breaks and spacing are lost, and the result ends with a space.
    final StringTokenizer stSpace = new StringTokenizer(sqlStatement);

    final StringBuffer statement = new StringBuffer();

    if (stSpace.hasMoreTokens()) {
      while (stSpace.hasMoreTokens()) {
        final String firstToken = stSpace.nextToken();

        // Any token containing a colon is treated as a host variable. The text before the first
        // colon, such as "(" in "(:id", is kept as preHostVariable so the rewrite leaves it in
        // place.
        if ((firstToken.indexOf(':') != -1) && stSpace.hasMoreTokens()) {

          final String preHostVariable = firstToken.substring(0,
              firstToken.indexOf(':'));

          final String secondToken = stSpace.nextToken();

          if (secondToken.equalsIgnoreCase("IS")) {

            final String thirdToken = stSpace.nextToken();

            // The test matches the start of the token in any case, so "NULL)" also matches. For
            // example, "WHERE :id IS NULL" becomes "WHERE 1 = 1 ". With "(:id IS NULL)", the ")"
            // after NULL is appended directly after "1 = 1 " with no space following it.
            if (thirdToken.toLowerCase().startsWith("null")) {
              statement.append(preHostVariable);
              statement.append("1 = 1 ");

              statement.append(thirdToken.substring("null".length()));
              // The variable name is everything after the first colon, so "(:id" is looked up as
              // "id" in an exact, case-sensitive search. The rewrite above happens even when the
              // build-portability flag is off.
              if (SQLCheck.isBuildPortability()
                  && problematicParams.contains(firstToken
                      .substring(firstToken.indexOf(':') + 1))) {

                final LocalisableString portabilityError = new LocalisableString(
                    INFRASTRUCTURE.LOG_ID_PORTABILITY_OPERATION);
                portabilityError.arg(operation);
                portabilityError.arg(sqlStatement);
                SQLCheck.setErrorFound(portabilityError.getMessage() + '\n'
                    + SQLCheckMessage.get("ERR_DB2_CASTS"));
              }
            } else {
              // All three tokens have been consumed here, so the third one is never examined as
              // the start of a new host-variable pattern.
              statement.append(firstToken).append(" ");
              statement.append(secondToken).append(" ");
              statement.append(thirdToken).append(" ");
            }
          } else {
            // The second token is consumed too. In ":a :b IS NULL", the variable :b is therefore
            // copied unchanged rather than rewritten.
            statement.append(firstToken).append(" ");
            statement.append(secondToken).append(" ");
          }
        } else {
          statement.append(firstToken).append(" ");
        }
      }
    }

    return statement.toString();
  }

  /**
   * Reports an error if an SVR_BOOLEAN host variable is compared with "=" or
   * "&lt;&gt;" against another host variable or a 0/1 literal.
   *
   * @param operation the operation name
   * @param sqljEntry the sqlj entry holding the parameters
   * @param sqlStatement the sql statement
   */
  static void checkBooleanPortability(final String operation,
    final Element sqljEntry, final String sqlStatement) {

    // This list holds the names of parameters whose ddltype is SVR_BOOLEAN, gathered the same way
    // as the SVR_INT64 names in checkSQLPortability.
    final List<String> problematicParams = new ArrayList<String>();

    final List<Element> paramStructure = sqljEntry.getChildren("parameter");

    final Iterator<Element> paramIterator = paramStructure.iterator();

    while (paramIterator.hasNext()) {
      final Element struct = paramIterator.next();
      final List<Element> attributes = struct.getChildren();

      final Iterator<Element> attributesIterator = attributes.iterator();

      while (attributesIterator.hasNext()) {
        final Element attribute = attributesIterator.next();

        if (attribute.getAttributeValue("ddltype")
            .equalsIgnoreCase("SVR_BOOLEAN")) {
          problematicParams.add(attribute.getAttributeValue("name"));
        }
      }
    }

    // Only spaces and parentheses split tokens, so the operator must stand alone. ":flag = 1" is
    // checked, but ":flag=1" is a single token and is skipped.
    final StringTokenizer stSpace = new StringTokenizer(sqlStatement, "() ");

    if (stSpace.hasMoreTokens()) {
      while (stSpace.hasMoreTokens()) {

        final String firstToken = stSpace.nextToken();

        // The left operand must be a host variable or the literal 0 or 1.
        if ((firstToken.indexOf(':') != -1) || firstToken.equals("0")
            || firstToken.equals("1")) {
          if (stSpace.hasMoreTokens()) {
            final String secondToken = stSpace.nextToken();

            if (secondToken.equalsIgnoreCase("=")
                || secondToken.equalsIgnoreCase("<>")) {

              final String thirdToken = stSpace.nextToken();

              if ((thirdToken.indexOf(':') != -1) || thirdToken.equals("0")
                  || thirdToken.equals("1")) {

                // Only the left operand is looked up. For a literal on the left, as in "1 =
                // :flag", indexOf returns -1, so substring(0) yields "1" and no boolean parameter
                // is found. ":active = 1" is reported when active is SVR_BOOLEAN.
                if (SQLCheck.isBuildPortability()
                    && problematicParams.contains(firstToken
                        .substring(firstToken.indexOf(':') + 1))) {

                  final LocalisableString portabilityError = new LocalisableString(
                      INFRASTRUCTURE.LOG_ID_PORTABILITY_OPERATION);
                  portabilityError.arg(operation);
                  portabilityError.arg(sqlStatement);
                  SQLCheck.setErrorFound(portabilityError.getMessage() + '\n'
                      + SQLCheckMessage.get("ERR_BOOLEAN_EQUALS_INVALID"));
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Check for any invalid foreign key names.
   *
   * This is a simple length based check; the foreign key name is not
   * shortened here.
   *
   * @param ddlLocation
   *          the ddls location
   */
  static void checkForeignKeyNames(final File ddlLocation) {

    // Announces the foreign key check before the file is read.
    SQLCheck.printInfoError(SQLCheckMessage.get("INF_CHECK_FOREIGNKEY_NAMES"));

    final SAXBuilder builder = new SAXBuilder();

    try {
      // The file name is built the same way as for indices, ending in "_ForeignKeys.xml", and the
      // catch blocks repeat it.
      final Document doc = builder.build(ddlLocation + File.separator
          + SQLCheck.getStModelName() + "_ForeignKeys.xml");
      final Element root = doc.getRootElement();

      final Element foreignKeys = root.getChild("foreignkeys");
      // The expected layout is foreignkeys > key > association, with the name in the
      // constraintname attribute.
      final List<Element> foreignKeyGroups = foreignKeys.getChildren("key");
      final Iterator<Element> foreignKeyGroupIterator = foreignKeyGroups
          .iterator();

      while (foreignKeyGroupIterator.hasNext()) {
        final Element key = foreignKeyGroupIterator.next();
        final List<Element> foreignKeyAssociations = key
            .getChildren("association");

        final Iterator<Element> foreignKeyAssociationsIterator = foreignKeyAssociations
            .iterator();

        while (foreignKeyAssociationsIterator.hasNext()) {
          final Element association = foreignKeyAssociationsIterator.next();

          final String foreignKeyName = association
              .getAttributeValue("constraintname");

          // An association without a constraintname is skipped. Names of exactly 30 characters
          // pass, and 31 or more are reported.
          if ((null != foreignKeyName)
              && (foreignKeyName.length() > kMaxFKNameLength)) {

            final LocalisableString foreignKeyLengthExceededError = new LocalisableString(
                INFRASTRUCTURE.LOG_ID_ERR_FOREIGNKEY_LENGTH);
            foreignKeyLengthExceededError.arg(foreignKeyName);
            // The limit is passed to the message as a long.
            foreignKeyLengthExceededError.arg((long) kMaxFKNameLength);
            SQLCheck.setErrorFound(foreignKeyLengthExceededError.getMessage());
          }
        }
      }
    } catch (final JDOMException e) {
      SQLCheck.handleError(SQLCheckMessage.get("ERR_TAG") + ddlLocation
          + File.separator + SQLCheck.getStModelName() + "_ForeignKeys.xml"
          + SQLCheckMessage.get("ERR_NOT_WELL_FORMED"));
    } catch (final IOException e) {
      SQLCheck.handleError(SQLCheckMessage.get("ERR_TAG") + ddlLocation
          + File.separator + SQLCheck.getStModelName() + "_ForeignKeys.xml"
          + SQLCheckMessage.get("ERR_NOT_WELL_FORMED"));
    }
  }
}
